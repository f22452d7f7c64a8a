/*
 * A RecyclerView that wraps any adapter it is given in an inner adapter, which adds optional
 * header, footer, empty and load-more rows around the caller's items. The constructor reads the
 * load-more row's styling from XML attributes, and that styling is applied when the row's view is
 * created. Setting a load-more listener adds a scroll listener. Scrolling down to the last row, or
 * tapping the load-more row, sets isLoadingMore and calls the listener. Any change notified on the
 * caller's adapter clears isLoadingMore and redraws the wrapper, so arriving data ends a pending
 * load.
 */
package com.melretec.gamecenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.callback.FinishCallback;

public class GloriousRecyclerView extends RecyclerView {

    /**
     * 底部视图
     */
    private View footerView;

    /**
     * 头部视图
     */
    private View headerView;

    /**
     * 空视图
     */
    private View emptyView;
    /**
     * Created in setAdapter; setEmptyView and the scroll trigger both call into it, so an adapter
     * must be set before either runs.
     */
    private WrappedAdapter wrappedAdapter;

    //下面是关于加载更多的属性
    private boolean hasLoadMore;

    /**
     * Set when a load is requested by scroll or tap, and cleared only when the inner adapter
     * reports a data change; while set, neither path calls the listener again.
     */
    private boolean isLoadingMore;
    /**
     * Applied to the load-more row when that row is created, and only if the message is non-empty,
     * together with the spinner visibility below.
     */
    private String loadMoreMessage;
    private int loadMoreProgressVisibility;

    /**
     * Reassigned each time a load-more holder is inflated, so these fields always point at the
     * most recently created row.
     */
    private View loadMoreView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;
    /**
     * Called from both the scroll trigger and the load-more row's click handler.
     */
    private OnLoadMoreListener loadMoreListener;

    private boolean loadMoreEnabled;
    private Drawable loadMoreDrawable;
    private int loadMoreTextColor;
    private float loadMoreTextSize;
    private int loadMoreBackgroundColor;

    private String loadingText;
    private String loadFailedText;
    private String noMoreDataText;
    /**
     * Starts false and is refreshed on every scroll event; it decides whether a newly created
     * load-more row starts hidden.
     */
    private boolean canScrollDown = false;

    public GloriousRecyclerView(Context context) {
        this(context, null);
    }

    public GloriousRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GloriousRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes missing from the XML fall back to the defaults given below: gray text, a
        // white background, and the text size from a dimension resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GloriousRecyclerView);
        loadMoreEnabled = ta.getBoolean(R.styleable.GloriousRecyclerView_loadMoreEnabled, false);


