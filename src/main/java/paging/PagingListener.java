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
    private RecyclerView view;

    public PagingListener(LinearLayoutManager manager, int firstPage) {
        this.manager = manager;
        this.firstPage = firstPage;
        page = firstPage;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        this.view = view;
        if (!loading && !lastPageReached && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 2) {
            loading = true;
            onLoadMore(page++);
        }
    }

    /**
     * Ends the request under way. Loaders call this off the main thread before they post the page,
     * so the end is posted too: a layout between the two would see only the loading row and ask
     * for the next page at once.
     */
    public void setLastPageReached(boolean lastPageReached) {
        this.lastPageReached = lastPageReached;
        view.post(() -> loading = false);
    }

    public void reset() {
        page = firstPage;
        loading = false;
        lastPageReached = false;
    }
}
