// Stand-in for the LoadMoreListView widget (com.costum.android.widget): only the members this
// app calls. When the user scrolls so that the last row shows, it calls onLoadMore() once and
// stays in the loading state until onLoadMoreComplete(). No footer view is shown.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    // Set when a scroll state other than idle is seen, so layout alone never loads a page.
    private boolean userScrolled;
    private boolean lastRowVisible;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    userScrolled = true;
                    maybeLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                lastRowVisible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                maybeLoadMore();
            }
        });
    }

    private void maybeLoadMore() {
        if (onLoadMoreListener == null || loading || !userScrolled || !lastRowVisible) {
            return;
        }
        loading = true;
        // Each page needs a new scroll, so a relayout after loading does not load again by itself.
        userScrolled = false;
        onLoadMoreListener.onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }
}
