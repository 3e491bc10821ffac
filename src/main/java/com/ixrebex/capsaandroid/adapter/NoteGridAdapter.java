/*
 * Adapter that shows note headers either as grid cards or as list rows, with a single flag
 * choosing the layout for every position. Binding shortens long titles, scales the grid title size
 * by its length, and shows the formatted modification date. It also sets a note or capsa icon and
 * color, loads a thumbnail through Glide with CapsaModelLoader, and opens NoteViewActivity on
 * click. addItem, addItems, move and clear only change the backing list and send no change
 * notifications, so the caller has to notify the adapter afterwards.
 */
package com.ixrebex.capsaandroid.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.components.CapsaModelLoader;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class NoteGridAdapter extends RecyclerView.Adapter<NoteGridAdapter.NoteViewHolder> {

    /**
     * These view-type codes are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int GRID_LAYOUT = 100;
    private final int LIST_LAYOUT = 101;

    private Activity mContext;
    private List<CapsaNoteData> noteHeaders;
    private DrawableRequestBuilder<CapsaPath> requestBuilder;
    private boolean dragEnabled;

    /**
     * The default of false gives list rows. Existing holders keep their layout, so a refresh is
     * needed after the flag changes.
     */
    private boolean isGridLayout = false;


    public void setGridLayout(boolean isGrid){
        isGridLayout = isGrid;
    }

    /**
     * Pixel sizes are read once by setDimensions and are used to pick the grid title size.
     */
    private int SIZE_TEXT_SMALL;
    private int SIZE_TEXT_MEDIUM;
    private int SIZE_TEXT_LARGE;
    private int SIZE_TEXT_XLARGE;


    /**
     * Starts with an empty ArrayList of its own.
     */
    public NoteGridAdapter(Activity context) {
        noteHeaders = new ArrayList<>();
        mContext = context;
        requestBuilder = Glide
                .with( context )
                .from(CapsaPath.class)
                .centerCrop()
                .crossFade();

        setDimensions();

    }

    /**
     * The given list is stored as is, so addItem, move and clear change the caller's list.
     */
    public NoteGridAdapter(Activity context, List<CapsaNoteData> notes) {
        noteHeaders = notes;
        mContext = context;
        requestBuilder = Glide
                .with( context )
                .from(CapsaPath.class)
                .centerCrop()
                .crossFade();
        setDimensions();
    }

    /**
     * getDimensionPixelSize converts each dimension resource to whole pixels for the current
     * screen density.
     */
    private void setDimensions() {
        SIZE_TEXT_SMALL = mContext.getResources().getDimensionPixelSize(R.dimen.text_small);
        SIZE_TEXT_MEDIUM = mContext.getResources().getDimensionPixelSize(R.dimen.text_medium);
        SIZE_TEXT_LARGE = mContext.getResources().getDimensionPixelSize(R.dimen.text_large);
        SIZE_TEXT_XLARGE = mContext.getResources().getDimensionPixelSize(R.dimen.text_xlarge);


    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<CapsaNoteData> getNoteHeaders(){
        return noteHeaders;
    }


    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = null;


        NoteViewHolder vh = null;

        switch (viewType) {
            case GRID_LAYOUT:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_notes_grid, viewGroup, false);
                vh = new NoteViewHolderGrid(itemView);
                break;
            case LIST_LAYOUT:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_notes_list, viewGroup, false);
                vh = new NoteViewHolderList(itemView);
                break;
            default:
                // Only a type other than the two constants can reach this branch.
                throw new IllegalArgumentException("Wrong view type: " + String.valueOf(viewType));
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return isGridLayout ? GRID_LAYOUT : LIST_LAYOUT;
    }

    @Override
    public void onBindViewHolder(NoteViewHolder noteViewHolder, int position) {


        // A null entry is skipped, so a recycled holder keeps the content it showed before.
        final CapsaNoteData item = noteHeaders.get(position);

        if (item != null) {

            String noteTitle = item.getNoteTitle();

            int titleLength = noteTitle.length();

            // For example, a 60-character title becomes its first 47 characters plus "...", which
            // is 50 characters. Setting titleLength to 50 makes the grid use the small size. A
            // title of exactly 50 characters is kept whole.
            if (titleLength > 50) {
                noteTitle = noteTitle.substring(0, 47) + "...";
                titleLength = 50;
            }



            if (isGridLayout) {
                int titleFontSize;
                // For example, a 7-character title gets extra large, 12 characters gets large, 20
                // gets medium, and 26 or more gets small.
                if (titleLength <= 7) { // Ultra short name
                    titleFontSize = SIZE_TEXT_XLARGE;
                } else if (titleLength <= 15) { // short title
                    titleFontSize = SIZE_TEXT_LARGE;
                } else if (titleLength <= 25) { // medium
                    titleFontSize = SIZE_TEXT_MEDIUM;
                } else { // long
                    titleFontSize = SIZE_TEXT_SMALL;
                }


                // The unit is COMPLEX_UNIT_PX because the sizes are already in pixels; the default
                // unit would scale them a second time.
                noteViewHolder.noteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);

            }
            else {

                //Handle Reorder drawble color
                if (dragEnabled) {
                    // List mode casts noteHandler to ImageView, so the list row layout must use an
                    // ImageView for that id.
                    Helper.getInstance().setSvgToImageView(mContext, (ImageView) noteViewHolder.noteHandler,
                            R.drawable.ic_reorder_white_48px,
                            R.dimen.button_icon_size,
                            true);
                } else {
                    // A recycled row may still hold the icon from when dragging was on.
                    ((ImageView) noteViewHolder.noteHandler).setImageDrawable(null);
                }


            }

            noteViewHolder.noteTitle.setText(noteTitle);


            // The last-modified value is read as epoch milliseconds and formatted in the default
            // locale's date style.
            Date lastModifiedDate = new Date(item.getLastModified());
            String formattedDate = DateFormat.getDateInstance().format(lastModifiedDate);
            noteViewHolder.noteDetails.setText(formattedDate);

            boolean isCapsaAttached = item.isCapsaAttached();


            if (isCapsaAttached) {

                Helper.getInstance().setSvgToImageView(mContext,
                        noteViewHolder.iconCapsa,
                        R.drawable.ic_item_capsa_48px,
                        R.dimen.button_icon_size,
                        false);

                // The handler's background color tells notes with an attached capsa apart from
                // plain notes.
                noteViewHolder.noteHandler.setBackgroundColor(mContext.getResources().getColor(R.color.color_capsa));
            } else {
                Helper.getInstance().setSvgToImageView(mContext,
                        noteViewHolder.iconCapsa,
                        R.drawable.ic_item_note_48px,
                        R.dimen.button_icon_size,
                        false);

                noteViewHolder.noteHandler.setBackgroundColor(mContext.getResources().getColor(R.color.color_note));
            }


            // The thumbnail is loaded from the note's sub path and file name through
            // CapsaModelLoader, tied to the activity's lifecycle.
            Glide
                    .with(mContext)
                    .using(new CapsaModelLoader())
                    .load(new CapsaPath(item.getSubPath(), item.getNoteFileName()))
                    .centerCrop()
                    .crossFade()
                    .into(noteViewHolder.thumbView);


            // A new listener is set on every bind, so a recycled card opens the item it currently
            // shows.
            noteViewHolder.noteCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoteViewActivity.openActivity(mContext, item);
                }
            });

        }

    }

    /**
     * The flag is read only when binding in list mode.
     */
    public void setDragEnabled(boolean on) {
        dragEnabled = on;
    }

    public void addItem(CapsaNoteData header) {
        noteHeaders.add(header);

    }

    public void addItems(Collection<? extends CapsaNoteData> headers) {
        noteHeaders.addAll(headers);
    }

    /**
     * Removes the item, then inserts it at the target index. For example, [A,B,C,D] with move(0,2)
     * gives [B,C,A,D]. An out-of-range index throws IndexOutOfBoundsException.
     */
    public boolean move(int fromPosition, int toPosition) {
        noteHeaders.add(toPosition, noteHeaders.remove(fromPosition));
        return true;
    }


    public void clear() {
        noteHeaders.clear();
    }

    @Override
    public int getItemCount() {
        return noteHeaders.size();
    }







    /**
     * Holds the six views shared by both layouts; the two subclasses exist only so each view type
     * has its own holder class.
     */
    abstract public class NoteViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.noteCard)
        CardView noteCard;

        @InjectView(R.id.noteTitle)
        TextView noteTitle;

        @InjectView(R.id.noteDateAndTags)
        TextView noteDetails;

        @InjectView(R.id.noteHandler)
        View noteHandler;

        @InjectView(R.id.iconCapsa)
        ImageView iconCapsa;

        @InjectView(R.id.noteThumb)
        ImageView thumbView;


        public NoteViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public class NoteViewHolderList extends NoteViewHolder {



        public NoteViewHolderList(View itemView) {
            super(itemView);

        }
    }

    public class NoteViewHolderGrid extends NoteViewHolder {
        public NoteViewHolderGrid(View itemView) {
            super(itemView);
        }
    }
}
