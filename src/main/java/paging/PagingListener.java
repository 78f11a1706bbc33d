package paging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list's end shows, after layouts and scrolls, one request at a
 * time until the last page; pages count from the first page's number.
 */
public abstract class PagingListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager manager;
    private final int firstPage;
    private volatile int page;
    private volatile boolean loading;
    private volatile boolean lastPageReached;

    public PagingListener(LinearLayoutManager manager, int firstPage) {
        this.manager = manager;
        this.firstPage = firstPage;
        page = firstPage;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (!loading && !lastPageReached && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 2) {
            loading = true;
            onLoadMore(page++);
        }
    }

    /** Ends the request under way. */
    public void setLastPageReached(boolean lastPageReached) {
        this.lastPageReached = lastPageReached;
        loading = false;
    }

    public void reset() {
        page = firstPage;
        loading = false;
        lastPageReached = false;
    }
}
