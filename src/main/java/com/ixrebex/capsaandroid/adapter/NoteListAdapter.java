/*
 * Drag-sortable list adapter over two parallel lists: note headers, and the stable id of each.
 * Binding shows the shortened title, the date, the icon and color, and the thumbnail, and a click
 * opens the note. A long press on the icon starts a drag, and the row being dragged is drawn
 * invisible. DragSortAdapter tracks rows through getItemId and getPositionForId, and move reorders
 * both lists together so each id stays with its note.
 */
package com.ixrebex.capsaandroid.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.components.CapsaModelLoader;
import com.ixrebex.capsaandroid.components.DragSortAdapter;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class NoteListAdapter extends DragSortAdapter<NoteListAdapter.NoteViewHolder> {


    private Activity mContext;

    private List<CapsaNoteData> noteHeaders;
    /**
     * The ids should be unique, because getPositionForId returns only the first index that
     * matches.
     */
    private List<Integer> noteHeaderIds;

    /**
     * The lists are used as given; noteHeaderIds holds the stable id of the note at the same index.
     */
    public NoteListAdapter(Activity context, List<CapsaNoteData> noteHeaders, List<Integer> noteHeaderIds) {
        mContext = context;
        this.noteHeaders = noteHeaders;
        this.noteHeaderIds = noteHeaderIds;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_notes_list, viewGroup, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder noteViewHolder, int i) {


        final CapsaNoteData item = noteHeaders.get(i);

        if (item != null) {

            String noteTitle = item.getNoteTitle();

            // For example, a 60-character title becomes its first 47 characters plus "..."; a
            // title of 50 characters or fewer is kept.
            if(noteTitle.length() > 50){
                noteTitle = noteTitle.substring(0,47)+"...";
            }

            noteViewHolder.noteTitle.setText(noteTitle);
            Date lastModifiedDate = new Date(item.getLastModified());
            String formattedDate = DateFormat.getDateInstance().format(lastModifiedDate);
            noteViewHolder.noteDetails.setText(formattedDate);

            boolean isCapsaAttached = item.isCapsaAttached();

            if(isCapsaAttached)
            {

                Helper.getInstance().setSvgToImageView(mContext,
                        noteViewHolder.iconCapsa,
                        R.drawable.ic_item_capsa_48px,
                        R.dimen.button_icon_size,
                        false);

                noteViewHolder.noteHandler.setBackgroundColor(mContext.getResources().getColor(R.color.color_capsa));
            }
            else{
                Helper.getInstance().setSvgToImageView(mContext,
                        noteViewHolder.iconCapsa,
                        R.drawable.ic_item_note_48px,
                        R.dimen.button_icon_size,
                        false);

                noteViewHolder.noteHandler.setBackgroundColor(mContext.getResources().getColor(R.color.color_note));
            }


            Glide
                    .with(mContext)
                    .using(new CapsaModelLoader())
                    .load(new CapsaPath(item.getSubPath(), item.getNoteFileName()))
                    .centerCrop()
                    .crossFade()
                    .into(noteViewHolder.thumbView);




            // The long press on the icon starts the drag. Returning true consumes the event, so no
            // normal click follows.
            noteViewHolder.iconCapsa.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.d("DRAG", "DRAGDRAG");
                    noteViewHolder.startDrag();
                    return true;
                }
            });

            noteViewHolder.noteCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoteViewActivity.openActivity(mContext, item);
                }
            });

            // The card whose id matches the one being dragged is hidden and every other card is
            // shown, so a recycled row never stays invisible.
            final int itemId = (int) getItemId(i);
            noteViewHolder.noteCard.setVisibility(getDraggingId() == itemId ? View.INVISIBLE : View.VISIBLE);
            noteViewHolder.noteCard.postInvalidate();

        }

    }

    @Override
    public long getItemId(int position) {
        // The Integer id is unboxed and widened to long, as RecyclerView expects.
        return noteHeaderIds.get(position);
    }

    @Override
    public int getPositionForId(long id) {
        int intId = (int) id;
        // The long id is narrowed back to int and boxed, so indexOf compares it by equals and
        // returns -1 when it is not found.
        return noteHeaderIds.indexOf(intId);
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // Both lists are moved with the same indices, which keeps each id at the index of its
        // note.
        noteHeaders.add(toPosition, noteHeaders.remove(fromPosition));
        noteHeaderIds.add(toPosition, noteHeaderIds.remove(fromPosition));
        return true;
    }

    @Override
    public int getItemCount() {
        // The count comes from noteHeaders, so noteHeaderIds must be at least as long.
        return noteHeaders.size();
    }


    public class NoteViewHolder extends DragSortAdapter.ViewHolder {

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
}
