/*
 * Moves focus one item left or right through a horizontal list on each D-pad press, and handles at
 * most one press per 300 ms. dispatchKeyEvent filters the event, checks the throttle and the list
 * state, and works out the target adapter position from the focused child. It first asks
 * FocusFinder for a neighbour and scrolls by one child width; otherwise it jumps to the target
 * position and focuses that item in a posted callback. mLastKeyDownTime is the only state kept
 * between presses.
 */
package com.cydetia.gztvvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持左右方向焦点管理与节流的 RecyclerView。
 *
 * 设计要点：
 * - 节流：在 dispatchKeyEvent 阶段对方向键按下事件进行时间窗防抖（300ms），避免焦点抖动。
 * - 三阶段定位：
 *   1) 优先使用 FocusFinder 查找系统意义的下一个可聚焦视图。
 *   2) 若过程中发生异常或未找到候选，则直接滚动到目标位置。
 *   3) 在 post 回调中重新获取新位置的 View，再进行 requestFocus 兜底。
 * - 滚动补偿：根据第一个 child 的宽度做一次 smoothScrollBy。
 */
public class FocusLeftRightRecyclerView extends RecyclerView {
    /**
     * Time of the last press that passed every check. Presses swallowed earlier do not update it,
     * so the window is counted from the last handled press.
     */
    private long mLastKeyDownTime;

    public FocusLeftRightRecyclerView(Context context) {
        super(context);
    }

    public FocusLeftRightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        
        // 只处理按下事件
        if (event.getAction() != KeyEvent.ACTION_DOWN || getChildCount() == 0) {
            return super.dispatchKeyEvent(event);
        }

        // 只处理左右方向键
        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            return super.dispatchKeyEvent(event);
        }

        long now = System.currentTimeMillis();

        // 防抖：布局计算中或距上次处理不足 300ms 时直接消费按键
        if (isComputingLayout() || (now - mLastKeyDownTime) <= 300) {
            return true;
        }

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        RecyclerView.Adapter adapter = getAdapter();
        
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) {
            return super.dispatchKeyEvent(event);
        }

        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int itemCount = adapter.getItemCount();
        
        if (itemCount <= 0) {
            return true;
        }

        // getFocusedChild is the direct child holding focus, which the layout manager can map to a
        // position. If focus is not inside the list, the press is eaten.
        View curFocusView = getFocusedChild();
        if (curFocusView == null) {
            return true;
        }

        // With no adapter position the press is consumed and focus does not move.
        int curPos = manager.getPosition(curFocusView);
        if (curPos == NO_POSITION) {
            return true;
        }

        // The stamp is also set for presses at either edge (targetPos -1 or itemCount). Those
        // presses are consumed by the final return, so focus never leaves the list sideways.
        mLastKeyDownTime = now;
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
        int targetPos = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? curPos + 1 : curPos - 1;

        // 目标位置合法：优先用 FocusFinder 定位，否则滚动到目标位置后再请求焦点
        if (targetPos >= 0 && targetPos < itemCount) {
            View focusedView = findFocus();
            View nextFocusView = null;

            try {
                if (focusedView != null) {
                    // 优先使用系统机制查找焦点
                    nextFocusView = FocusFinder.getInstance().findNextFocus(this, focusedView, direction);
                }
            } catch (Exception e) {
                // 忽略焦点查找异常，走滚动兜底
                nextFocusView = null;
            }

            // The parent-chain check keeps focus inside this list even if FocusFinder returns some
            // other view.
            if (nextFocusView != null && isDescendantOfThis(nextFocusView)) {
                // 如果找到有效可聚焦视图，直接请求焦点
                nextFocusView.requestFocus();

                // 按第一个 child 的宽度补充滚动
                View firstChild = getChildAt(0);
                // Example: with a 200 px wide first child, a right press scrolls 200 px right and
                // a left press scrolls 200 px left.
                int offsetPixels = firstChild != null ? firstChild.getWidth() : 0;
                if (offsetPixels > 0) {
                    smoothScrollBy(direction == View.FOCUS_RIGHT ? offsetPixels : -offsetPixels, 0);
                }

                return true;
            } else {
                // 否则回退到精确的位置滚动和后置兜底策略
                scrollToPosition(targetPos);
                // Runs after the scroll's layout pass, when the item at targetPos should be
                // attached. If it still has no view, focus stays where it was.
                post(() -> {
                    // Post 时重新获取，避免旧 ViewHolder 被回收后请求无效焦点
                    View newTarget = manager.findViewByPosition(targetPos);
                    if (newTarget != null) {
                        newTarget.requestFocus();
                    }
                });
            }
        }

        return true;
    }

    /**
     * 判断给定视图是否归属于当前 RecyclerView 子树。
     */
    private boolean isDescendantOfThis(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
