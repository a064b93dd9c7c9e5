/*
 * Builds card models from JSON by type name, filters a loaded card list before display, and fills
 * card item views with text, colours, icons and click handlers. createCard and createCardType both
 * dispatch on the same type strings, the first building the data card and the second its view type
 * from a key whose second underscore-separated part is the type. processCards runs over a list
 * once, sends ad cards to the app ad manager, drops cards hidden by premium or unlock state, and
 * passes tip and topic cards to CardHelper as one batch. The binding helpers look views up by
 * fixed IDs in a card's root view and skip any that are absent. Settings state is shared through
 * AppSettings: the ad removal time drives the ad cooldown, and a per-package date string backs the
 * shown-today check.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import com.dcmobile.AdData;
import com.dcmobile.AdManager;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.info.MessageTipCard;
import com.pelvorix.android.pop.app.messagebox.info.MessageTopicCard;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.LogUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import app.taboola.AdCard;
import app.taboola.AdConfig;
import app.taboola.AdUnlockCard;
import app.taboola.AdUnlockManager;
import app.taboola.AdCardType;
import app.taboola.AdUnlockCardType;
import app.taboola.BaseCardType;
import app.taboola.Card;
import app.taboola.FunctionCard;
import app.taboola.FunctionCardType;
import app.taboola.ImageLoader;
import app.taboola.ImageViewTarget;
import app.taboola.PermissionCard;
import app.taboola.PermissionCardType;
import app.taboola.PremiumCard;
import app.taboola.PremiumCardType;
import app.taboola.PremiumManager;
import app.taboola.RateCard;
import app.taboola.RateCardType;
import app.taboola.RecommendCard;
import app.taboola.RecommendCardType;
import app.taboola.ShareCard;
import app.taboola.ShareCardType;
import app.taboola.SimpleImageLoadCallback;
import app.taboola.TipCardType;
import app.taboola.TopicCardType;
import app.taboola.WhatsNewCard;
import app.taboola.WhatsNewCardType;
import app.taboola.WidgetCard;
import app.taboola.WidgetCardType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 卡片工厂工具类
 */
public class CardFactory {

    /** 所有有效的 style ID 及 default（默认） */
    public static final String[] styleIds = {
        "s011", "s012", "s02", "s03", "s04", "s05", "s06", "s07", "s08", "s10", "s11", "default"
    };

    /** 所有有效的 card type */
    public static final String[] cardTypes = {
        "ad", "share", "adunlock", "permission", "tip", "topic",
        "upgrade", "rate", "search", "recommend", "function", "widget", "subscribe",
        "premium", "whatsnew"
    };

