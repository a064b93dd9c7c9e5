/*
 * Adds to TopicCard getters for the url, package and market_url text fields and for the log_ad
 * number, all read from the card's JSON.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import org.json.JSONObject;

import app.taboola.TopicCard;

/**
 * A topic card that is also a message: it links to a page ("url"), or to an app's market page
 * ("package", "market_url"); "log_ad" 1 reports the market visit.
 */
public class MessageTopicCard extends TopicCard {
    public MessageTopicCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public String getUrl() {
        return text("url");
    }

    public String getPackageName() {
        return text("package");
    }

    public String getMarketUrl() {
        return text("market_url");
    }

    /**
     * optInt gives 0 when log_ad is missing or is not a number.
     */
    public int getLogAd() {
        return json.optInt("log_ad");
    }
}
