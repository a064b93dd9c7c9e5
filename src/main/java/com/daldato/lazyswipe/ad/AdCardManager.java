/*
 * Keeps one ad card on screen in an AdCardContainer for two card kinds, "big" and "wall", each
 * backed by its own ADCardController. loadCard records the requested type and refresh flag,
 * installs an AdCardListener and asks the controller for a card, or only triggers a background
 * fill when the cache is empty and no refresh is asked. Results are moved to the main thread and
 * shown through showLoadedCard, while a failed refresh falls back to a rotating pull card
 * configured in LazySwipeApp. Shows, failures, cancellations and clicks are reported through
 * StatsReporter, and destroy clears the container and detaches both controllers' listeners.
 */
package com.daldato.lazyswipe.ad;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.AdError;
import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.view.AdCardClickListener;
import com.daldato.lazyswipe.ad.view.AdCardListener;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.daldato.lazyswipe.ui.AdCardContainer;

import app.taboola.Logger;
import app.taboola.Preferences;
import app.taboola.StatsReporter;
import app.taboola.TaskExecutor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCardManager {
    private AdCardContainer cardContainer;

    private Context context;

    private ADCardController bigCardController;
    private ADCardController wallCardController;

    /**
     * The card last accepted by the container; null after a refused show, a pull card or destroy,
     * which is what hasCache checks.
     */
    private View currentCard;
    /**
     * Type of the latest loadCard call; reportAdStat and hasCache read it.
     */
    private String currentType;
    private boolean refresh;
    /**
     * True from loadCard until a card or pull card is shown or destroy runs; together with refresh
     * it decides whether destroy reports a cancellation.
     */
    private boolean loading;

    public AdCardManager(Context context) {
        this.context = context;

        cardContainer = new AdCardContainer(this.context);

        // Both controllers use place 0 and the two-argument constructor's request count of 1;
        // their click listeners report with the matching type and mark the app as ad-clicked.
        bigCardController = new ADCardController(this.context, 0);
        bigCardController.setClickListener(new AdCardClickListener() {
            @Override
            public void onCardClick(String info) {
                if (Logger.DEBUG) {
                    Logger.d("AdCardMgr", "big card click");
                }

                reportAdClick("big", info);
                LazySwipeApp.getInstance().setAdClicked(true);
            }
        });

        wallCardController = new ADCardController(this.context, 0);
        wallCardController.setClickListener(new AdCardClickListener() {

            @Override
            public void onCardClick(String info) {
                if (Logger.DEBUG) {
                    Logger.d("AdCardMgr", "small card click, info:" + info);
                }

                // 上报广告点击
                reportAdClick("wall", info);
                LazySwipeApp.getInstance().setAdClicked(true);
            }
        });

    }

    /**
     * The stat is built from currentType rather than a passed type, so it describes the latest
     * loadCard; only stat 3 adds an error code, using -1 when the error is null, and a
     * JSONException drops the report.
     */
    private void reportAdStat(int stat, AdError error) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ds_acck", currentType);
            obj.put("ds_acfk", 1);
            obj.put("ds_acsfck", stat);

            if (stat == 3) {
                obj.put("ds_acseck", error != null ? error.getErrorCode()
                        : -1);
            }

            StatsReporter.report(context.getApplicationContext(),
                    "ds_acsfk", obj);
        } catch (JSONException e) {

        }
    }

    private void onCardLoaded(final AdCardView card, final String type,
                                  final boolean refresh) {
        // Controller callbacks can arrive on the caller's thread for a cache hit, on the main
        // thread for a posted onCardReady, or on whatever thread AdManager calls back on, so the
        // work is posted to the container when not already on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    showLoadedCard(card, type, refresh);
                }
            });
        } else {
            showLoadedCard(card, type, refresh);
        }
    }

    /**
     * 加载失败
     *
     * @param type        加载的广告类型
     * @param adError     加载失败的错误信息
     */
    private void onLoadFailed(final String type, AdError adError) {
        // The failure stat is sent on the calling thread before the fallback is scheduled.
        reportAdStat(3, adError);

        if (Looper.myLooper() != Looper.getMainLooper()) {
            cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    showPullCard(type);
                }
            });
        } else {
            showPullCard(type);
        }
    }

    private void reportAdClick(String type, String info) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ds_acck", type);
            // Big clicks keep info verbatim; wall clicks expect one key#value pair, so "2#x" gives
            // key ds_acsik2 with value x, and any other shape sends only the type.
            if (type.equals("big")) {
                obj.put("ds_acsck", info);
            } else {
                if (!TextUtils.isEmpty(info)) {
                    String[] pair = info.split("#");
                    if (pair.length == 2) {
                        obj.put("ds_acsik" + pair[0], pair[1]);
                    }
                }
            }
            StatsReporter.report(context.getApplicationContext(),
                    "ds_accck", obj);
        } catch (JSONException e) {

        }
    }

    private void showLoadedCard(final AdCardView card, final String type,
                                       final boolean refresh) {
        if (Logger.DEBUG) {
            Logger.d("AdCardMgr", "load card success, type is :"
                    + type);
        }

        // Loading and the previous card are cleared first, so the container never holds two cards.
        loading = false;
        cardContainer.clearCard();

        // Only a card the container accepts gets click registration, becomes currentCard and is
        // reported; otherwise currentCard is reset.
        if (cardContainer.showCard(card, type, refresh, false)) {
            card.registerClick();
            currentCard = card;

            JSONObject obj = new JSONObject();
            try {
                obj.put("ds_acck", type);
                // 1 marks a refresh load and 2 a non-refresh one.
                obj.put("ds_acfk", refresh ? 1 : 2);

                String sourceType = card.getSourceType();
                if (type.equals("big")) {
                    obj.put("ds_acsck", sourceType);
                } else {
                    if (!TextUtils.isEmpty(sourceType)) {
                        // Wall source types are &-separated key#value pairs: "a#1&b#2" yields
                        // ds_acsika=1 and ds_acsikb=2, while empty pieces and pieces that do not
                        // split into exactly two parts are skipped.
                        String[] keys = sourceType.split("&");
                        for (String key : keys) {
                            if (!TextUtils.isEmpty(key)) {
                                String[] pair = key.split("#");
                                if (pair.length == 2) {
                                    obj.put("ds_acsik"
                                            + pair[0], pair[1]);
                                }
                            }
                        }
                    }
                }

                StatsReporter.report(context.getApplicationContext(),
                        "ds_acssk", obj);
            } catch (JSONException e) {

            }

        } else {
            currentCard = null;
        }
    }

    /**
     * 加载拉拢用户的自定义卡片
     *
     * @param type 加载的广告类型
     */
    private void showPullCard(final String type) {
        // State is reset before anything else, so even when no pull items exist the old card is
        // gone and hasCache reports false.
        loading = false;
        cardContainer.clearCard();
        currentCard = null;

        // 每次检测是否配置了拉拢用户的广告卡片
        List<PullCardItem> items = LazySwipeApp.getInstance()
                .getPullCardItems();

        if (items.isEmpty()) {
            return;
        }
        Preferences pref = Preferences.getInstance();

        // Rotates through the items: the stored index is taken modulo the list size and idx + 1 is
        // saved, so with three items a stored 2 shows item 2 and saves 3, which maps back to 0
        // next time, even if the list size changed meanwhile.
        int idx = pref.getPullCardIndex() % items.size();
        final PullCardItem item = items.get(idx);

        // 更新下次加载的索引
        pref.setPullCardIndex(idx + 1);

        // 统计卡曝光
        StatsReporter.report(context,
                "ds_srac", item.getStatInfo());

        // The pull card is shown as a refresh and never stored as currentCard, so hasCache does
        // not count it.
        View card = createPullCardView(item);
        cardContainer.showCard(card, type, true, true);
    }

    /**
     * 获取自定义拉拢用户的广告卡片 View
     *
     * @param item 自定义的要拉拢用户的Item
     * @return 卡片 View
     */
    public View createPullCardView(final PullCardItem item) {
        LayoutInflater mInflater = LayoutInflater
                .from(context);
        View rootView = mInflater.inflate(
                R.layout.du_swipe_pull_card_layout, null);

        ImageView logoImg = (ImageView) rootView
                .findViewById(R.id.duswipe_pull_card_img);
        logoImg.setImageDrawable(item.getIcon());

        TextView titleTv = (TextView) rootView
                .findViewById(R.id.duswipe_pull_card_title);
        titleTv.setText(item.getTitle());

        TextView contentTv = (TextView) rootView
                .findViewById(R.id.duswipe_pull_card_text);
        contentTv.setText(item.getContent());

        TextView btnTv = (TextView) rootView
                .findViewById(R.id.duswipe_pull_card_btn);
        btnTv.setText(item.getButtonText());

        // One listener serves both the button and the root view, so a tap anywhere on the card
        // reports the click and opens the item.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                LazySwipeApp.getInstance().setAdClicked(true);
                StatsReporter.report(context,
                        "ds_crac", item.getStatInfo());
                item.open();
            }
        };
        btnTv.setOnClickListener(clickListener);
        rootView.setOnClickListener(clickListener);

        return rootView;
    }

    public AdCardContainer getCardContainer() {
        return cardContainer;
    }

    /**
     * Runs the controller's fill on a TaskExecutor thread. loadCard
     * uses it when the cache is empty and no refresh is asked.
     */
    public void fillAd(final String type) {
        // Types other than big and wall are ignored here without error.
        TaskExecutor.getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Logger.DEBUG) {
                            Logger.d("AdCardMgr", "fill ad type :"
                                            + type
                            );
                        }
                        if ("big".equals(type)) {
                            bigCardController.fill();

                        } else if ("wall".equals(type)) {
                            wallCardController.fill();

                        }
                    }
                });
    }

    /**
     * Every call overwrites currentType, refresh and the controller's listener; an unknown type
     * throws only after those fields have changed. Failures reach the pull card only when refresh
     * is true; otherwise they are just logged and loading stays true.
     */
    public void loadCard(final String type, final boolean refresh) {
        if (Logger.DEBUG) {
            Logger.d("AdCardMgr", "load card, type is :" + type + ";isRefresh:" + refresh);
        }
        currentType = type;
        this.refresh = refresh;
        loading = true;

        if (type.equals("big")) {
            if (Logger.DEBUG) {
                Logger.d("AdCardMgr", "valid big ad cnt:" + bigCardController.getCachedCount());
            }
            // A non-refresh request is served only from cache; with an empty cache it just fills,
            // leaving loading true and the container unchanged until a later call.
            if (bigCardController.getCachedCount() > 0 || refresh) {
                if (Logger.DEBUG) {
                    Logger.d("AdCardMgr", "stat load big, isRefresh:" + refresh);
                }

                bigCardController.setAdListener(new AdCardListener() {
                    @Override
                    public void onSuccess(AdCardView newAdCard) {
                        onCardLoaded(newAdCard, type, refresh);
                    }

                    @Override
                    public void onFail(AdError adError) {
                        if (Logger.DEBUG) {
                            Logger.d("AdCardMgr", "load big ad err :" + adError.getErrorCode());
                        }
                        if (refresh) {
                            onLoadFailed(type, adError);
                        }
                    }
                });

                bigCardController.loadSwipeBigCard();

            } else {
                fillAd("big");
            }

        } else if (type.equals("wall")) {
            if (Logger.DEBUG) {
                Logger.d("AdCardMgr", "valid wall ad cnt:" + wallCardController.getCachedCount());
            }

            if (wallCardController.getCachedCount() > 0 || refresh) {
                if (Logger.DEBUG) {
                    Logger.d("AdCardMgr", "stat load wall, isRefresh:" + refresh);
                }
                wallCardController.setAdListener(new AdCardListener() {

                    @Override
                    public void onFail(AdError adError) {
                        if (Logger.DEBUG) {
                            Logger.d("AdCardMgr", "load wall ad err :" + adError.getErrorCode());
                        }
                        if (refresh) {
                            onLoadFailed(type, adError);
                        }

                    }

                    @Override
                    public void onSuccess(AdCardView newAdCard) {
                        onCardLoaded(newAdCard, type, refresh);
                    }

                });

                wallCardController.loadSwipeSmallCard();

            } else {
                fillAd("wall");
            }

        } else {
            throw new IllegalArgumentException("ad type is invalid : " + type);
        }

    }

    /**
     * 清理状态，仍在等待刷新加载的广告时发送取消加载的统计
     */
    public void destroy() {
        if (Logger.DEBUG) {
            Logger.d("AdCardMgr", "adMgr destroy");
        }

        /// 主要记录等待广告的过程中  断了   进而取消了广告的等待
        if (loading && refresh) {
            reportAdStat(4, null);
        }

        loading = false;
        cardContainer.clearCard();

        currentCard = null;

        // With the listeners detached, results that arrive after destroy are dropped or only
        // logged by the controllers instead of reaching this manager.
        bigCardController.setAdListener(null);
        wallCardController.setAdListener(null);
    }

    public boolean hasCache(String type) {
        // True only for the type last requested and only when a loaded card was actually shown.
        if (type.equals(currentType)) {
            if (Logger.DEBUG) {
                Logger.d("AdCardMgr", "is has cache : " + (currentCard != null));
            }
            return currentCard != null;
        } else {
            if (Logger.DEBUG) {
                Logger.d("AdCardMgr", "is has cache, type dismatch , curType:" + currentType + ";type:" + type);
            }
        }
        return false;
    }

}