    /**
     * One radius per corner value: RoundRectShape takes eight floats, an x and a y radius for each
     * of the four corners. Passing null for the inset and inner radii gives a solid filled rounded
     * rectangle, not a ring.
     */
    public static ShapeDrawable createRoundedBackground(Context context, int color) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius);
        float[] outerRadius = new float[8];
        for (int i = 0; i < 8; i++) {
            outerRadius[i] = radius;
        }
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        bg.getPaint().setColor(color);
        bg.getPaint().setAntiAlias(true);
        bg.getPaint().setStyle(Paint.Style.FILL);
        return bg;
    }

    /** isValid() 为 false 的卡片返回 null，否则原样返回 */
    private static Card filterValidAd(Card card) {
        return card.isValid() ? card : null;
    }

    /**
     * Returns null for any type not listed here, and for any card whose isValid() is false. Function,
     * subscribe and widget cards also need isAvailable(), and whatsnew too.
     */
    public static Card createCard(String pageKey, String type, JSONObject json) {
        // Stays null when the type is not one of the branches below, so a caller must handle a
        // null result for unknown types.
        Card card = null;
        if ("ad".equals(type)) {
            card = filterValidAd(new AdCard(pageKey, json));
        } else if ("adunlock".equals(type)) {
            card = filterValidAd(new AdUnlockCard(pageKey, json));
        } else if ("function".equals(type)) {
            // The availability check runs before filterValidAd, so an unavailable card is dropped
            // without isValid() ever being called.
            FunctionCard c = new FunctionCard(pageKey, json);
            if (c.isAvailable()) {
                card = filterValidAd(c);
            }
        } else if ("permission".equals(type)) {
            card = filterValidAd(new PermissionCard(pageKey, json));
        } else if ("rate".equals(type)) {
            card = filterValidAd(new RateCard(pageKey, json));
        } else if ("recommend".equals(type)) {
            card = filterValidAd(new RecommendCard(pageKey, json));
        } else if ("share".equals(type)) {
            card = filterValidAd(new ShareCard(pageKey, json));
        } else if ("tip".equals(type)) {
            card = filterValidAd(new MessageTipCard(pageKey, json));
        } else if ("topic".equals(type)) {
            card = filterValidAd(new MessageTopicCard(pageKey, json));
        } else if ("widget".equals(type)) {
            WidgetCard c = new WidgetCard(pageKey, json);
            if (c.isAvailable()) {
                card = filterValidAd(c);
            }
        } else if ("subscribe".equals(type)) {
            // Subscribe cards are built with the same FunctionCard class as function cards, and
            // createCardType gives both the same FunctionCardType.
            FunctionCard c = new FunctionCard(pageKey, json);
            if (c.isAvailable()) {
                card = filterValidAd(c);
            }
        } else if ("premium".equals(type)) {
            // Premium cards are only created while PremiumManager.isPremium() is false. processCards drops
            // them under the same condition.
            if (!PremiumManager.getInstance().isPremium()) {
                card = filterValidAd(new PremiumCard(pageKey, json));
            }
        } else if ("whatsnew".equals(type)) {
            // Like the function and widget branches, this is a two-step gate: isAvailable() first,
            // then isValid().
            WhatsNewCard whatsNewCard = new WhatsNewCard(pageKey, json);
            if (whatsNewCard.isAvailable()) {
                card = filterValidAd(whatsNewCard);
            }
        }
        return card;
    }

    public static BaseCardType createCardType(String id) {
        // Splits a key such as "0_share_s03" into the parts "0", "share" and "s03". That gives
        // type "share" and style "s03", and so a ShareCardType("s03"). A key with no underscore
        // gives an empty type and style, which falls through to the default branch.
        String[] strs = id.split("_");
        String type = strs.length > 1 ? strs[1] : "";
        String style = strs.length > 2 ? strs[2] : "";
        BaseCardType cardType;
        switch (type) {
            case "ad":
                cardType = new AdCardType(style);
                break;
            case "adunlock":
                cardType = new AdUnlockCardType(style);
                break;
            case "function":
            case "subscribe":
                cardType = new FunctionCardType(style);
                break;
            case "permission":
                cardType = new PermissionCardType(style);
                break;
            case "rate":
                cardType = new RateCardType(style);
                break;
            case "recommend":
                cardType = new RecommendCardType(style);
                break;
            case "share":
                cardType = new ShareCardType(style);
                break;
            case "tip":
                cardType = new TipCardType(style);
                break;
            case "topic":
                cardType = new TopicCardType(style);
                break;
            case "widget":
                cardType = new WidgetCardType(style);
                break;
            case "premium":
                cardType = new PremiumCardType(style);
                break;
            case "whatsnew":
                // This is the only branch that ignores the parsed style.
                cardType = new WhatsNewCardType();
                break;
            default:
                // Any unknown or empty type becomes an ad card type, so a malformed key still
                // yields a non-null view type.
                cardType = new AdCardType(style);
                break;
        }
        return cardType;
    }

    public static String buildCardKey(int index, String style, String placementId) {
        // With no placement ID the key is just the style. Otherwise the three parts are joined
        // with underscores, for example (2, "s02", "1001") gives "2_s02_1001".
        if (TextUtils.isEmpty(placementId)) {
            return style;
        }
        return index + "_" + style + "_" + placementId;
    }

    public static List<Card> processCards(String pageKey, List<Card> cards, boolean requestAds, CardActionListener listener) {
        // Null and empty inputs are returned as they are, not as a new list, so a null input gives
        // a null result.
        if (cards == null || cards.size() == 0) {
            return cards;
        }

        // A new list is built, so the caller's list is never changed in size or order. Only the
        // cards' shown flags change.
        List<Card> resultCards = new ArrayList<>();
        // 批量处理 tip/topic 卡片
        List<Card> tipTopicCards = new ArrayList<>();

        for (Card card : cards) {
            // This runs for every card before any of the skips below, so even cards that are left
            // out of the result get setShown(false).
            card.setShown(false);
            String cardType = card.getType();

            // 处理广告卡片 - 从广告位置加载数据
            if (cardType.equals("ad")) {
                if (requestAds) {
                    AdCard adCard = (AdCard) card;
                    try {
                        String placementId = adCard.getPlacementId();
                        if (!TextUtils.isEmpty(placementId)) {
                            adCard.adLoaded = false;
                            // The placement ID string must parse as an integer. The card and
                            // listener go to the ad manager so it can report back when loading
                            // finishes.
                            com.pelvorix.android.pop.app.ad.AdManager.getInstance().loadAd(Integer.valueOf(placementId).intValue(), card, listener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Ad cards never go into the returned list. They are only handed to the ad manager
                // together with the listener, and adLoaded is cleared before the request. A placement ID
                // that is not an integer throws inside the try, so no request is made for that
                // card.
                continue;
            }

            // PremiumManager.isPremium() 为 true 时移除这些卡片
            if ((cardType.equals("adunlock") ||
                    cardType.equals("recommend") ||
                    cardType.equals("premium")) &&
                    PremiumManager.getInstance().isPremium()) {
                // Premium users never see adunlock, recommend or premium cards, even when they are
                // in the input list.
                continue;
            }

            // 已解锁的 adunlock 卡片不展示（isAdUnlocked 为 true 表示功能仍锁定，解锁卡片仍有效）
            if (cardType.equals("adunlock") && !isAdUnlocked(card)) {
                continue;
            }

            // 收集需要批量处理的卡片
            if (cardType.equals("tip") || cardType.equals("topic")) {
                // Tip and topic cards are not skipped here. They are both collected for the batch
                // step and added to the result below.
                tipTopicCards.add(card);
            }

            // isAvailable() 为 false 的 widget 卡片不展示
            if (cardType.equals("widget")) {
                // The instanceof check means a "widget" card of another class is kept without an
                // availability check.
                if (card instanceof WidgetCard && !((WidgetCard) card).isAvailable()) {
                    continue;
                }
            }
            resultCards.add(card);
        }

        // 批量预处理 tip/topic 卡片
        if (tipTopicCards.size() != 0) {
            // Called once for the whole batch after the loop, so CardHelper sees every tip and
            // topic card from this list together.
            CardHelper.restoreCounts(tipTopicCards, listener);
        }
        return resultCards;
    }

    public static void applyTitleStyle(Activity ctx, TextView titleView) {
        // setBounds is needed because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws with the drawable's current bounds. Without it the icon would have zero size.
        Drawable left = ctx.getResources().getDrawable(R.drawable.card_count_done_icon);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        titleView.setCompoundDrawables(left, null, null, null);
        titleView.setTextColor(ctx.getResources().getColor(R.color.card_count_done));
    }

    public static void bindRecommendButton(Context context, View root, final Card card, final RecommendCard recommendCard, final CardClickListener listener, final String style) {
        Button actionButton = root.findViewById(R.id.card_action_btn);
        String btnText = recommendCard.getButtonText();

        if (listener != null && actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Code 2 marks the main action, the same code bindActionButton and
                    // bindOptionalClick send. bindDismissClick sends 1.
                    listener.onClick(v, card, 2, style);
                }
            });
            // An empty or null button text hides the button completely (GONE), so it takes no
            // space in the layout.
            actionButton.setVisibility(TextUtils.isEmpty(btnText) ? View.GONE : View.VISIBLE);
            if (actionButton instanceof Button && btnText != null) {
                actionButton.setText(btnText);
            }

            String btnBgColor = recommendCard.getButtonColor();
            String btnTextColor = recommendCard.getButtonTextColor();
            if (!TextUtils.isEmpty(btnBgColor)) {
                // The height is set before the colour is parsed, so an invalid colour string still
                // changes the height but leaves the old background.
                actionButton.setHeight(context.getResources().getDimensionPixelSize(R.dimen.card_recommend_button_height));
                try {
                    // Color.parseColor throws on a string it cannot parse. The catch keeps binding
                    // going with the layout's own background.
                    actionButton.setBackgroundDrawable(createRoundedBackground(context, Color.parseColor(btnBgColor)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(btnTextColor)) {
                try {
                    // A text colour that fails to parse leaves the current text colour unchanged.
                    actionButton.setTextColor(Color.parseColor(btnTextColor));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // s03/s04/s05 样式下 card_dismiss_btn 也执行 action
        bindOptionalClick(root, card, listener, style);
    }

    public static void addAdChoicesView(View root, Context context, NativeAd nativeAd) {
        // The layout_ad_content container must exist in root, because it is used without a null
        // check.
        RelativeLayout container = root.findViewById(R.id.layout_ad_content);
        // The tagged holder is reused when the view is bound again, for example after recycling.
        // Clearing it keeps more than one AdChoicesView from piling up in the same card.
        FrameLayout adChoicesLayout = container.findViewWithTag("fbAdChoicesLayout");

        if (adChoicesLayout != null) {
            adChoicesLayout.removeAllViews();
        } else {
            adChoicesLayout = new FrameLayout(context);
            adChoicesLayout.setTag("fbAdChoicesLayout");
            // Aligns the view to the parent's right and top edges.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.card_ad_layout);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.card_ad_layout);
            container.addView(adChoicesLayout, params);
        }
        // Each call adds exactly one AdChoicesView for the given native ad to the cleared or new
        // holder.
        adChoicesLayout.addView(new AdChoicesView(context, nativeAd, true));
    }

    public static void hideAdInfoBar(View root, Context context, AdCard adCard) {
        // Only hides the info bar when the layout has one. The context and card arguments are not
        // read.
        LinearLayout adInfoLayout = root.findViewById(R.id.ad_info_container);
        if (adInfoLayout != null) {
            adInfoLayout.setVisibility(View.GONE);
        }
    }

    public static void bindDismissClick(View root, final Card card, final CardClickListener listener, final String style) {
        View dismissView = root.findViewById(R.id.card_dismiss_btn);
        // Does nothing without a listener. Styles s03, s04 and s05 later get this same view
        // rebound with code 2 by bindOptionalClick, and since a view holds one click listener, the
        // last bind wins.
        if (listener != null && dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClick(v, card, 1, style);
                }
            });
        }
    }

    public static void bindActionButton(View root, final Card card, final CardClickListener listener, String actionText, final String style) {
        View actionButton = root.findViewById(R.id.card_action_btn);
        if (listener != null && actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClick(v, card, 2, style);
                }
            });
            // A Button is also a TextView, so a Button gets the same text from both checks. Any
            // other TextView gets it from the second.
            if (actionButton instanceof Button && actionText != null) {
                ((Button) actionButton).setText(actionText);
            }
            if (actionButton instanceof TextView && actionText != null) {
                ((TextView) actionButton).setText(actionText);
            }
            // Visibility is only managed for the fixed styles. INVISIBLE keeps the button's space
            // so their layouts keep a fixed shape, while other styles keep whatever visibility the
            // layout sets.
            if (isFixedStyle(style)) {
                actionButton.setVisibility(TextUtils.isEmpty(actionText) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        // s03/s04/s05 样式下 card_dismiss_btn 也执行 action
        bindOptionalClick(root, card, listener, style);
    }

    public static void setTitle(View root, String title) {
        // A null title leaves whatever text the view already has.
        TextView titleView = root.findViewById(R.id.title);
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
    }

    public static void loadIconWithResize(View root, final String iconUrl, final RecyclerView.Adapter adapter) {
        ImageView iconView = root.findViewById(R.id.icon);
        if (iconView != null && iconUrl != null) {
            // The placeholder shows until loading finishes. When the image arrives, the callback
            // resizes the icon and its parent to the image's aspect ratio.
            ImageLoader.displayImage(new ImageViewTarget(iconView), iconUrl, R.drawable.card_icon_placeholder, 3,
                    new SimpleImageLoadCallback() {
                        public void onLoadingComplete(String path, View imageView, Bitmap loadedImage) {
                            super.onLoadingComplete(path, imageView, loadedImage);
                            // The adapter is passed on so a width can still be found when the view
                            // has not been measured yet.
                            fitImageToWidth(imageView, loadedImage, adapter);
                        }
                    });
        }
    }

    public static void setTitleWithColor(View root, String title, String colorHex) {
        TextView titleView = root.findViewById(R.id.title);
        if (title != null && titleView != null) {
            titleView.setText(title);
            // The colour is only applied when a title was set. A colour that fails to parse leaves
            // the title in its existing colour.
            if (!TextUtils.isEmpty(colorHex)) {
                try {
                    titleView.setTextColor(Color.parseColor(colorHex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setContentVisible(View root, boolean visible) {
        View contentArea = root.findViewById(R.id.card_content_area);
        if (contentArea != null) {
            // GONE, not INVISIBLE, so a hidden content area gives up its space in the layout.
            contentArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void adjustImageSize(ImageView imageView, int screenWidth, int screenHeight, String style) {
        int imageSize;
        if ("s07".equals(style)) {
            if (DeviceUtils.isPortrait(FexApplication.getInstance())) {
                // Only style s07 is resized. When DeviceUtils.isPortrait is true the smaller screen side is
                // used, otherwise the larger. For example, on a 1080x1920 screen the height is 540
                // or 960.
                imageSize = screenWidth > screenHeight ? screenHeight : screenWidth;
            } else {
                imageSize = screenWidth > screenHeight ? screenWidth : screenHeight;
            }
            // Assumes the image view already has layout params. Only the height is changed, to
            // half the chosen screen side.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = imageSize / 2;
            imageView.setMaxHeight(params.height);
            imageView.setLayoutParams(params);
            // Together with the max height, adjustViewBounds and FIT_XY make the image fill the
            // box even if that stretches its aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public static void setSubtitle(View root, String text) {
        TextView subtitleView = root.findViewById(R.id.card_subtitle);
        if (text != null && subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    public static void setText2(TextView textView, String text) {
        textView.setText(text);
    }

    public static void reportAdShown(List<Card> cards) {
        // IDs are gathered first and the ad manager is called afterwards, one preloadAd call per
        // ad card in list order. Each ID must parse as an integer.
        List<String> adIds = new ArrayList<>();
        if (cards != null) {
            for (Card card : cards) {
                // Both the type string (any letter case) and the class must match, so non-ad and
                // null entries are skipped.
                if (card != null && "ad".equalsIgnoreCase(card.getType()) && card instanceof AdCard) {
                    AdCard adCard = (AdCard) card;
                    adIds.add(adCard.getPlacementId());
                }
            }
        }
        for (String id : adIds) {
            int pid = Integer.valueOf(id).intValue();
            com.pelvorix.android.pop.app.ad.AdManager.getInstance().preloadAd(pid, 1);
        }
    }

    private static boolean isInCooldown() {
        // A stored value of 0 means there is no cooldown running.
        long lastRemoveTime = AppSettings.getInstance().getAdRemoveTime();
        if (lastRemoveTime == 0) {
            return false;
        }
        // The cooldown length comes from AdConfig and defaults to 5 minutes, which is 300,000 ms.
        int cooldownMinutes = AdConfig.getInt(AdConfig.KEY_ADMOB_COOLDOWN_MINUTES, 5);
        if (System.currentTimeMillis() - lastRemoveTime >= cooldownMinutes * 60 * 1000) {
            // Once the cooldown has passed, the stored time is reset to 0, so later calls return
            // false at the first check without reading the config.
            AppSettings.getInstance().setAdRemoveTime(0L);
            return false;
        }
        return true;
    }

    public static boolean shouldShowAd(AdManager adManager, Card card) {
        boolean showAd = false;

        // 类型 4 的广告在冷却期内被忽略
        if ((adManager.getAdType() == 4 && isInCooldown())) {
            LogUtil.e("text", "admob被手动忽略");
            return false;
        } else if (adManager.getAdType() == 6) {
            // 类型 6 不展示
            showAd = false;
        } else if (adManager.getAdType() == 9) {
            // 类型 9 需要 getAdData() 及其 getAdObject() 不为空
            AdData admostData = adManager.getAdData();
            // Type 9 needs both getAdData() and the getAdObject() of that result to be non-null.
            showAd = (admostData != null && admostData.getAdObject() != null);
        } else {
            try {
                // If getAdData() returns null, the call throws, and the catch below treats that as
                // showable.
                if (TextUtils.isEmpty(adManager.getAdData().getTitle())) {
                    LogUtil.e("text", "广告没有title" + adManager);
                    // A missing title is also sent as a statistics event, tagged with the card's
                    // page key, before the ad is hidden.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("reason", "ad_no_title");
                    jsonObject.put("page_key", card.getPageKey());
                    StatisticsManager.getInstance().reportEvent("cardlist_ad_no_title", jsonObject);
                    showAd = false;
                } else {
                    showAd = true;
                }
            } catch (Exception e) {
                // Any exception here, such as a null ad data object, makes the ad show instead of
                // being hidden.
                showAd = true;
                e.printStackTrace();
            }
        }
        return showAd;
    }

    /**
     * 判断当前时间是否在指定日期范围之外
     * @param startDateStr 开始日期（yyyy.MM.dd）
     * @param endDateStr 结束日期
     * @return true 表示超出范围（应过滤），false 表示在范围内
     */
    public static boolean isOutsideDateRange(String startDateStr, String endDateStr) {
        long startTime = 0;
        long endTime = 0;
        // Dates are read in the device's default time zone, each at midnight at the start of its
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        try {
            // 开始时间
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(sdf.parse(startDateStr));
            startTime = startCalendar.getTimeInMillis();

            // 结束时间: the whole end day is in range, up to the next midnight.
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(sdf.parse(endDateStr));
            // Moving the end forward one day makes the end day part of the range. With the same
            // start and end date, the range is exactly that day's 24 hours.
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            endTime = endCalendar.getTimeInMillis();
        } catch (Exception e) {
            // A parse failure on either date leaves endTime at 0, so the method then returns true
            // for any current time.
            e.printStackTrace();
        }
        long now = System.currentTimeMillis();
        // The start is inclusive and the end exclusive.
        return now < startTime || now >= endTime;
    }

    public static int getStyleLayoutRes(String style) {
        // The style must not be null, since a switch on a null String throws. Any value not
        // listed, including "default", gets the default layout and a log line.
        switch (style) {
            case "s011":
                return R.layout.card_style_s011;
            case "s012":
                return R.layout.card_style_s012;
            case "s02":
                return R.layout.card_style_s02;
            case "s03":
                return R.layout.card_style_s03;
            case "s04":
                return R.layout.card_style_s04;
            case "s05":
                return R.layout.card_style_s05;
            case "s06":
                return R.layout.card_style_s06;
            case "s07":
                return R.layout.card_style_s07;
            case "s08":
                return R.layout.card_style_s08;
            case "s10":
                return R.layout.card_style_s10;
            case "s11":
                return R.layout.card_style_s11;
            default:
                LogUtil.e("text", "默认样式");
                return R.layout.card_style_default;
        }
    }

    private static void fitImageToWidth(View imageView, Bitmap bitmap, RecyclerView.Adapter adapter) {
        // The parent is resized too, so it must be a ViewGroup and the image's layout params must
        // be RelativeLayout.LayoutParams or null.
        ViewGroup parent = (ViewGroup) imageView.getParent();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int viewWidth = imageView.getMeasuredWidth();
        // Before the first layout pass the measured width is 0, so the adapter's getWidth() is used as
        // the width instead.
        if (viewWidth == 0 && adapter instanceof CardAdapter) {
            viewWidth = ((CardAdapter) adapter).getWidth();
        }
        // Keeps the bitmap's aspect ratio at the view's width. For example, a 600x300 bitmap in a
        // 1080-wide view gets height 300*1080/600 = 540.
        int newHeight = bitmapHeight * viewWidth / bitmapWidth;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (params == null) {
            // With no params yet, new ones are made at the computed width and height. Otherwise
            // only the height changes and the width rule stays as it is.
            params = new RelativeLayout.LayoutParams(viewWidth, newHeight);
        } else {
            params.height = newHeight;
        }

        if (imageView instanceof ImageView) {
            ImageView iv = (ImageView) imageView;
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        imageView.setLayoutParams(params);

        // The parent's width has the same unmeasured fallback as the image. Only its height is
        // forced to match the image.
        int parentWidth = parent.getMeasuredWidth();
        if (parentWidth == 0 && adapter instanceof CardAdapter) {
            parentWidth = ((CardAdapter) adapter).getWidth();
        }
        ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
        if (parentParams == null) {
            parentParams = new ViewGroup.LayoutParams(parentWidth, newHeight);
        } else {
            parentParams.height = newHeight;
        }
        parent.setLayoutParams(parentParams);
    }

    public static void loadIconOnly(View root, final String iconUrl) {
        ImageView iconView = root.findViewById(R.id.icon);
        if (iconView != null && iconUrl != null) {
            // Same load as loadIconWithResize but without a callback, so the view keeps its layout
            // size.
            ImageLoader.displayImage(new ImageViewTarget(iconView), iconUrl, R.drawable.card_icon_placeholder, 3, null);
        }
    }

    public static List<View> collectAdViews(View root, String style) {
        // Only style s011 gives any views, in the order title, icon, action button, ad layout.
        // Views missing from the layout are left out, and every other style gets a new empty list.
        if ("s011".equals(style)) {
            List<View> views = new ArrayList<>();
            View titleView = root.findViewById(R.id.card_ad_title);
            if (titleView != null) views.add(titleView);
            View iconView = root.findViewById(R.id.icon);
            if (iconView != null) views.add(iconView);
            View actionButton = root.findViewById(R.id.card_action_btn);
            if (actionButton != null) views.add(actionButton);
            View adLayout = root.findViewById(R.id.card_ad_layout);
            if (adLayout != null) views.add(adLayout);
            return views;
        }
        return new ArrayList<>();
    }

    public static boolean isWhitelistedPage(String pageKey) {
        // Exact, case-sensitive match against four fixed page keys.
        return "home_page_feed".equals(pageKey) ||
                "lib_log".equals(pageKey) ||
                "analysis".equals(pageKey) ||
                "clean_result".equals(pageKey);
    }

    public static List<View> collectIconViews(View root, String style) {
        // Same as collectAdViews for s011, but without the title view.
        if ("s011".equals(style)) {
            List<View> views = new ArrayList<>();
            View iconView = root.findViewById(R.id.icon);
            if (iconView != null) views.add(iconView);
            View actionButton = root.findViewById(R.id.card_action_btn);
            if (actionButton != null) views.add(actionButton);
            View adLayout = root.findViewById(R.id.card_ad_layout);
            if (adLayout != null) views.add(adLayout);
            return views;
        }
        return new ArrayList<>();
    }

    public static boolean isFixedStyle(String style) {
        // These three styles are the ones for which bindActionButton manages the button's
        // visibility.
        return "s07".equals(style) || "s08".equals(style) || "s11".equals(style);
    }

    private static void bindOptionalClick(View root, final Card card, final CardClickListener listener, final String style) {
        // In these three styles the dismiss view runs the main action (code 2), replacing any
        // dismiss listener bound to it earlier.
        if ("s04".equals(style) || "s05".equals(style) || "s03".equals(style)) {
            View clickableView = root.findViewById(R.id.card_dismiss_btn);
            if (listener != null && clickableView != null) {
                clickableView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(v, card, 2, style);
                    }
                });
            }
        }
    }

    /**
     * Prefix for the per-package settings key. The package name is added to it directly, so each
     * package gets its own stored date.
     */
    private static String rateClickKey = "SP_KEY_CARD_RATE_CLICK";

    public static boolean isShownToday(String packageName) {
        // Compares the stored day string with today's in the same yyyy-MM-dd pattern, so the
        // result turns false once the local date changes. An empty default never matches.
        String lastDate = AppSettings.getInstance().getString(rateClickKey + packageName, "");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return lastDate.equals(today);
    }

    public static void markShownToday(String packageName) {
        // Stores today's date string, which makes isShownToday return true for this package for
        // the rest of the local day.
        AppSettings.getInstance().putString(rateClickKey + packageName, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    public static int hashOf(String eventName) {
        // String.hashCode is defined by the Java spec, so the same name gives the same value on
        // every run and device.
        return eventName.hashCode();
    }

    /** 去掉逗号后，在倒数第二个字符前插入逗号 */
    public static String formatThousands(String text) {
        // Existing commas are removed first, so the result has at most one comma. For example
        // "1,234,5" becomes "12345" and then "123,45". Strings of two characters or fewer come
        // back without a comma.
        String cleaned = text.replace(",", "");
        if (!TextUtils.isEmpty(cleaned) && cleaned.length() > 2) {
            String integer = cleaned.substring(0, cleaned.length() - 2);
            String fraction = cleaned.substring(cleaned.length() - 2);
            return integer + "," + fraction;
        }
        return cleaned;
    }

    private static boolean isAdUnlocked(Card card) {
        if (card instanceof AdUnlockCard) {
            AdUnlockCard adUnlockCard = (AdUnlockCard) card;
            // Returns what isLocked reports for the card's unlock key. Any card that is not an
            // AdUnlockCard counts as false, which processCards treats as a card to skip.
            return AdUnlockManager.getInstance().isLocked(adUnlockCard.getUnlockKey());
        }
        return false;
    }

    public static String normalizeStyle(String style) {
        boolean isValidStyle = false;
        // Linear scan of styleIds. A null or unknown style never matches, so it comes back as
        // "default".
        for (String s : styleIds) {
            if (s.equals(style)) {
                isValidStyle = true;
                break;
            }
        }
        return isValidStyle ? style : "default";
    }

    public static void setSummary(View root, String text) {
        TextView summaryView = root.findViewById(R.id.card_summary);
        // A null text leaves the summary view's existing text.
        if (summaryView != null && text != null) {
            summaryView.setText(text);
        }
    }

    public static void setButtonText(View root, String text) {
        // Only a Button found under the action button ID is changed. Null or empty text leaves the
        // current label, unlike bindActionButton, which sets any non-null text.
        if (!TextUtils.isEmpty(text)) {
            View btn = root.findViewById(R.id.card_action_btn);
            if (btn instanceof Button) {
                ((Button) btn).setText(text);
            }
        }
    }
}
