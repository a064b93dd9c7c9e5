/*
 * A process-wide singleton that builds each page's cards from its entries in the asset config,
 * runs them through CardFactory.processCards and hands the result back synchronously. Pages
 * register their CardAdapter by page key; ad cards whose ads arrive later are merged, on the UI
 * thread, into whatever adapter is registered for their page at that time. View type numbers
 * follow the order in which type and style pairs are first seen and never change while the process
 * lives.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import com.dcmobile.a;
import com.dcmobile.e;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.messagebox.info.MessageTipCard;
import com.pelvorix.android.pop.app.messagebox.info.MessageTopicCard;
import com.pelvorix.android.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.taboola.AdCard;
import app.taboola.Card;

/**
 * The cards of each page, read from the CMS card config shipped with the app (assets/
 * cms_cards.json: page key to a list of card entries). It keeps the adapter showing each page,
 * hands it the ad cards whose ads come in later, and numbers the card views by type and style.
 * The tip and topic message cards it builds are kept for the message box.
 */
public class CardManager implements CardActionListener {
    public static final String CONFIG_FILE = "cms_cards.json";
    private static final CardManager instance = new CardManager();
    /**
     * Page key to the adapter now showing that page; a later register for the same key replaces
     * the earlier adapter.
     */
    private final Map<String, CardAdapter> pages = new HashMap<>();
    /**
     * A name's index in this list is its view type.
     */
    private final List<String> typeNames = new ArrayList<>();

    public static CardManager getInstance() {
        return instance;
    }

    public synchronized void register(String pageKey, CardAdapter adapter) {
        pages.put(pageKey, adapter);
    }

    public synchronized void unregister(String pageKey) {
        pages.remove(pageKey);
    }

    /** The view type of a card: one number for each type and style seen. */
    public synchronized int getViewType(Card card) {
        // E.g. type tip whose style normalizes to big gives tip_big; if it is the third new name
        // seen, it gets view type 2.
        String name = card.getType() + "_" + CardFactory.normalizeStyle(card.getStyle());
        int viewType = typeNames.indexOf(name);
        if (viewType < 0) {
            typeNames.add(name);
            viewType = typeNames.size() - 1;
        }
        return viewType;
    }

    /** "<viewType>_<type>_<style>", or null for a view type never given out. */
    public synchronized String getTypeName(int viewType) {
        if (viewType < 0 || viewType >= typeNames.size()) {
            return null;
        }
        return viewType + "_" + typeNames.get(viewType);
    }

    /** Builds the page's cards from the config; with adsOn its ad cards ask for their ads. */
    public void loadCards(String pageKey, boolean adsOn, CardLoadCallback callback) {
        List<Card> cards = new ArrayList<>();
        // A missing config or page key gives no entries, so the loop adds nothing, but the
        // callback still runs.
        JSONArray entries = readConfig().optJSONArray(pageKey);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject json = entries.optJSONObject(i);
            // Entries that are not objects, or that CardFactory turns into null, are skipped.
            Card card = json == null ? null : CardFactory.createCard(pageKey, json.optString("type"), json);
            if (card != null) {
                cards.add(card);
            }
            // Message cards both stay in the list and go to the message box; a null card never
            // passes instanceof.
            if (card instanceof MessageTipCard || card instanceof MessageTopicCard) {
                MessageBoxActivity.addMessage(card);
            }
        }
        callback.onLoaded(CardFactory.processCards(pageKey, cards, adsOn, this));
    }

    /** An ad card's ad came in: the card joins its page when the ad may be shown. */
    @Override
    public void onAdLoaded(e ad, Object tag, a error) {
        // Nothing happens for a null ad, a tag that is not an AdCard, or an ad CardFactory rejects
        // for that card.
        if (ad == null || !(tag instanceof AdCard) || !CardFactory.shouldShowAd(ad, (Card) tag)) {
            return;
        }
        final AdCard card = (AdCard) tag;
        card.setAd(ad);
        // A pooled ad comes at once, while its page is still loading: merge after the load.
        SystemUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CardAdapter adapter;
                synchronized (CardManager.this) {
                    // The adapter is looked up when the Runnable runs, so a page unregistered in
                    // the meantime gets no merge.
                    adapter = pages.get(card.getPageKey());
                }
                if (adapter != null) {
                    adapter.mergeCards(Collections.<Card>singletonList(card));
                }
            }
        });
    }

    private JSONObject readConfig() {
        try (InputStream in = FexApplication.getInstance().getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
