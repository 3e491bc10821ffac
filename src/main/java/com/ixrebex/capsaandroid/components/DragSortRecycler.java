package com.ixrebex.capsaandroid.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Drag-to-reorder for a vertical list in a RecyclerView. Attach one instance as item decoration
 * and as item touch listener (and its scroll listener, see getScrollListener).
 *
 * A drag starts when a touch goes down on the handle view (setViewHandleId) of a row. The row is
 * then hidden and a snapshot of it follows the finger, drawn over the list; the rows it passes
 * move aside by one row's height to show where it would land, and the list scrolls by itself
 * while the snapshot is held near its top or bottom edge. Nothing in the adapter changes during
 * the drag. When the finger is lifted the listener gets the row's adapter position and the
 * position it was dropped at; it must move the data itself (remove at from, insert at to) and
 * notify the adapter. The listener is called on every drop, also when both positions are equal.
 * A cancelled gesture reports nothing. With a LinearLayoutManager the list keeps its scroll
 * position across the move, so the rows stay where the drop showed them.
 *
 * Positions are adapter positions (getChildAdapterPosition), so the adapter needs no stable ids.
 * Rows are shifted with translationY, so no item animator should run while dragging is on.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        /**
         * from is the dragged row's adapter position; to is its index once moved (counted in the
         * list without it), e.g. dropping the first of [A,B,C,D] between C and D gives (0, 2).
         */
        void onItemMoved(int from, int to);
    }

    // Opacity of the dragged row's snapshot (0-255).
    private static final int FLOATING_ALPHA = 230;
    // Height of the bands at the top and bottom of the list that start auto-scrolling.
    private static final int AUTO_SCROLL_ZONE_DIPS = 48;
    // Scroll distance per frame when the snapshot is fully inside a band.
    private static final int AUTO_SCROLL_MAX_STEP_DIPS = 12;

    private int viewHandleId = View.NO_ID;
    private OnItemMovedListener moveListener;

    // Drag state. recyclerView is only set while dragging.
    private RecyclerView recyclerView;
    private boolean dragging = false;
    private int draggedPosition = RecyclerView.NO_POSITION;
    private int targetPosition = RecyclerView.NO_POSITION;
    private int activePointerId;
    private float fingerY;
    // Finger y minus the row's top when the drag started, kept so the snapshot does not jump.
    private float touchOffsetY;
    private int floatingLeft;
    // Space the dragged row takes in the list, by which the other rows move aside.
    private int slotHeight;
    private Bitmap floatingBitmap;
    private final Paint floatingPaint = new Paint();
    private boolean autoScrolling = false;

    // Rows whose translation or visibility were changed, restored when the drag ends. Weak, so
    // rows the RecyclerView drops are not kept alive.
    private final Set<View> shiftedRows = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private final Set<View> hiddenRows = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // The rows moved under the snapshot, so the drop position may have changed.
            if (dragging && rv == recyclerView) {
                updateTargetPosition();
                rv.invalidate();
            }
        }
    };

    private final Runnable autoScroller = new Runnable() {
        @Override
        public void run() {
            if (!dragging || recyclerView == null) {
                autoScrolling = false;
                return;
            }

            int step = getAutoScrollStep();
            if (step != 0 && recyclerView.canScrollVertically(step)) {
                recyclerView.scrollBy(0, step);
                // Also done here, as the scroll listener may have been replaced by another one.
                updateTargetPosition();
                recyclerView.invalidate();
                ViewCompat.postOnAnimation(recyclerView, this);
            } else {
                autoScrolling = false;
            }
        }
    };

    public DragSortRecycler() {
        floatingPaint.setAlpha(FLOATING_ALPHA);
    }

    /**
     * Id of the view inside each row that starts a drag when touched. Rows without a visible
     * view of that id cannot be dragged, and with no id set nothing can.
     */
    public void setViewHandleId(int id) {
        viewHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveListener = listener;
    }

    /**
     * Keeps the drop position current while the list scrolls during a drag. Dragging also works
     * without it, since auto-scrolling updates the drop position itself.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    //region OnItemTouchListener

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragging) {
            // RecyclerView offers the events after the down here first; the drag keeps them.
            handleDragEvent(rv, e);
            return true;
        }

        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View row = findRowByHandle(rv, e.getX(), e.getY());
            if (row != null) {
                return startDrag(rv, row, e);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragging) {
            handleDragEvent(rv, e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Drags are only started on a down event, which is always offered to this listener.
    }

    //endregion

    //region ItemDecoration

    /**
     * Runs before the rows are drawn: hides the dragged row and moves the others aside.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!dragging || parent != recyclerView) {
            return;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            if (position == draggedPosition) {
                child.setVisibility(View.INVISIBLE);
                hiddenRows.add(child);
                child.setTranslationY(0);
            } else {
                if (hiddenRows.remove(child)) {
                    child.setVisibility(View.VISIBLE);
                }

                int shift = 0;
                if (draggedPosition < position && position <= targetPosition) {
                    shift = -slotHeight;
                } else if (targetPosition <= position && position < draggedPosition) {
                    shift = slotHeight;
                }
                child.setTranslationY(shift);
                if (shift != 0) {
                    shiftedRows.add(child);
                }
            }
        }
    }

    /**
     * Draws the snapshot of the dragged row over the list.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (dragging && parent == recyclerView && floatingBitmap != null) {
            c.drawBitmap(floatingBitmap, floatingLeft, getFloatingTop(), floatingPaint);
        }
    }

    //endregion

    /**
     * Returns the row whose handle view contains (x, y), or null.
     */
    private View findRowByHandle(RecyclerView rv, float x, float y) {
        if (viewHandleId == View.NO_ID) {
            return null;
        }

        View row = rv.findChildViewUnder(x, y);
        if (row == null) {
            return null;
        }

        View handle = row.findViewById(viewHandleId);
        if (handle == null || !handle.isShown()) {
            return null;
        }

        Rect handleBounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        rv.offsetDescendantRectToMyCoords(handle, handleBounds);

        return handleBounds.contains((int) x, (int) y) ? row : null;
    }

    private boolean startDrag(RecyclerView rv, View row, MotionEvent e) {
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION || row.getWidth() <= 0 || row.getHeight() <= 0
                || rv.getLayoutManager() == null) {
            return false;
        }

        // Snapshot taken before the row is hidden.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) row.getLayoutParams();
        slotHeight = rv.getLayoutManager().getDecoratedMeasuredHeight(row) + lp.topMargin + lp.bottomMargin;

        recyclerView = rv;
        dragging = true;
        draggedPosition = position;
        targetPosition = position;
        activePointerId = e.getPointerId(e.getActionIndex());
        fingerY = e.getY();
        touchOffsetY = fingerY - row.getTop();
        floatingLeft = row.getLeft();
        floatingBitmap = bitmap;

        // Keeps scrolling parents (a ViewPager, for example) from taking over the gesture.
        ViewParent parent = rv.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        rv.invalidate();
        return true;
    }

    private void handleDragEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = e.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    break;
                }
                fingerY = e.getY(pointerIndex);
                updateTargetPosition();
                startAutoScrollIfNeeded();
                rv.invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting the finger that drags drops the row, even if others stay down.
                if (e.getPointerId(e.getActionIndex()) == activePointerId) {
                    fingerY = e.getY(e.getActionIndex());
                    updateTargetPosition();
                    endDrag(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int pointerIndex = e.findPointerIndex(activePointerId);
                if (pointerIndex >= 0) {
                    fingerY = e.getY(pointerIndex);
                    updateTargetPosition();
                }
                endDrag(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                break;
        }
    }

    /**
     * Top of the snapshot: under the finger, kept inside the list.
     */
    private float getFloatingTop() {
        float top = fingerY - touchOffsetY;
        if (recyclerView != null && floatingBitmap != null) {
            float maxTop = recyclerView.getHeight() - floatingBitmap.getHeight();
            top = Math.min(top, maxTop);
        }
        return Math.max(top, 0);
    }

    /**
     * The drop position is the number of other rows the snapshot is below. Rows scrolled out
     * above the list all count. A row on screen counts once the snapshot's centre has reached its
     * centre, or once the snapshot's edge on that side has reached the row's same edge; the
     * second rule lets a snapshot held against the list's edge pass a first or last row of another
     * height. The rows' laid-out places are compared, which translationY does not change.
     */
    private void updateTargetPosition() {
        if (recyclerView == null || floatingBitmap == null) {
            return;
        }

        float floatingTop = getFloatingTop();
        float floatingBottom = floatingTop + floatingBitmap.getHeight();
        float floatingCenter = (floatingTop + floatingBottom) / 2f;

        int firstShownPosition = Integer.MAX_VALUE;
        int shownAbove = 0;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == draggedPosition) {
                continue;
            }

            firstShownPosition = Math.min(firstShownPosition, position);
            float childCenter = child.getTop() + child.getHeight() / 2f;

            boolean above;
            if (position < draggedPosition) {
                // A row that was above stays above until the snapshot reaches it.
                above = childCenter < floatingCenter && child.getTop() < floatingTop;
            } else {
                // A row that was below is passed as soon as the snapshot reaches it.
                above = childCenter <= floatingCenter || child.getBottom() <= floatingBottom;
            }
            if (above) {
                shownAbove++;
            }
        }

        // With no other row on screen the drop position stays as it was.
        if (firstShownPosition == Integer.MAX_VALUE) {
            return;
        }

        int hiddenAbove = firstShownPosition - (draggedPosition < firstShownPosition ? 1 : 0);
        targetPosition = hiddenAbove + shownAbove;
    }

    private void startAutoScrollIfNeeded() {
        if (!autoScrolling && recyclerView != null && getAutoScrollStep() != 0) {
            autoScrolling = true;
            ViewCompat.postOnAnimation(recyclerView, autoScroller);
        }
    }

    /**
     * Pixels to scroll in this frame: negative near the top, positive near the bottom, faster the
     * deeper the snapshot is inside the band; 0 elsewhere.
     */
    private int getAutoScrollStep() {
        if (recyclerView == null || floatingBitmap == null) {
            return 0;
        }

        float density = recyclerView.getResources().getDisplayMetrics().density;
        int height = recyclerView.getHeight();
        float zone = Math.min(AUTO_SCROLL_ZONE_DIPS * density, height / 4f);
        if (zone <= 0) {
            return 0;
        }
        float maxStep = AUTO_SCROLL_MAX_STEP_DIPS * density;

        float top = getFloatingTop();
        float bottom = top + floatingBitmap.getHeight();

        if (top < zone) {
            float depth = Math.min(1f, (zone - top) / zone);
            return -Math.max(1, (int) (depth * maxStep));
        } else if (bottom > height - zone) {
            float depth = Math.min(1f, (bottom - (height - zone)) / zone);
            return Math.max(1, (int) (depth * maxStep));
        }
        return 0;
    }

    /**
     * Puts every row back as it was and, when asked, reports the move.
     */
    private void endDrag(boolean reportMove) {
        RecyclerView rv = recyclerView;
        int from = draggedPosition;
        int to = targetPosition;

        dragging = false;
        autoScrolling = false;
        recyclerView = null;
        draggedPosition = RecyclerView.NO_POSITION;
        targetPosition = RecyclerView.NO_POSITION;
        floatingBitmap = null;

        for (View row : shiftedRows) {
            row.setTranslationY(0);
        }
        shiftedRows.clear();
        for (View row : hiddenRows) {
            row.setVisibility(View.VISIBLE);
        }
        hiddenRows.clear();

        if (rv != null) {
            rv.removeCallbacks(autoScroller);
            rv.invalidate();
        }

        if (reportMove && moveListener != null && rv != null && rv.getAdapter() != null
                && from != RecyclerView.NO_POSITION) {
            // The adapter may have shrunk meanwhile; positions must stay inside it.
            int lastPosition = rv.getAdapter().getItemCount() - 1;
            if (from <= lastPosition) {
                Runnable keepScroll = saveScrollPosition(rv);

                moveListener.onItemMoved(from, Math.max(0, Math.min(to, lastPosition)));

                if (keepScroll != null) {
                    keepScroll.run();
                }
            }
        }
    }

    /**
     * After a notifyItemMoved, LinearLayoutManager keeps the item that was first on screen in
     * place, so moving that item scrolls the whole list (dropping the top row two rows lower
     * would push the two rows above out of view). The returned runnable puts the first position
     * back at its offset instead, so after the move the list shows what it showed at the drop.
     * Null when there is nothing to keep.
     */
    private static Runnable saveScrollPosition(RecyclerView rv) {
        if (!(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }

        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        final int firstPosition = layoutManager.findFirstVisibleItemPosition();
        View firstRow = layoutManager.findViewByPosition(firstPosition);
        if (firstPosition == RecyclerView.NO_POSITION || firstRow == null) {
            return null;
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstRow.getLayoutParams();
        final int offset = layoutManager.getDecoratedTop(firstRow) - lp.topMargin - rv.getPaddingTop();

        return new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(firstPosition, offset);
            }
        };
    }
}
