/*
 * Builds a Dialog from the dialog_my_alert layout through a fluent Builder that first collects
 * title, message, button texts, listeners and whether the negative button shows. create() inflates
 * the layout, hides the title or message view when its text is null, and wires both buttons
 * through setUpButton. A click calls the button's listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the dialog. Focus changes switch the button's text colour. The
 * focus helpers use buttons that only create() assigns, so they must be called after it.
 */
package com.cydetia.gztvvideo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hrsptv.hrtvvideo.R;

/**
 * The app's alert: a title, a message and up to two buttons; the focused button is highlighted.
 */
public class MyAlert extends Dialog {

    /**
     * Passes no theme id, so the dialog takes the Activity's default dialog theme.
     */
    public MyAlert(Activity activity) {
        super(activity);
    }

    /**
     * Each create() makes a new dialog and overwrites the stored buttons, so the focus methods act
     * on the dialog built last.
     */
    public static class Builder {

        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, so the negative button shows unless showNegativeButton(false) is
         * called before create().
         */
        private boolean showNegative = true;
        /**
         * These stay null until create() runs; setFirstFocus and setSureFocus throw
         * NullPointerException before then.
         */
        private Button positiveButton;
        private Button negativeButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder showNegativeButton(boolean show) {
            this.showNegative = show;
            return this;
        }

        public MyAlert create() {
            MyAlert dialog = new MyAlert(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_my_alert, null);
            TextView titleView = view.findViewById(R.id.my_alert_title);
            TextView messageView = view.findViewById(R.id.my_alert_message);
            titleView.setText(title);
            // Only null hides the view: setTitle("") keeps an empty title view VISIBLE and taking
            // its space.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
            positiveButton = setUpButton(dialog, view.findViewById(R.id.my_alert_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            negativeButton = setUpButton(dialog, view.findViewById(R.id.my_alert_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // GONE rather than INVISIBLE, so the hidden button takes no room. It still gets its
            // text and listener above.
            negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * The click handler calls the listener before dismiss(), so the listener runs while the
         * dialog is still showing. A null listener just dismisses.
         */
        private Button setUpButton(MyAlert dialog, Button button, String text,
                                   DialogInterface.OnClickListener listener, int which) {
            button.setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
            // The colour is looked up on every focus change. Gaining focus gives colorTextFocusNew
            // and losing it gives colorTextNormal, so only the focused button stands out.
            button.setOnFocusChangeListener((v, hasFocus) -> button.setTextColor(activity.getResources()
                    .getColor(hasFocus ? R.color.colorTextFocusNew : R.color.colorTextNormal)));
            return button;
        }

        /** Focuses the first button shown: cancel, or OK when cancel is hidden. */
        public void setFirstFocus() {
            (showNegative ? negativeButton : positiveButton).requestFocus();
        }

        /** Focuses the OK button. */
        public void setSureFocus() {
            // Throws NullPointerException if create() has not run, because positiveButton is only
            // set there.
            positiveButton.requestFocus();
        }
    }
}
