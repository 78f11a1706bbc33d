package util2;

/**
 * Paging of the adapters' lists.
 */
public class Paging {
    /** Asked by an adapter for the next page when its last item shows. */
    public interface PagingListener {
        void onLoadMore();
    }
}
