/*
 * Holds the fixed texts, icon and stat tag of a promotion card, all set once in the constructor,
 * and starts the card's intent when open is called.
 */
package com.daldato.lazyswipe.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/** The app's own promotion card, shown when no ad can be: it opens its intent. */
public class PullCardItem {
    private final Context context;
    private final Drawable icon;
    private final String title;
    private final String content;
    private final String buttonText;
    /**
     * A tag naming the card, such as "files" for the file explorer card.
     */
    private final String statInfo;
    private final Intent intent;

    public PullCardItem(Context context, Drawable icon, String title, String content, String buttonText,
            String statInfo, Intent intent) {
        this.context = context;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.statInfo = statInfo;
        this.intent = intent;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getStatInfo() {
        return statInfo;
    }

    public void open() {
        try {
            // A copy of the stored intent gets NEW_TASK, so repeated opens never change the
            // original and a non-activity context can still start it.
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // A missing target is logged by the card's title and not passed on to the caller.
            app.taboola.Logger.w("no activity for pull card " + title);
        }
    }
}
