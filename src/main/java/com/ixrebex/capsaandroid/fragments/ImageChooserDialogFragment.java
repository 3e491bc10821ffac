/*
 * A dialog that lists a note's attachments and turns a choice into a markdown image tag.
 * initialize stores the attachment names and base path in the arguments, and onCreateView rebuilds
 * them to host an AttachmentListFragment as a child. When an attachment is clicked, the dialog
 * posts an MdTagEvent on the app bus and dismisses itself.
 */
package com.ixrebex.capsaandroid.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.MdTagEvent;
import com.ixrebex.capsaandroid.lite.R;

import java.util.List;

public class ImageChooserDialogFragment extends DialogFragment implements AttachmentListFragment
        .AttachmentClickListener
{

    public static ImageChooserDialogFragment initialize(List<String> attachments, CapsaPath path)
    {
        // Converts the list into an array of the same size and delegates, so both overloads build
        // identical arguments.
        return initialize(attachments.toArray(new String[attachments.size()]), path);
    }

    public static ImageChooserDialogFragment initialize(String[] attachments, CapsaPath path)
    {
        ImageChooserDialogFragment fragment = new ImageChooserDialogFragment();

        Bundle args = new Bundle();
        args.putStringArray("attachments", attachments);
        // The path travels as a string and is rebuilt with the CapsaPath constructor in
        // onCreateView.
        args.putString("path", path.toString());
        fragment.setArguments(args);

        return fragment;
    }

    public ImageChooserDialogFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        // Relies on the arguments set by initialize; a fragment made with the bare constructor has
        // none.
        String[] attachments = getArguments().getStringArray("attachments");
        CapsaPath basePath = new CapsaPath(getArguments().getString("path"));
        // The attachment list is hosted as a child fragment inside the dialog's container layout.
        // After a recreation the child fragment manager has restored it already.
        AttachmentListFragment attachmentList = AttachmentListFragment.initialize(attachments, basePath);
        View v = inflater.inflate(R.layout.dialog_fragment_container, container, false);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, attachmentList).commit();
        }

        return v;
    }

    @Override
    public void onItemAttachmentClick(String attachmentName)
    {
        // Inserts a markdown image tag that references the chosen attachment
        AppCapsa.getInstance().getBus().post(new MdTagEvent("![image](", attachmentName, ")",
                true));

        // Dismissing right after posting limits each dialog to a single inserted tag.
        dismiss();
    }
}
