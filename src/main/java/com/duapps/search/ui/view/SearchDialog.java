/*
 * Builds a dialog with an optional message and up to two buttons. The Builder collects the texts
 * and listeners. create then inflates the layout, sizes it to the screen width less a margin on
 * each side, fills or hides each button and sets the message. The button handlers only forward to
 * the given listener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing here
 * dismisses the dialog, and create does not show it.
 */
package com.duapps.search.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.taboola.R.Dimen;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.R.Style;

public class SearchDialog extends Dialog {

  public SearchDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Setters return the builder so calls can be chained. Values left unset stay null, which makes
   * create hide the matching button or keep the layout's own message text.
   */
  public static class Builder {
    private Context context;
    private String positiveText;
    private String negativeText;
    private String message;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setPositiveButton(String text,DialogInterface.OnClickListener listener) {
      positiveText = text;
      positiveListener = listener;
      return this;
    }

    public Builder setNegativeButton(String text,DialogInterface.OnClickListener listener) {
      negativeText = text;
      negativeListener = listener;
      return this;
    }

    public SearchDialog create() {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      // Uses the FullHeightDialog style; the final local lets the click handlers pass this dialog
      // to the listeners.
      final SearchDialog dialog = new SearchDialog(context, Style.FullHeightDialog);
      View layout = inflater.inflate(Layout.search_dialog_layout, null);
      // Content width is the screen width less the margin on both sides, for example 1080 - 2 × 24
      // = 1032 px; height wraps the content.
      int width = context.getResources().getDisplayMetrics().widthPixels;
      int border = context.getResources()
          .getDimensionPixelSize(Dimen.yahoo_search_dialog_margin) * 2;
      dialog.setContentView(layout, new ViewGroup.LayoutParams(width - border, ViewGroup.LayoutParams.WRAP_CONTENT));

      // set the positive button text and it's click listener
      if (positiveText != null) {
        ((TextView) layout.findViewById(Id.btn_positive)).setText(positiveText);
        // A button with text but no listener stays visible but gets no click listener here.
        if (positiveListener != null) {
          layout.findViewById(Id.btn_positive).setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The dialog goes in as the DialogInterface argument with the matching button
                  // constant.
                  positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                }
              });
        }
      } else {// if no positive button text specified,remove the button from layout
        layout.findViewById(Id.btn_positive).setVisibility(View.GONE);
      }
      // set the negative button text and it's click listener
      if (negativeText != null) {
        ((TextView) layout.findViewById(Id.btn_negative)).setText(negativeText);
        if (negativeListener != null) {
          layout.findViewById(Id.btn_negative).setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                }
              });
        }
      } else {// if no negative button text specified,remove the button from layout
        layout.findViewById(Id.btn_negative).setVisibility(View.GONE);
      }

      // set the content message
      if (message != null) {
        ((TextView) layout.findViewById(Id.message)).setText(message);
      }
      // Returned unshown; the caller must show it.
      return dialog;
    }
  }
}
