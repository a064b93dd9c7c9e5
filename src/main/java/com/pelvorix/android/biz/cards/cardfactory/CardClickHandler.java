/*
 * Handles clicks on cards. For codes 2 and 3, the card type chooses the action: rating dialog,
 * share chooser, unlock request, permission splash, recommendation, link, count increment, swipe
 * registration or premium page. For other codes, only message cards shown in fixed style open
 * their link or market page. Every click is then reported to CardStatistics.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.messagebox.info.MessageTipCard;
import com.pelvorix.android.pop.app.messagebox.info.MessageTopicCard;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumPageActivity;
import com.pelvorix.android.pop.app.swipe.SwipeManager;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.statistics.CardStatistics;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.LogUtil;

import app.taboola.AdUnlockCard;
import app.taboola.Card;
import app.taboola.FunctionCard;
import app.taboola.LinkHandler;
import app.taboola.RateHelper;
import app.taboola.TipCard;
import app.taboola.TopicCard;
import app.taboola.WidgetCard;

public class CardClickHandler {

    /**
     * Unknown or null page keys give an empty name.
     */
    public static String getStatsName(String page) {
        String statName;
        if ("clean_result".equals(page)) {
            statName = "clean";
        } else if ("analysis".equals(page)) {
            statName = "analysis";
        } else if ("home_page_feed".equals(page)) {
            statName = "home";
        } else {
            statName = "";
        }
        return statName;
    }

    /**
     * Only TextView targets are changed, once per card id per day through CardFactory's record.
     * After a count is added, the view stops taking clicks. The new count is stored on the card
     * and saved through CardHelper.
     */
    private static void incrementCountView(final Activity activity, Card card, View v) {
        if (!(v instanceof TextView)) {
            return;
        }

        if (!CardFactory.isShownToday(card.getId())) {
            CardFactory.markShownToday(card.getId());
            v.setClickable(false);
            String count = ((TextView) v).getText().toString();
            if (TextUtils.isEmpty(count)) {
                count = "0";
            }
            // Commas are stripped before parsing, so "1,299" becomes 1299 + 1 = 1300 and is
            // formatted again. Text that is still not a number makes Long.valueOf throw.
            count = CardFactory.formatThousands(String.valueOf(Long.valueOf(count.replace(",", "")) + 1));
            if (card instanceof TipCard) {
                ((TipCard) card).setCount(count);
            } else if (card instanceof TopicCard) {
                ((TopicCard) card).setCount(count);
            }
            CardFactory.setText2((TextView) v, count);
            CardFactory.applyTitleStyle(activity, (TextView) v);
            CardHelper.updateCard(card, null);
        }
    }

    /**
     * When code is 2 or 3, the click is dispatched by card type. Any other value only handles message
     * cards in fixed style. A click is reported in every case, including types that do nothing.
     */
    public static void handleClick(CardAdapter adapter, Activity activity, View view, int code, Card card, String source) {
        // The card's type must not be null for the type checks below.
        String type = card.getType();
        if (code == 2 || code == 3) {
            if ("rate".equals(type)) {
                // The page key is passed on to the rating dialog.
                RateHelper.showRateDialog(activity, card.getPageKey());
            } else if ("share".equals(type)) {
                // The card's summary is the text it shares.
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, card.getSummary()), card.getTitle()));
            } else if ("adunlock".equals(type)) {
                if ("s03".equals(type) || !"s05".equals(type)) {
                }
                // Assumes every "adunlock" card is an AdUnlockCard; any other class fails the
                // cast.
                AdUnlockCard adUnlockCard = (AdUnlockCard) card;
                String unlockKey = adUnlockCard.getUnlockKey();
                UnlockManager.UnlockRequest unlockTask = new UnlockManager.UnlockRequest();
                String pageStatName = getStatsName(card.getPageKey());
                // The trace route holds the page's stats name and the unlock key, and the stats
                // name is also the origin.
                unlockTask.setActivity(activity).setType(4).setKey(unlockKey).setTraceRoute(TraceRoute.create(new String[]{pageStatName, unlockKey})).setFrom(pageStatName);
                UnlockManager.getInstance().request(unlockTask);
            } else if ("permission".equals(type)) {
                // The splash, opened from a permission page, asks for the app's permissions and
                // reports back.
                activity.startActivityForResult(new Intent(activity, NewSplashActivity.class).putExtra("key_from", "key_permission"), 1);
            } else if ("recommend".equals(type)) {
                RecommendHelper.onCardClick(activity, card);
            } else if ("function".equals(type) || "subscribe".equals(type)) {
                // Both "function" and "subscribe" cards are cast to FunctionCard for their URL.
                String url = ((FunctionCard) card).getUrl();
                openLink(url, activity);
            } else if ("tip".equals(type)) {
                if (!"s06".equals(type)) {
                    if (CardFactory.isFixedStyle(source)) {
                        incrementCountView(activity, card, view);
                    }
                }
            } else if ("topic".equals(type)) {
                if (CardFactory.isFixedStyle(source)) {
                    incrementCountView(activity, card, view);
                }
            } else if ("widget".equals(type)) {
                if (card instanceof WidgetCard) {
                    WidgetCard widgetCard = (WidgetCard) card;
                    if (widgetCard.isSwipeEnabled()) {
                        // The CardRemover set up here removes this card on the next swipe state
                        // change after the swipe screen opens.
                        adapter.registerSwipe(card);
                        SwipeManager.getInstance().open("card");
                    }
                }
            } else if ("premium".equals(type)){
                // The trace route holds the page's stats name followed by "PremiumPage".
                PremiumPageActivity.start(activity, 5, "",
                        TraceRoute.create(new String[]{getStatsName(card.getPageKey()), "PremiumPage"}));
            }
        } else {
            // Clicks with other codes act only on fixed-style message cards.
            if (CardFactory.isFixedStyle(source)) {
                if (card instanceof MessageTipCard) {
                    openLink(((MessageTipCard) card).getUrl(), activity);
                } else if (card instanceof MessageTopicCard) {
                    MessageTopicCard topicCard = (MessageTopicCard) card;
                    // The market page is tried first, and the card's URL is used only when it
                    // can't be opened.
                    if (handleMarketInfo(topicCard, activity)) {
                        LogUtil.e("InfoMessageBoxTopic", "handle market");
                    } else {
                        openLink(topicCard.getUrl(), activity);
                    }
                }
            }
        }
        // Runs after every branch, even when the click did nothing.
        CardStatistics.report(card, "click");
    }

    /**
     * Spaces are removed before opening; an empty or null URL is ignored.
     */
    private static void openLink(String url, Activity activity) {
        if (!TextUtils.isEmpty(url)) {
            url = url.replace(" ", "");
            LinkHandler.open(url, activity);
        }
    }


    /**
     * Needs both a package name and a market URL, otherwise it returns false. The card's log-ad
     * value is passed along.
     */
    private static boolean handleMarketInfo(MessageTopicCard card, Activity activity) {
        String packageName = card.getPackageName();
        String marketUrl = card.getMarketUrl();
        boolean handled =false;
        int logAd = card.getLogAd();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(marketUrl) ) {
            RecommendHelper.openMarket(activity, marketUrl, packageName , logAd);
            handled = true;
        }
        return handled;
    }





}
