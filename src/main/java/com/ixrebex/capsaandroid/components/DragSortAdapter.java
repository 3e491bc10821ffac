package com.ixrebex.capsaandroid.components;

import android.content.ClipData;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A RecyclerView adapter whose rows can be reordered with the framework's drag and drop. A row
 * starts a drag with ViewHolder.startDrag (for example on a long press); while its shadow moves
 * over another row, the adapter's move is called and the list updated, so the rows reorder as
 * the shadow passes. Rows are tracked by item id during the drag, so subclasses must return
 * stable ids from getItemId and map them back with getPositionForId.
 *
 * getDraggingId gives the id of the row being dragged, or RecyclerView.NO_ID; subclasses use it
 * when binding to hide that row while its shadow is shown. The row is bound again when the drag
 * ends.
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private RecyclerView recyclerView;
    private long draggingId = RecyclerView.NO_ID;

    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only drags started by this adapter are followed.
                    return event.getLocalState() == DragSortAdapter.this && draggingId != RecyclerView.NO_ID;

                case DragEvent.ACTION_DRAG_LOCATION:
                    moveDraggedRowTo(event.getX(), event.getY());
                    return true;

                case DragEvent.ACTION_DROP:
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    endDrag();
                    return true;

                default:
                    return true;
            }
        }
    };

    public DragSortAdapter() {
        setHasStableIds(true);
    }

    /**
     * Returns the current position of the row with this item id, or -1 if there is none.
     */
    public abstract int getPositionForId(long id);

    /**
     * Moves the item at fromPosition so that it ends at toPosition. Returns true if the data
     * changed; the adapter is notified here, not by the subclass.
     */
    public abstract boolean move(int fromPosition, int toPosition);

    public long getDraggingId() {
        return draggingId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
        rv.setOnDragListener(dragListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        rv.setOnDragListener(null);
        if (recyclerView == rv) {
            recyclerView = null;
        }
    }

    private void startDrag(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (recyclerView == null || position == RecyclerView.NO_POSITION) {
            return;
        }

        long id = getItemId(position);
        draggingId = id;

        View.DragShadowBuilder shadow = new View.DragShadowBuilder(holder.itemView);
        ClipData data = ClipData.newPlainText("item", String.valueOf(id));

        // startDrag is the form available before API 24 (startDragAndDrop).
        @SuppressWarnings("deprecation")
        boolean started = holder.itemView.startDrag(data, shadow, this, 0);

        if (started) {
            // Bound again so the subclass can hide the dragged row.
            notifyItemChanged(position);
        } else {
            draggingId = RecyclerView.NO_ID;
        }
    }

    private void moveDraggedRowTo(float x, float y) {
        if (recyclerView == null || draggingId == RecyclerView.NO_ID) {
            return;
        }

        View rowUnder = recyclerView.findChildViewUnder(x, y);
        if (rowUnder == null) {
            return;
        }

        int toPosition = recyclerView.getChildAdapterPosition(rowUnder);
        int fromPosition = getPositionForId(draggingId);

        if (toPosition != RecyclerView.NO_POSITION && fromPosition >= 0 && fromPosition != toPosition) {
            if (move(fromPosition, toPosition)) {
                notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    private void endDrag() {
        long id = draggingId;
        draggingId = RecyclerView.NO_ID;

        if (id == RecyclerView.NO_ID) {
            return;
        }

        // Bound again so the row shows once more.
        int position = getPositionForId(id);
        if (position >= 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Holder of a row that can be dragged.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Starts dragging this row. Does nothing unless the row is in a RecyclerView whose adapter
         * is a DragSortAdapter.
         */
        public void startDrag() {
            ViewParent parent = itemView.getParent();
            if (parent instanceof RecyclerView) {
                RecyclerView.Adapter<?> adapter = ((RecyclerView) parent).getAdapter();
                if (adapter instanceof DragSortAdapter) {
                    ((DragSortAdapter<?>) adapter).startDrag(this);
                }
            }
        }
    }
}
