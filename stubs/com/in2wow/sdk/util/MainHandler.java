/*
 * Stand-in for the in2wow SDK's main-thread handler (com.in2wow.sdk.util): a Handler on the
 * given looper. Not the real SDK.
 */
package com.in2wow.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    public MainHandler(Looper looper) {
        super(looper);
    }
}
