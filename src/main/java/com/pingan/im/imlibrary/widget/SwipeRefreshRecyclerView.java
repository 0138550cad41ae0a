/*
 * Wraps a SwipeRefreshLayout, a RecyclerView with a vertical LinearLayoutManager, an empty view
 * and a network-error view, all inflated from one layout. Swipe gestures and taps on the error
 * view both go through refresh, which hides the error view and calls the listener's onRefresh.
 * Scrolling to the last row triggers onLoadMore, and mLoadingMore then blocks further calls until
 * the host calls onCompleted or setRefreshing(false). The host owns the data: it sets the adapter,
 * turns load-more on or off and reports when each load ends.
 */
package com.pingan.im.imlibrary.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.im.R;

/**
 * A vertical RecyclerView with pull-to-refresh and load-more: when load-more is on and the last row
 * comes into view, the listener's onLoadMore runs (once, until onCompleted or the refresh stops).
 * It can show an empty view with a message in place of the rows, and a network-error view whose tap
 * refreshes.
 */
public class SwipeRefreshRecyclerView extends FrameLayout {

    public interface SwipeRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout mSwipeLayout;
    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final View mEmptyView;
    private final View mNetErrView;
    private SwipeRefreshListener mListener;
    /**
     * mIsLoadMore is set by the host to say another page exists; mLoadingMore is this view's own
     * guard that a load-more call is in flight.
     */
    private boolean mIsLoadMore;
    private boolean mLoadingMore;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById lookups that follow find them.
        LayoutInflater.from(context).inflate(R.layout.lib_view_swipe_refresh_recycler, this);
        mSwipeLayout = findViewById(R.id.srrv_swipe);
        mRecyclerView = findViewById(R.id.srrv_recycler);
        mEmptyView = findViewById(R.id.srrv_empty);
        mNetErrView = findViewById(R.id.srrv_net_err);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mNetErrView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Fires only when load-more is on, none is running, no pull refresh is in
                // progress, a listener exists and the last visible position is the adapter's last
                // index; e.g. with 20 items it fires once row 19 is visible. An empty adapter is
                // skipped because its -1 "no position" would equal 0 - 1.
                if (mIsLoadMore && !mLoadingMore && !mSwipeLayout.isRefreshing() && mListener != null && adapter != null
                        && adapter.getItemCount() > 0
                        && mLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // Set before calling the listener so that further scroll events during the
                    // load do not call onLoadMore again.
                    mLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    private void refresh() {
        showNetWorkErr(false);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void setSwipeRefreshListener(SwipeRefreshListener listener) {
        mListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /** Whether another page can be loaded. */
    public void setIsLoadMore(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
    }

    public void setRefreshable(boolean refreshable) {
        mSwipeLayout.setEnabled(refreshable);
    }

    public void setProgressViewOffset(boolean scale, int start, int end) {
        mSwipeLayout.setProgressViewOffset(scale, start, end);
    }

    /** Shows or stops the spinner; a load that starts hides the network error, one that stops ends load-more. */
    public void setRefreshing(boolean refreshing) {
        mSwipeLayout.setRefreshing(refreshing);
        if (refreshing) {
            showNetWorkErr(false);
        } else {
            // Stopping the spinner also clears the load-more guard, so a host that ends a load
            // this way re-enables onLoadMore.
            mLoadingMore = false;
        }
    }

    /** A load has ended: the spinner stops and the rows are redrawn from the adapter. */
    public void onCompleted() {
        mLoadingMore = false;
        mSwipeLayout.setRefreshing(false);
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showEmptyViewMsg(boolean show, String msg, String subMsg, int drawableRes) {
        ((TextView) findViewById(R.id.srrv_empty_msg)).setText(msg);
        TextView sub = findViewById(R.id.srrv_empty_sub_msg);
        sub.setText(subMsg);
        // Only the sub-message is hidden when empty; msg and the icon are always set.
        sub.setVisibility(TextUtils.isEmpty(subMsg) ? GONE : VISIBLE);
        ((ImageView) findViewById(R.id.srrv_empty_icon)).setImageResource(drawableRes);
        showEmptyView(show);
    }

    public void showNetWorkErr(boolean show) {
        mNetErrView.setVisibility(show ? VISIBLE : GONE);
    }
}
