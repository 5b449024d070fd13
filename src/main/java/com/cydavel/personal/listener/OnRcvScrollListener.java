/*
 * RecyclerView scroll listener that calls the subclass's onBottom when the last adapter item is
 * visible. It checks after forward scroll steps, after position changes with no scroll distance
 * once the list sits at the bottom, and whenever scrolling becomes idle. lastVisiblePosition
 * supports linear and grid managers, staggered grids, and other managers through their last child
 * view. A single gesture can reach checkBottom several times, so onBottom may be called repeatedly
 * for the same bottom.
 */
package com.cydavel.personal.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView 滑动到底部监听：列表的最后一项露出来时回调 onBottom（分页加载更多）。
 * 调用方用匿名子类实现 onBottom，并自己判断是否还有下一页、是否正在加载。
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a positive dy or dx triggers this check. Scrolling back toward the start is
        // ignored.
        if (dy > 0 || dx > 0) {
            // 手指向上滑（内容向下走）时检查
            checkBottom(recyclerView);
        } else if (dy == 0 && dx == 0 && recyclerView.canScrollVertically(-1)
                && !recyclerView.canScrollVertically(1)) {
            // 布局或 scrollToPosition 引起的位置变化：已经离开顶部并且到了底部
            checkBottom(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The idle check catches a list that stops at the bottom, including one whose content is
        // too short to scroll.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkBottom(recyclerView);
        }
    }

    /**
     * 最后一个可见项是列表最后一项时回调 onBottom
     */
    private void checkBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // An empty list never reports a bottom.
        if (itemCount <= 0) {
            return;
        }
        // With 20 items the last index is 19, so a last visible position of 19 fires onBottom and
        // 18 does not.
        if (lastVisiblePosition(layoutManager) >= itemCount - 1) {
            onBottom();
        }
    }

    private int lastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager 也是 LinearLayoutManager
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // Takes the largest last-visible position over all spans. If every span reports
            // NO_POSITION, the result stays NO_POSITION and no bottom is reported.
            int max = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position > max) {
                    max = position;
                }
            }
            return max;
        }
        // 其他布局管理器：取最后一个子 View 的位置
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            // With no child views there is no visible position, and NO_POSITION never reaches
            // itemCount - 1.
            return RecyclerView.NO_POSITION;
        }
        return layoutManager.getPosition(layoutManager.getChildAt(childCount - 1));
    }
}
