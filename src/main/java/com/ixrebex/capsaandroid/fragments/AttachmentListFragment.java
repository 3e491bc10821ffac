/*
 * Shows a grid of attachment names with thumbnails and passes taps on to an enclosing listener.
 * initialize packs the names and the base path into arguments, onCreateView builds the list and a
 * LazyAdapter from them, and refresh later swaps in new names. The fragment's list and the
 * adapter's copy are separate, so refresh updates both to keep each tap matched to its cell.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.components.CapsaModelLoader;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttachmentListFragment extends Fragment {
    private List<String> attachments;
    private LazyAdapter adapter;
    private GridView attachmentList;

    /**
     * The path is stored as its string form and rebuilt into a CapsaPath in onCreateView.
     */
    public static AttachmentListFragment initialize(String[] attachments, CapsaPath path) {
        AttachmentListFragment fragment = new AttachmentListFragment();
        Bundle args = new Bundle();
        args.putStringArray("attachments", attachments);
        args.putString("path", path.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called after onCreateView has built the adapter, because adapter is null before
     * that.
     */
    public void refresh(List<String> newAttachments) {
        attachments = newAttachments;
        adapter.refresh(newAttachments);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_attachment_list, null);
        // Copied into an ArrayList so that the fragment's list stays separate from the adapter's
        // own copy made below; the click handler reads this list by grid position.
        attachments = new ArrayList<String>();
        attachments.addAll(Arrays.asList(getArguments().getStringArray("attachments")));
        CapsaPath basePath = new CapsaPath(getArguments().getString("path"));
        attachmentList = (GridView) mainView.findViewById(R.id.attachment_grid);
        adapter = new LazyAdapter(getActivity(), basePath, attachments);
        attachmentList.setAdapter(adapter);
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // The listener is looked up on each click instead of being cached, so it follows
                // the current parent fragment or activity.
                AttachmentClickListener listener = getListener();
                if (listener != null) {
                    listener.onItemAttachmentClick(attachments.get(position));
                }

            }
        });
        return mainView;
    }

    private AttachmentClickListener getListener() {
        AttachmentClickListener listener;
        // The parent fragment wins over the activity when both implement the interface, and when
        // neither does the click is ignored.
        if (AttachmentClickListener.class.isInstance(getParentFragment())) {
            listener = (AttachmentClickListener) getParentFragment();
        } else {
            if (AttachmentClickListener.class.isInstance(getActivity())) {
                listener = (AttachmentClickListener) getActivity();
            } else {
                listener = null;
            }
        }
        return listener;
    }

    private class LazyAdapter extends BaseAdapter {
        private Context activity;
        private ArrayList<String> data;
        private CapsaPath basePath;
        private LayoutInflater inflater = null;

        public LazyAdapter(Context context, CapsaPath path, List<String> items) {
            activity = context;
            // Because this is a copy, later changes to the caller's list do not show here until
            // refresh is called.
            data = new ArrayList<String>(items);
            basePath = path;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.item_image_attached, null);
            }
            TextView text = (TextView) vi.findViewById(R.id.text_desc);
            ImageView image = (ImageView) vi.findViewById(R.id.image_thumb);
            String fileName;
            // Keeps only the part after the last slash, e.g. "img/a.png" becomes "a.png", and that
            // bare name is then joined to basePath to load the thumbnail.
            if (data.get(position).contains("/")) {
                fileName = data.get(position).substring(data.get(position).lastIndexOf("/") + 1);
            } else {
                fileName = data.get(position);
            }
            text.setText(fileName);
            Glide.with(getActivity()).using(new CapsaModelLoader()).load(new CapsaPath(basePath, fileName)).into(image);
            return vi;
        }

        public void refresh(List<String> newItems) {
            // Clears and refills in place, and the caller must then call notifyDataSetChanged.
            data.clear();
            data.addAll(newItems);
        }
    }

    /**
     * Implemented by the parent fragment or the hosting activity to receive the tapped attachment
     * string exactly as stored in the list.
     */
    public interface AttachmentClickListener {
        void onItemAttachmentClick(String path);
    }
}
