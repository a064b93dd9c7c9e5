/*
 * Keeps two lists for a card page: sourceCards, the cards CardManager loads for a page key, and
 * items, the rows the RecyclerView shows. Each change rebuilds the rows on a TaskExecutor thread:
 * subclass items from loadItems() come first, then cards are placed by position. The new list is
 * swapped into items on the UI thread while holding the items lock, followed by a notify call.
 * Unlock events, premium state changes and swipe events remove cards or reload the page. The
 * constructor, load and registerSwipe register with shared managers, and release() undoes those
 * registrations.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.log.AppLogPage;
import com.pelvorix.android.pop.app.swipe.SwipeManager;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.CardStatistics;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.floatingwindows.FloatingLogWindow;
import com.pelvorix.android.util.LogUtil;
import com.pelvorix.android.util.SystemUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.view.LogPageView;

import app.taboola.AdCard;
import app.taboola.AdUnlockCard;
import app.taboola.BaseCardType;
import app.taboola.Card;
import app.taboola.NotificationLogPage;
import app.taboola.PremiumManager;
import app.taboola.PremiumStateListener;
import app.taboola.SummaryLogPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * T is the subclass's own item type from loadItems(), placed among the cards in the same row list.
 */
public abstract class CardAdapter<T> extends RecyclerView.Adapter {
    /**
     * Returned by getCardType for rows that are out of range or don't hold a Card.
     */
    public final int invalidPosition;
    private final UnlockManager.UnlockListener unlockListener;
    private Context context;
    private CmsCardChangeListener changeListener;
    public String pageKey;
    /**
     * Rows bound by this adapter; swaps synchronize on this list and run on the UI thread.
     */
    protected List<Object> items;
    /**
     * Cards for the current page; writers and buildItemList synchronize on this list.
     */
    private List<Card> sourceCards;
    private SwipeManager.Listener swipeListener;
    protected RecyclerView recyclerView;
    /**
     * stateUnknown, stateOff and stateOn are the values of adState, the flag of the last load;
     * while unknown, the next load always fetches.
     */
    public final int stateUnknown;
    protected final int stateOff;
    protected final int stateOn;
    public int adState;
    /**
     * Sent as "from" in the ad-shown event of the analysis page.
     */
    public String sourceTag;
    private PremiumStateListener refreshListener;

    /**
     * Registers with UnlockManager and PremiumManager at construction, so each instance needs a
     * later release().
     */
    public CardAdapter(Context context) {
        this.invalidPosition = -1000;
        this.stateUnknown = -1;
        this.stateOff = 0;
        this.stateOn = 1;
        this.adState = -1;
        this.sourceTag = "";
        // A premium change reloads the page with a forced fetch through reloadPage().
        this.refreshListener = new PremiumStateListener() {
            @Override
            public void onStateChanged(boolean b) {
                CardAdapter.this.reloadPage();
            }
        };
        this.items = new ArrayList<Object>();
        this.sourceCards = new ArrayList<Card>();
        this.context = context;
        unlockListener = new UnlockManager.UnlockListener() {
            @Override
            public void onUnlocked(String key) {
                removeUnlockedCard(key);
            }
        };
        UnlockManager.getInstance().addListener(unlockListener);
        PremiumManager.getInstance().addListener(refreshListener);
    }

    /**
     * An empty key is ignored here, so no registration is made with CardManager.
     */
    private void setPageKey(String pageKey) {
        if (!TextUtils.isEmpty(pageKey)) {
            this.pageKey = pageKey;
            CardManager.getInstance().register(pageKey, this);
        }
    }

