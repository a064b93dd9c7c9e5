/*
 * Reads and writes the swipe window's state in the private "lazyswipe" SharedPreferences, fetched
 * from the application context on every call. Writes go through apply, so a read right after a
 * write sees the new value while the disk write finishes later. The favorites live as one
 * comma-joined string that each change reads, edits and writes back whole. The ad type and the
 * spin step are counters kept inside a fixed range.
 */
package app.taboola;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldato.lazyswipe.LazySwipeApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The swipe window's stored state: favorites, the slot machine's score and steps, the ad slot in turn. */
public class Preferences {
    /** The pull-down view shows these in turn. */
    private static final String[] AD_TYPES = {"big", "wall", "slot"};
    private static final long GIFT_ANIM_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return LazySwipeApp.getInstance().getAppContext().getSharedPreferences("lazyswipe", Context.MODE_PRIVATE);
    }

    private int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public List<String> getFavoriteList() {
        // When never set, the list is "slotmachine", "search" and "camera"; an empty stored string
        // gives an empty list.
        String value = prefs().getString("favorites", "slotmachine,search,camera");
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    public void addFavorite(String key) {
        List<String> list = getFavoriteList();
        // There is no duplicate check: adding a key already present stores it twice, and the grid
        // then shows it twice.
        list.add(key);
        prefs().edit().putString("favorites", TextUtils.join(",", list)).apply();
    }

    public void removeFavorite(String key) {
        List<String> list = getFavoriteList();
        // Removes only the first match; an absent key leaves the list as it was but still writes
        // it back.
        list.remove(key);
        prefs().edit().putString("favorites", TextUtils.join(",", list)).apply();
    }

    public boolean isGiftAnimEnabled() {
        // With no stored time, the default 0 makes this true; after a set, it is true again once
        // more than 24 hours have passed.
        return System.currentTimeMillis() - prefs().getLong("gift_anim_time", 0) > GIFT_ANIM_INTERVAL;
    }

    public void setLastGiftAnimTime(long time) {
        prefs().edit().putLong("gift_anim_time", time).apply();
    }

    public int getScore() {
        return getInt("score", 0);
    }

    /** Adds a spin's winnings to the score. */
    public void setSlotResult(int money) {
        // With a score of 100 and a win of 500, 600 is stored.
        putInt("score", getScore() + money);
    }

    public int getMsgCount() {
        return getInt("msg_count", 0);
    }

    public int getReadMsgCount() {
        return getInt("read_msg_count", 0);
    }

    public void setReadMsgCount(int count) {
        putInt("read_msg_count", count);
    }

    public int getStep() {
        return getInt("step", 0);
    }

    public void setStep(int step) {
        putInt("step", step);
    }

    public int getMaxStep() {
        return getInt("max_step", 10);
    }

    /** Counts one more spin: the step advances, back to 0 after the max step. */
    public void resetSpin() {
        int step = getStep();
        // Steps run from 0 to the max inclusive: with max 10, step 9 becomes 10 and step 10
        // becomes 0.
        setStep(step >= getMaxStep() ? 0 : step + 1);
    }

    /** The points a 777 pays. */
    public int getSevens() {
        return getInt("sevens", 500);
    }

    /** The points any other triple pays. */
    public int getTriples() {
        return getInt("triples", 100);
    }

    public int getPendingScore() {
        return getInt("pending_score", 0);
    }

    public void setPendingScore(int score) {
        putInt("pending_score", score);
    }

    public String getAdType() {
        // The modulo keeps any stored value in range: 4 gives "wall".
        return AD_TYPES[getInt("ad_type", 0) % AD_TYPES.length];
    }

    public void advanceAdType() {
        // After "slot" (2), the counter returns to 0, which is "big".
        putInt("ad_type", (getInt("ad_type", 0) + 1) % AD_TYPES.length);
    }

    /** True until the score dialog has been shown after a first jackpot. */
    public boolean hasScoreDialog() {
        return prefs().getBoolean("score_dialog", true);
    }

    public void setHasScoreDialog(boolean value) {
        prefs().edit().putBoolean("score_dialog", value).apply();
    }

    public int getPullCardIndex() {
        return getInt("pull_card_index", 0);
    }

    public void setPullCardIndex(int index) {
        putInt("pull_card_index", index);
    }

    public int getGiftBoxIndex() {
        return getInt("gift_box_index", 0);
    }

    public void setGiftBoxIndex(int index) {
        putInt("gift_box_index", index);
    }

    /** The column ad's settings, as its campaign sets them ("column_ad_*"). */
    public boolean isColumnAdEnabled() {
        return prefs().getBoolean("column_ad_enabled", false);
    }

    public int getColumnAdMinValue() {
        return getInt("column_ad_min_days", 0);
    }

    public int getColumnAdMaxValue() {
        return getInt("column_ad_max_days", 0);
    }

    /**
     * Ids and times default to 0 and the URLs to null when unset; nothing in this class writes
     * them.
     */
    public long getColumnAdSavedId() {
        return prefs().getLong("column_ad_saved_id", 0);
    }

    public long getColumnAdCurrentId() {
        return prefs().getLong("column_ad_current_id", 0);
    }

    public long getColumnAdStartTime() {
        return prefs().getLong("column_ad_start_time", 0);
    }

    public long getColumnAdEndTime() {
        return prefs().getLong("column_ad_end_time", 0);
    }

    public String getColumnAdImageUrl() {
        return prefs().getString("column_ad_image_url", null);
    }

    public String getColumnAdClickUrl() {
        return prefs().getString("column_ad_click_url", null);
    }
}
