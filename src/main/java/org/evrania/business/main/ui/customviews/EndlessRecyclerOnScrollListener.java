package org.evrania.business.main.ui.customviews;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Слушатель прокрутки для постраничной подгрузки списка. When the user scrolls down to within
 * VISIBLE_THRESHOLD rows of the end, onLoadMore is called with the next page number. The callers
 * add one loading row in onLoadMore, so the next call waits until the list has grown by more
 * than that row, i.e. until a page has arrived. A list that shrinks below the size it had then
 * (a reload) starts over.
 */

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager linearLayoutManager;
    /**
     * Item count when the last page arrived or the last load was asked for.
     */
    private int loadedTotal = 0;
    /**
     * The item count that must be exceeded before the next load.
     */
    private int awaitedTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        if (totalItemCount < loadedTotal) {
            // The list was cleared or reloaded: wait for its first page again.
            loadedTotal = totalItemCount;
            awaitedTotal = totalItemCount;
            loading = true;
            currentPage = 1;
        }
        if (loading && totalItemCount > awaitedTotal) {
            loading = false;
            loadedTotal = totalItemCount;
        }
        // Only a scroll by the user towards the end asks for more; layout passes (dy == 0) do not.
        if (!loading && dy > 0
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            currentPage++;
            loading = true;
            loadedTotal = totalItemCount;
            awaitedTotal = totalItemCount + 1;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int current_page);

}
