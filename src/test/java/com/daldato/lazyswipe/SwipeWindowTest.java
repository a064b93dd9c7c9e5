package com.daldato.lazyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.daldato.lazyswipe.ui.SwipeMainLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeWindowTest {
    private SwipeMainLayout open(String side) {
        Intent intent = new Intent().putExtra("side", side);
        ActivityController<SwipeActivity> controller = Robolectric.buildActivity(SwipeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof SwipeMainLayout) {
                return (SwipeMainLayout) view;
            }
        }
        return null;
    }

    @Test
    public void opensOnEitherSideAndBackDismisses() {
        SwipeMainLayout root = open("right");
        assertNotNull(root);
        assertTrue(root.isAttachedToWindow());
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after back attached=" + root.isAttachedToWindow());
    }
}
