/*
 * Builds a dialog that offers two ways to turn on network access: a mobile-data icon and a WLAN
 * icon, with an optional cancel control and title. Callers set listeners and a title on the
 * Builder, then call create(). create() inflates the layout, sizes it to the screen width less a
 * margin on each side, and binds click handlers only for the listeners that were set. A tapped
 * icon switches to its enabled drawable, its label is recoloured, and the listener is called with
 * the dialog; no handler dismisses the dialog. Setters called after create() do not affect a
 * dialog already built.
 */
package com.duapps.search.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.taboola.R.Dimen;
import app.taboola.R.Drawable2;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.R.Style;

/**
 * Plain Dialog subclass; Builder.create() supplies its theme and content.
 */
public class EnableNetworkDialog extends Dialog {

    public EnableNetworkDialog(Context context, int theme) {
        super(context, theme);

    }

    /**
     * Holds listeners and the title until create(); the view fields are filled in by create()
     * itself.
     */
    public static class Builder {
        private Context context;
        private OnClickListener mobileListener;
        private OnClickListener wlanListener;
        private OnClickListener cancelListener;
        /**
         * Assigned on each create(), and the click handlers read these fields rather than locals,
         * so they act on the views of the latest create().
         */
        private TextView mobileText;
        private TextView wlanText;
        private ImageView mobileImage;
        private ImageView wlanImage;
        private ImageView cancelImage;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Despite the name, this listener is tied to the mobile-data icon, and it is called with
         * BUTTON_POSITIVE.
         */
        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.mobileListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public EnableNetworkDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final EnableNetworkDialog dialog = new EnableNetworkDialog(context,
                    Style.FullHeightDialog);
            View layout = inflater.inflate(
                    Layout.search_enable_network_dialog_layout, null);
            wlanImage = (ImageView) layout.findViewById(Id.search_wlan_image);
            wlanText = (TextView) layout.findViewById(Id.search_wlan_text);
            mobileImage = (ImageView) layout
                    .findViewById(Id.search_mobile_image);
            mobileText = (TextView) layout.findViewById(Id.search_mobile_text);
            // Width is the screen width minus the margin on both sides: on a 1080 px screen with a
            // 24 px margin the content is 1032 px wide, and the height wraps.
            dialog.setContentView(
                    layout,
                    new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels
                            - (context.getResources()
                                    .getDimensionPixelSize(Dimen.yahoo_search_dialog_margin) * 2),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Without a listener the icon gets no click handler, so taps on it do nothing.
            if (mobileListener != null) {
                layout.findViewById(Id.search_mobile_image)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Switches icon and label to the enabled look first, then hands
                                // the dialog to the listener.
                                mobileImage
                                        .setImageDrawable(context
                                                .getResources()
                                                .getDrawable(
                                                        Drawable2.search_mobile_enable));
                                mobileText.setTextColor(Color
                                        .parseColor("#FF00D32D"));
                                mobileListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            if (wlanListener != null) {
                layout.findViewById(Id.search_wlan_image)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wlanImage.setImageDrawable(context
                                        .getResources()
                                        .getDrawable(
                                                Drawable2.search_wlan_enable));
                                wlanText.setTextColor(Color
                                        .parseColor("#FF00D32D"));
                                // The WLAN choice reports BUTTON_NEGATIVE, as the cancel control
                                // does.
                                wlanListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            if (cancelListener != null) {
                // Must be assigned before the cancel-area handler can run, since that handler
                // clicks this view.
                cancelImage = ((ImageView) layout
                        .findViewById(Id.cancel));
                // Taps on the surrounding area are forwarded to the icon, so both reach the one
                // cancel handler.
                layout.findViewById(Id.cancel_area).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelImage.performClick();
                            }
                        });
                cancelImage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            // A null title leaves whatever text the layout defines.
            if (title != null) {
                ((TextView) layout.findViewById(Id.title)).setText(title);
            }
            return dialog;
        }

        /**
         * Tied to the WLAN icon, not to a generic negative action.
         */
        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            this.wlanListener = listener;
            return this;
        }
        public Builder setCancelButton(
                DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }
    }
}
