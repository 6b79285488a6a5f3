/*
 * Catches up and down D-pad presses in a list and passes them on to normal handling only when
 * FocusFinder finds a next focusable view in that direction. When no view is found, including when
 * the search throws, the focused child asks for focus again and the press is consumed, so focus
 * stays in the list at its top and bottom. Other keys and key releases pass straight through.
 */
package com.cydetia.gztvvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 仅处理上下方向键焦点跳转的 RecyclerView。
 *
 * 设计要点：
 * - 使用 FocusFinder 在 RecyclerView 子树内查找下一个候选焦点视图。
 * - 当未找到候选时，强制请求当前焦点，防止焦点丢失。
 */
public class FocusUpDownRecyclerView extends RecyclerView {
    public FocusUpDownRecyclerView(Context context) {
        super(context);
    }

    public FocusUpDownRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                View focused = getFocusedChild();
                View next = null;
                try {
                    next = keyCode ==KeyEvent.KEYCODE_DPAD_UP
                            ? FocusFinder.getInstance().findNextFocus(this, focused, View.FOCUS_UP)
                            : FocusFinder.getInstance().findNextFocus(this, focused, View.FOCUS_DOWN);
                } catch (Exception ignore) {
                }
                // If a next view exists, the event is not handled here; the default dispatch below
                // moves focus.
                if (next == null) {
                    // 若当前无可定位的下一个焦点，保持当前焦点，避免出现“焦点丢失”现象
                    if (focused != null) {
                        focused.requestFocus();
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
