package au.jallemex.app.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of a list whose older pages load on demand: when the user scrolls up to the
 * first item, onLoadMore is called once with the number of the page loaded last (1 for the
 * first), and again only after the list has grown or the load has failed.
 */
public abstract class IEndlessRecyclerView extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = false;

    public IEndlessRecyclerView(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy >= 0)
            return;
        int totalItemCount = layoutManager.getItemCount();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && layoutManager.findFirstVisibleItemPosition() == 0) {
            loading = true;
            previousTotal = totalItemCount;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            currentPage++;
        }
    }

    /** The page asked for last did not load: the next scroll to the first item asks for it again. */
    public void loadFailed() {
        loading = false;
        currentPage--;
    }

    public abstract void onLoadMore(int current_page, int totalItemsCount, RecyclerView view);
}
