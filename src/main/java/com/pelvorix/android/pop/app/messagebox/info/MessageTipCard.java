/*
 * Adds to TipCard a getter for the "url" field, read through the inherited text helper.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import org.json.JSONObject;

import app.taboola.TipCard;

/** A tip card that is also a message: it links to a page ("url"). */
public class MessageTipCard extends TipCard {
    public MessageTipCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public String getUrl() {
        return text("url");
    }
}
