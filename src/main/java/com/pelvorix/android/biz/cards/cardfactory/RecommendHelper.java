/*
 * onCardClick ignores cards that are not RecommendCards, prefers the market page when both a
 * package name and a market URL are present, and falls back to the card's plain link; with
 * neither, the click does nothing.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.android.statistics.StatisticsManager;

import app.taboola.Card;
import app.taboola.LinkHandler;
import app.taboola.RecommendCard;

/** Opens what a recommend card recommends: its app's market page, or else its link. */
public class RecommendHelper {
    public static void onCardClick(Activity activity, Card card) {
        if (!(card instanceof RecommendCard)) {
            return;
        }
        RecommendCard recommendCard = (RecommendCard) card;
        String packageName = recommendCard.getPackageName();
        String marketUrl = recommendCard.getMarketUrl();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(marketUrl)) {
            // Card clicks pass logAd 0, so no market-visit event is reported from here.
            openMarket(activity, marketUrl, packageName, 0);
        } else if (!TextUtils.isEmpty(recommendCard.getUrl())) {
            LinkHandler.open(recommendCard.getUrl(), activity);
        }
    }

    /** Opens the market page of packageName; logAd 1 also reports the visit. */
    public static void openMarket(Activity activity, String marketUrl, String packageName, int logAd) {
        // For a market URL with no query and package a.b, the result ends in ?id=a.b; a URL that
        // already has a query gets &id=a.b appended.
        String url = Uri.parse(marketUrl).buildUpon().appendQueryParameter("id", packageName).toString();
        LinkHandler.open(url, activity);
        if (logAd == 1) {
            StatisticsManager.getInstance().reportEvent("card_market_open", packageName);
        }
    }
}