    /**
     * Removes only the first AdUnlockCard whose unlock key equals key, then rebuilds the rows off
     * the UI thread. The list is swapped only if a card was removed.
     */
    private void removeUnlockedCard(final String key) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (sourceCards != null) {
                    Card removedCard = null;
                    boolean remove = false;
                    synchronized (sourceCards) {
                        Iterator<Card> iterator = sourceCards.iterator();
                        while (iterator.hasNext()) {
                            Card next = iterator.next();
                            if (next instanceof AdUnlockCard) {
                                String unlockKey = ((AdUnlockCard) next).getUnlockKey();
                                if (!TextUtils.isEmpty(unlockKey) && unlockKey.equals(key)) {
                                    removedCard = next;
                                    iterator.remove();
                                    remove = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (remove) {
                        final Card removed = removedCard;
                        final List<Object> newItems = buildItemList();
                        SystemUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (CardAdapter.this.items) {
                                    // The removed card's row in the list shown so far, and the rows
                                    // from there to the end of the new list. For example, 10 new
                                    // items with the card removed from row 3 gives 7 rows to rebind.
                                    int removedPosition = CardAdapter.this.items.indexOf(removed);
                                    int count = newItems.size() - removedPosition;
                                    CardAdapter.this.items.clear();
                                    CardAdapter.this.items.addAll(newItems);
                                    // indexOf gives -1 when the removed card was never among the
                                    // shown rows; then the whole set is refreshed instead of a
                                    // range.
                                    if (removedPosition < 0) {
                                        CardAdapter.this.notifyDataSetChanged();
                                    } else {
                                        CardAdapter.this.notifyItemRemoved(removedPosition);
                                        CardAdapter.this.notifyItemRangeChanged(removedPosition, count);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reports once per card: the shown flag is set after the first bind, so rebinding the same
     * card sends nothing. The card's type must not be null.
     */
    private void markCardShown(Card card) {
        String type = card.getType();
        if (!card.isShown()) {
            if (type.equals("ad")) {
                reportAdShown(card);
            }
            CardStatistics.report(card, "show");
            card.setShown(true);
        }
    }

    /**
     * Sorts in place by ascending position, with null cards last. Collections.sort is stable, so
     * cards with equal positions keep their order.
     */
    private void sortByPosition(List<Card> cards) {
        if (cards == null || cards.size() == 0) {
            return;
        }
        Collections.sort(cards, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareCards((Card) lhs, (Card) rhs);
            }

            private int compareCards(Card lhs, Card rhs) {
                int ret = 0;
                if (lhs != null || rhs != null) {
                    if (lhs == null) {
                        ret = 1;
                    } else if (rhs == null) {
                        ret = -1;
                    } else {
                        // Only the sign is kept: positions 2 and 5 give -3, returned as -1.
                        ret = lhs.getPosition() - rhs.getPosition();
                        if (ret != 0) {
                            ret = ret < 0 ? -1 : 1;
                        }
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Sends page-specific ad events keyed by the card's page key; other keys send nothing. A null
     * key makes the string switch throw, and the catch swallows it.
     */
    private void reportAdShown(Card card) {
        try {
            if (card != null) {
                String pageName = null;
                String ap = null;
                String cardKey = card.getPageKey();
                switch (cardKey) {
                    case "home_page_feed":
                        pageName = "hp";
                        ap = "lastadshow";
                        break;
                    case "lib_log":
                        reportPageAdShown();
                        break;
                    case "analysis":
                        if (card instanceof AdCard) {
                            AdCard adCard = (AdCard) card;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventValue", adCard.getAdType() + "");
                            jsonObject.put("from", sourceTag);
                            StatisticsManager.getInstance().reportEvent("Analysis_ad_show", jsonObject);
                        }
                        break;
                    default:
                        break;
                }
                // Only the home feed case sets ap, so only that case sends the event named
                // "hp_lastadshow".
                if (!TextUtils.isEmpty(ap)) {
                    LogUtil.e("myUpload", pageName + " ad shown");
                    StatisticsManager.getInstance().reportEvent(pageName + "_" + ap, ap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting adState to unknown makes load fetch again with the same flag instead of only
     * rebuilding from cached cards.
     */
    private void reloadPage() {
        boolean on = adState == stateOn;
        adState = stateUnknown;
        load(pageKey, on);
    }

    /**
     * Rows from getExtraItems() are dropped from the rebuilt list before the swap. Then the whole
     * set is refreshed and the onItemsChanged() hook runs.
     */
    private void refreshItems() {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Object> newItems = buildItemList();
                SystemUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (items) {
                            List<Object> tmp = getExtraItems();
                            if (tmp != null) {
                                newItems.removeAll(tmp);
                            }
                            items.clear();
                            items.addAll(newItems);
                            notifyDataSetChanged();
                            onItemsChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Get the newly items
     */
    private List<Object> buildItemList() {
        // Holds the sourceCards lock for the whole build, so loadItems() also runs under it. Cards
        // go in ascending position order. A negative position appends the card, a position up to
        // the current size inserts it there, and a larger one drops it. Each insert shifts later
        // rows. Example: 3 items and cards at -1, 1 and 10 give [a,b,c,M], then [a,P,b,c,M], and
        // the card at 10 is left out. With no subclass items, every card is used in sorted order.
        List<Object> newItems;

        synchronized (sourceCards) {
            newItems = new ArrayList<Object>();
            List<T> itemList = loadItems();
            if (itemList != null) {
                newItems.addAll(itemList);
            }

            sortByPosition(sourceCards);

            if (newItems.size() == 0) {
                newItems.addAll(sourceCards);
            } else {
                for (Card card : sourceCards) {
                    int position = card.getPosition();
                    if (position < 0) {
                        newItems.add(newItems.size(), card);
                    } else if (position <= newItems.size()) {
                        newItems.add(position, card);
                    }
                }
            }
        }

        return newItems;

    }


    /**
     * Sends nothing if the activity instance is null, its current view isn't a LogPageView, or the
     * log key matches no branch.
     */
    private void reportPageAdShown() {
        FileExplorerActivity helper = FileExplorerActivity.getInstance();
        if (helper == null)
            return;

        Object currentPage = helper.getCurrentView();
        if (currentPage instanceof LogPageView) {
            String key = ((LogPageView) currentPage).getLogKey();
            if (NotificationLogPage.KEY.equals(key)) {
                StatisticsManager.getInstance().reportEvent("log_noti_logger_page_ad_shown", "show");
            } else if (FloatingLogWindow.KEY.equals(key)) {
                StatisticsManager.getInstance().reportEvent("log_logger_page_ad_shown",
                        "logger_page_ad_shown");
            } else if ("hp".equals(key)) {
                StatisticsManager.getInstance().reportEvent("log_hp_logger_page_ad_shown", "show");
            } else if (SummaryLogPage.SPACE_KEY.equals(key)) {
                StatisticsManager.getInstance().reportEvent("logger_spacesum_ad_show",
                        "show");
            } else if (SummaryLogPage.APP_KEY.equals(key)) {
                StatisticsManager.getInstance().reportEvent("logger_appsum_ad_show",
                        "show");
            } else if (AppLogPage.KEY.equals(key)) {
                StatisticsManager.getInstance().reportEvent("logger_app_ps_ad_show",
                        "show");
            }
        }

    }

    /**
     * Maps a Card row to the view type CardManager assigns to it; createHolderForType reverses
     * that mapping.
     */
    public int getCardType(int position) {
        if (position >= 0 && position < items.size()) {
            Object obj = items.get(position);
            if (obj instanceof Card) {
                Card card = (Card) obj;
                return CardManager.getInstance().getViewType(card);
            }

        }
        return invalidPosition;
    }

    public abstract RecyclerView.ViewHolder createHolder(View itemView, String type);

    /**
     * An unknown view type gives a null holder. Otherwise a fresh card type object builds the
     * view, and the subclass wraps it.
     */
    public RecyclerView.ViewHolder createHolderForType(ViewGroup parent, int viewType) {
        String cardType = CardManager.getInstance().getTypeName(viewType);
        RecyclerView.ViewHolder holder = null;
        if (cardType != null) {
            BaseCardType cardTypeObj = CardFactory.createCardType(cardType);
            View view = cardTypeObj.createView(parent, context);
            holder = createHolder(view, cardTypeObj.getType());
        }
        return holder;
    }

    /**
     * Notify ad card is changed
     */
    public void notifyAdChanged() {
        // Refreshes only the first ad row and stops there.
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                Object obj = items.get(i);
                if (obj instanceof Card) {
                    Card card = (Card) obj;
                    if (card.getType().equals("ad")) {
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setChangeListener(CmsCardChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * When a change listener is set, it receives the card's row and handles the RecyclerView
     * update. Otherwise the whole data set is refreshed.
     */
    public void removeCard(final Card card) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (sourceCards != null) {
                    synchronized (sourceCards) {
                        sourceCards.remove(card);
                    }
                    final List<Object> newItems = buildItemList();
                    SystemUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (items) {
                                // The row is read from the old list before the swap and is -1 if
                                // the card wasn't shown. The listener gets that value unchanged.
                                int row = items.indexOf(card);
                                items.clear();
                                items.addAll(newItems);
                                if (changeListener != null) {
                                    changeListener.onCardChanged(row,
                                            CmsCardChangeListener.CHANGED.TYPE_ITEM_REMOVE);
                                } else {
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Load all these cards with a pageKey
     */
    public void load(final String pageKey, boolean on) {
        // Registers the adapter under the key only when it isn't empty.
        setPageKey(pageKey);
        // Assigned even when empty, unlike setPageKey.
        this.pageKey = pageKey;
        // Fetches only when the flag differs from the last load; otherwise the cached cards are
        // merged again.
        if (adState != (on ? stateOn : stateOff)) {
            CardManager.getInstance().loadCards(pageKey, on, new CardLoadCallback() {
                @Override
                public void onLoaded(List<Card> cards) {
                    // A null result keeps the previous cards but still rebuilds the rows.
                    if (cards != null) {
                        synchronized (sourceCards) {
                            sourceCards.clear();
                            sourceCards.addAll(cards);
                        }
                    }
                    refreshItems();
                }
            });
        } else {
            refreshItems();
        }
        // Set right after loadCards is started, not in the callback, so a second call with the
        // same flag before onLoaded only rebuilds.
        adState = on ? stateOn : stateOff;
    }

    /**
     * Merge newly loaded cards with all the old cards.
     */
    public void mergeCards(final List<Card> cards) {
        // Adds an incoming card only if no source card already holds its position. Incoming
        // duplicates are also caught: with two new cards at position 4, the first is added and the
        // second is skipped. cards must not be null.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (sourceCards != null) {
                    synchronized (sourceCards) {
                        for (Card card : cards) {
                            boolean isFound = false;
                            int cardPosition = card.getPosition();
                            for (Card c : sourceCards) {
                                if (c.getPosition() == cardPosition) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                sourceCards.add(card);
                            }
                        }
                    }

                    final List<Object> newItems = buildItemList();
                    SystemUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (items) {
                                items.clear();
                                items.addAll(newItems);
                                // The hook gets the whole incoming list, including cards skipped
                                // for a taken position.
                                onCardsLoaded(cards);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true for any Card row, even if binding threw, and false otherwise so the subclass
     * binds its own items. A new card type object and click listener are made on each bind. Clicks
     * reach CardClickHandler only when the context is an Activity.
     */
    public boolean bindCard(RecyclerView.ViewHolder holder, final int position) {
        if (position < items.size()) {
            Object item = items.get(position);
            if (item != null && item instanceof Card) {
                Card card = (Card) item;
                try {
                    markCardShown(card);
                    int viewType = getCardType(position);

                    //noinspection ConstantConditions
                    BaseCardType baseCardType = CardFactory.createCardType(CardManager.getInstance().getTypeName(viewType));
                    baseCardType.setClickListener(new CardClickListener() {
                        @Override
                        public void onClick(View view, Card card, int code, String source) {
                            if (context instanceof Activity) {
                                CardClickHandler.handleClick(CardAdapter.this, (Activity) context, view, code, card, source);
                            }
                        }
                    });
                    baseCardType.bindView(holder.itemView, card, context, position,
                            CardAdapter.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Gives null for positions outside the rows.
     */
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Drops the CardManager registration made by setPageKey.
     */
    public void clearPage() {
        if (!TextUtils.isEmpty(pageKey)) {
            CardManager.getInstance().unregister(pageKey);
        }
    }

    public void registerSwipe(final Card card) {
        // Each call replaces the remover of an earlier call with one for this card.
        if (swipeListener != null) {
            SwipeManager.getInstance().removeListener(swipeListener);
        }
        swipeListener = new CardRemover<>(this, card);
        SwipeManager.getInstance().addListener(swipeListener);
    }

    /**
     * Runs on the UI thread inside the items lock, before notifyDataSetChanged.
     */
    protected void onCardsLoaded(List<Card> loadedCards) {
    }

    /**
     * Rows a subclass wants left out of refreshItems' rebuilt list; null keeps all of them.
     */
    protected List<Object> getExtraItems() {
        return null;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public int countItems() {
        return items == null ? 0 : items.size();
    }

    /**
     * Runs only on the "lib_log" page and picks the first ad card that is an AdCard and was never
     * shown.
     */
    public void reportUnshownAd() {
        try {
            if (sourceCards == null || sourceCards.size() == 0 || TextUtils.isEmpty(pageKey)) {
                return;
            }
            if (!pageKey.equals("lib_log")) {
                return;
            }
            com.dcmobile.e unShownAd = null;
            for (Card card : sourceCards) {
                String cardType = card.getType();
                if (cardType.equals("ad")) {
                    if (!card.isShown() && card instanceof AdCard) {
                        unShownAd = ((AdCard) card).getAd();
                        break;
                    }
                }
            }
            if (unShownAd != null) {
                // This value is turned into a channel label; any value other than 1, 2 or 4 keeps
                // "online".
                int channelType = unShownAd.m();
                String adChannelName = "online";
                if (channelType == 1) {
                    adChannelName = "dl";
                } else if (channelType == 2) {
                    adChannelName = "facebook";
                } else if (channelType == 4) {
                    adChannelName = "admob";
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ad_channel", adChannelName);
                jsonObject.put("page_key", pageKey);
                jsonObject.put("ad_channel_type", channelType);
                LogUtil.e("text", "upload unShown event:" + "nfadns" + "  content:" + jsonObject);
                StatisticsManager.getInstance().reportEvent("nfadns", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract List<T> loadItems();

    /**
     * Undoes the registrations made by the constructor, setPageKey and registerSwipe.
     */
    public void release() {
        UnlockManager.getInstance().removeListener(unlockListener);
        clearPage();
        if (swipeListener != null) {
            SwipeManager.getInstance().removeListener(swipeListener);
        }
        PremiumManager.getInstance().removeListener(refreshListener);
    }

    // Called after the item list has been refreshed
    public void onItemsChanged() {

    }

    /**
     * Keeps the RecyclerView for getWidth and getHeight.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Gives 0 before attachment; the measured size is also 0 until the first layout.
     */
    public int getWidth(){
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.getMeasuredWidth();
    }

    public int getHeight(){
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.getMeasuredHeight();
    }

    /**
     * Single-shot swipe listener: it removes its card on the first state change, whatever the
     * state value, then unregisters itself. The weak reference lets the adapter be collected while
     * it waits.
     */
    private static class CardRemover<T> implements SwipeManager.Listener {
        private final WeakReference<CardAdapter<T>> adapterRef;
        private final Card card;

        CardRemover(CardAdapter<T> adapter, Card card) {
            this.adapterRef = new WeakReference<>(adapter);
            this.card = card;
        }

        @Override
        public void onStateChanged(boolean state) {
            CardAdapter<T> adapter = adapterRef.get();
            if (adapter != null) {
                adapter.removeCard(card);
            }
            SwipeManager.getInstance().removeListener(this);
        }
    }
}
