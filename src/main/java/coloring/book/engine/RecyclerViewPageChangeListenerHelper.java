/*
 * Turns the scrolling of a RecyclerView with a snap helper into page changes: both scroll
 * callbacks go on to the listener first, then, while scrolling is idle, the snap helper gives the
 * view it rests on, and that view's position is reported only if it differs from the last one
 * reported. The last page starts as NO_POSITION, so the first idle check that finds a snap view
 * reports its page.
 */
package coloring.book.engine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Reports onPageSelected whenever the page that the snap helper rests on changes, and passes the
 * scroll callbacks on.
 */
public class RecyclerViewPageChangeListenerHelper extends RecyclerView.OnScrollListener {

    public interface OnPageChangeListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onPageSelected(int position);
    }

    private final SnapHelper snapHelper;
    private final OnPageChangeListener listener;
    private int page = RecyclerView.NO_POSITION;

    public RecyclerViewPageChangeListenerHelper(SnapHelper snapHelper, OnPageChangeListener listener) {
        this.snapHelper = snapHelper;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        listener.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkPage(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        listener.onScrolled(recyclerView, dx, dy);
        // A scroll made while the state stays idle, such as one done during layout, brings no
        // state change, so the page is checked here too.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            checkPage(recyclerView);
        }
    }

    private void checkPage(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no layout manager or no view to snap to there is no page, and the last page is
        // kept.
        View snapView = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        if (position != page) {
            page = position;
            listener.onPageSelected(position);
        }
    }
}