        loadMoreTextColor = ta.getColor(R.styleable.GloriousRecyclerView_loadMoreTextColor, Color.GRAY);
        // The size is read as whole pixels and later set directly on the text paint, so it is used
        // as raw pixels rather than scaled as sp.
        loadMoreTextSize = ta.getDimensionPixelSize(R.styleable.GloriousRecyclerView_loadMoreTextSize, getResources().getDimensionPixelSize(R.dimen.load_more_text_size));
        loadMoreBackgroundColor = ta.getColor(R.styleable.GloriousRecyclerView_loadMoreBackground, Color.WHITE);
        int drawableId = ta.getResourceId(R.styleable.GloriousRecyclerView_loadMoreProgressDrawable, 0);
        if (drawableId != 0) {
            // The theme-aware getDrawable overload exists only from API 21, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                loadMoreDrawable = getResources().getDrawable(drawableId, context.getTheme());
            } else {
                loadMoreDrawable = getResources().getDrawable(drawableId);
            }
        }

        loadingText = ta.getString(R.styleable.GloriousRecyclerView_loadingText);
        loadFailedText = ta.getString(R.styleable.GloriousRecyclerView_loadFailedText);
        noMoreDataText = ta.getString(R.styleable.GloriousRecyclerView_noMoreDataText);

        // TextUtils.isEmpty treats both a missing attribute (null) and an empty string as unset,
        // replacing either with the app's string resource.
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = getResources().getString(R.string.foyogame_loading_more);
        }
        if (TextUtils.isEmpty(loadFailedText)) {
            loadFailedText = getResources().getString(R.string.foyogame_load_more_failed);
        }
        if (TextUtils.isEmpty(noMoreDataText)) {
            noMoreDataText = getResources().getString(R.string.foyogame_no_more_data);

        }
        // The TypedArray goes back to the pool only after every value has been copied out; reading
        // from it afterwards is not allowed.
        ta.recycle();
    }

    /**
     * A full data-set change makes getItemCount and getItemViewType re-evaluate whether the empty
     * row is shown.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        wrappedAdapter.notifyDataSetChanged();
    }

    /*
    * 向下滚动到最后一项时触发加载更多
    * */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //暂且使用这个函数，来判断recylerview时候可以下拉
            canScrollDown = recyclerView.canScrollVertically(1);
            Log.d("FoyoGame", "canScroll :" + canScrollDown);

            // All conditions must hold: a listener is set, no load is pending, the scroll moved
            // down, the load-more row is visible, and the last visible position is the wrapper's
            // last. Example: 10 items plus the load-more row gives a count of 11, so position 10
            // must be visible.
            if (hasLoadMore && !isLoadingMore && dy > 0 && findLastVisibleItem() == wrappedAdapter.getItemCount() - 1 && loadMoreView.getVisibility() == VISIBLE) {
                // Set before the callback so that later scroll events arriving before the new data
                // do not request a second load.
                isLoadingMore = true;
                loadMoreListener.onLoadMore();
            }

        }
    };

    /**
     * 设置加载更多监听器
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // A null listener is ignored and any earlier listener stays in place; a non-null one also
        // switches on the extra load-more row through hasLoadMore.
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
            hasLoadMore = true;
            this.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // With a null adapter the previous wrapper is kept and handed to super again, or null if
        // no wrapper was ever created.
        if (adapter != null) {
            wrappedAdapter = new WrappedAdapter(adapter);
        }
        super.setAdapter(wrappedAdapter);
    }

    /**
     * Positions run header, inner items, load-more row, then footer, and each extra row is present
     * only when its view or listener is set.
     */
    private class WrappedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerView.Adapter innerAdapter;

        /**
         * Item的类型
         */
        private int TYPE_NORMAL = 0;
        private int TYPE_HEADER = 1;
        private int TYPE_FOOTER = 2;
        private int TYPE_EMPTY = 3;
        private int TYPE_LOAD_MORE = 4;
        private FinishCallback loadCallback;
        /**
         *
         * @param adapter 需要被修饰的adapter，普通的adapter
         */

        public WrappedAdapter(RecyclerView.Adapter adapter) {
            this.innerAdapter = adapter;
        }

        /**
         * Any change the caller notifies on the inner adapter redraws the wrapper, and its data
         * arriving ends a pending load-more. Observed only while the wrapper is the list's adapter.
         */
        private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                isLoadingMore = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        };

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            innerAdapter.registerAdapterDataObserver(innerObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }


        /**
         * 创建对应的ViewHolder，头部、底部、空视图和加载更多视图使用ExtraViewHolder，
         * 其余类型交给被修饰的adapter
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ExtraViewHolder(headerView);
            } else if (viewType == TYPE_EMPTY) {
                return new ExtraViewHolder(emptyView);
            } else if (viewType == TYPE_FOOTER) {
                return new ExtraViewHolder(footerView);
            } else if (viewType == TYPE_LOAD_MORE) {

                // The row is inflated against the parent without being attached, so RecyclerView
                // can add it with the parent's layout params.
                loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_load_more, parent, false);
                loadMoreView.setBackgroundColor(loadMoreBackgroundColor);
                loadMoreText = loadMoreView.findViewById(R.id.tv_loading_more);
                loadMoreProgress = loadMoreView.findViewById(R.id.pb_loading_more);
                if (loadMoreDrawable != null) {
                    loadMoreProgress.setIndeterminateDrawable(loadMoreDrawable);
                }

                loadMoreText.getPaint().setTextSize(loadMoreTextSize);
                loadMoreText.setTextColor(loadMoreTextColor);
                loadMoreText.setText(loadingText);
                // A tap restores the spinner and loading text, undoing any stored message applied
                // below, then asks for more data unless a load is already pending.
                loadMoreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoadingMore) {
                            isLoadingMore = true;
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(loadingText);
                            loadMoreText.setVisibility(View.VISIBLE);
                            loadMoreListener.onLoadMore();
                        }
                    }
                });
                // A non-empty stored message replaces the loading text, and the stored spinner
                // visibility is applied with it.
                if (!TextUtils.isEmpty(loadMoreMessage)){
                    loadMoreText.setText(loadMoreMessage);
                    loadMoreProgress.setVisibility(loadMoreProgressVisibility);
                }
                if (loadCallback != null){
                    loadCallback.onFinish();
                }

                // Because canScrollDown starts false, a row created before any scroll, or while
                // the list cannot scroll further, starts hidden; the scroll trigger then never
                // fires for it, since it requires the row to be visible.
                if (!canScrollDown){
                    loadMoreView.setVisibility(View.GONE);
                }

                return new ExtraViewHolder(loadMoreView);
            } else {
                return innerAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        /**
         * 绑定试图，如果是各种头部或者底部视图，不做任何处理
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Extra rows carry no data to bind; their views are fully set up when created.
            if (getItemViewType(position) == TYPE_HEADER
                    || getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == TYPE_EMPTY || getItemViewType(position) == TYPE_LOAD_MORE) {
                return;
            }
            // Subtracts one when a header is present; for example, wrapper position 3 binds inner
            // position 2.
            final int adjPosition = getInnerPosition(position);

            innerAdapter.onBindViewHolder(holder, adjPosition);

        }



        /**
         * 根据不同的情况，返回不同的条目数量,需要加上各种视图的数量
         */
        @Override
        public int getItemCount() {
            // The empty row counts only when the inner adapter, header and footer are all absent
            // or empty, and it is then the only row, with no load-more row. Example: 5 items, a
            // header and a listener give 7.
            int count = innerAdapter.getItemCount();
            if (headerView != null) {
                count++;
            }
            if (footerView != null) {
                count++;
            }
            if (emptyView != null && count == 0) {
                count++;
                return count;
            }
            if (hasLoadMore) {
                count++;
            }
            return count;
        }

        /*
        *
        * 获取不同的条目类型的判断
        * */
        @Override
        public int getItemViewType(int position) {
            if (headerView != null && position == 0) {
                return TYPE_HEADER;
            }
            // The footer check runs before the empty and load-more checks, so with a footer set
            // the last position is always the footer.
            if (footerView != null && position == (getItemCount() - 1)) {
                return TYPE_FOOTER;
            }
            if (emptyView != null && innerAdapter.getItemCount() == 0) {
                return TYPE_EMPTY;
            }
            if (hasLoadMore && position == getLoadMorePosition()) {
                return TYPE_LOAD_MORE;
            }
            // getItemViewType never asks the inner adapter for its own types, so the inner
            // adapter's onCreateViewHolder always receives TYPE_NORMAL.
            return TYPE_NORMAL;
        }

        private int getInnerPosition(int position) {
            if (headerView != null) {
                return position - 1;
            } else {
                return position;
            }
        }

        /**
         * The load-more row sits just before the footer, or last when there is no footer. Example:
         * 10 items with a header, a footer and a listener give a count of 13, with load-more at 11
         * and the footer at 12.
         */
        private int getLoadMorePosition() {
            if (footerView == null) {
                return getItemCount() - 1;
            } else
                return getItemCount() - 2;

        }

        class ExtraViewHolder extends RecyclerView.ViewHolder {
            ExtraViewHolder(View itemView) {
                super(itemView);

            }
        }
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Gives the scroll trigger the last visible adapter position for whichever layout manager the
     * list uses.
     */
    private int findLastVisibleItem() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // Sized to the span count because findLastVisibleItemPositions fills one entry per
            // span, and the highest entry is taken.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            return findMax(staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions));

        } else {
            // Any other layout manager is treated as always showing its last item.
            return getLayoutManager().getItemCount() - 1;
        }
    }

    /**
     * Returns the largest entry, never less than 0; for example, spans reporting [7, 9, 8] give 9.
     */
    private int findMax(int[] lastPositions) {
        int max = 0;
        for (int value : lastPositions) {
            max = Math.max(max, value);

        }
        return max;
    }


}
