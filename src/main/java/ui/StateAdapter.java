/*
 * Builds one flat list from header views, then the data items, then at most one trailing view
 * chosen by the state. Positions before the header count go to headers, the next ones go to items
 * through bindItem, and any past those go to the state view. Headers and the state view share one
 * view type and sit in a full-span FrameLayout, so they stretch across grid columns. Binding the
 * last item asks for the next page once; setState allows the next request.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.radiotown.fi.R;

import java.util.ArrayList;
import java.util.List;

import util2.Paging;

/**
 * Base of the app's lists: header views, then the items, then one view for the state (1 loaded:
 * none, 2 message or failed, 3 loading). While it has more, showing the last item asks the paging
 * listener for the next page, once until the state is set again.
 */
public abstract class StateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIEW = -1;
    protected final Context context;
    protected final List items;
    protected final View messageView;
    private final Paging.PagingListener pagingListener;
    private final List<View> views = new ArrayList<>();
    private final View loadingView;
    /**
     * Starts loaded (1), so no state row shows until setState picks 2 or 3.
     */
    private int state = 1;
    private boolean hasMore = true;
    /**
     * Set when a page is requested and cleared only by setState, so a loader must call setState
     * after each page, or no further page is requested.
     */
    private boolean loadingMore;

    protected StateAdapter(Context context, List items, Paging.PagingListener pagingListener) {
        this.context = context;
        this.items = items;
        this.pagingListener = pagingListener;
        // Inflated once per adapter without a parent and reused; onBindViewHolder moves it into
        // whichever container shows it.
        messageView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
        loadingView = LayoutInflater.from(context).inflate(R.layout.item_track_loading, null);
    }

    /** The layout of an item's row. */
    protected abstract int itemLayout();

    protected abstract void bindItem(View row, Object item);

    /** The view after the items, or null. */
    protected View stateView() {
        return state == 3 ? loadingView : state == 2 ? messageView : null;
    }

    public void addView(View view, int position) {
        views.add(position, view);
        notifyDataSetChanged();
    }

    public void replaceView(View view, int position) {
        views.set(position, view);
        notifyDataSetChanged();
    }

    public void clearViews() {
        views.clear();
        notifyDataSetChanged();
    }

    /**
     * Drops every earlier header, leaving exactly this one.
     */
    public void setHeader(View header) {
        views.clear();
        addView(header, 0);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setState(int state) {
        this.state = state;
        loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, one header, 10 items and state 3 give 12 rows: the header at 0, items at 1
        // to 10, and the loading row at 11.
        return views.size() + items.size() + (stateView() == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        int item = position - views.size();
        // An item index below 0 means a header; one at or past items.size() means the state row.
        return item < 0 || item >= items.size() ? TYPE_VIEW : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;
        if (viewType == TYPE_VIEW) {
            row = new FrameLayout(context);
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            row.setLayoutParams(params);
        } else {
            row = LayoutInflater.from(context).inflate(itemLayout(), parent, false);
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int item = position - views.size();
        if (holder.getItemViewType() == TYPE_VIEW) {
            // A view can have only one parent, so it is detached from its old container first;
            // otherwise addView would throw.
            View view = item < 0 ? views.get(position) : stateView();
            FrameLayout container = (FrameLayout) holder.itemView;
            container.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        bindItem(holder.itemView, items.get(item));
        // Only the last item triggers the request, and only with more pages, state 1 and no
        // request pending; in the 12-row example, this is position 10.
        if (item == items.size() - 1 && hasMore && state == 1 && !loadingMore && pagingListener != null) {
            loadingMore = true;
            pagingListener.onLoadMore();
        }
    }
}
