/*
 * Stand-in for the Taboola SDK's holder that carries a widget in a broadcast
 * (com.taboola.android.utils). The widget itself is not serialised. Not the real SDK.
 */
package com.taboola.android.utils;

import java.io.Serializable;

import app.taboola.TaboolaWidget;

public class TaboolaSerializable implements Serializable {
    private transient TaboolaWidget widget;

    public void setTaboolaWidget(TaboolaWidget widget) {
        this.widget = widget;
    }
}
