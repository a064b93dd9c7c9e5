/*
 * Keeps the score as an int and shows it as plain decimal text; getScore returns the stored int,
 * not the displayed text.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows the slot machine's score. */
public class UserScoreView extends TextView {
    private int score;

    public UserScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(int score) {
        this.score = score;
        setText(String.valueOf(score));
    }

    public int getScore() {
        return score;
    }
}
