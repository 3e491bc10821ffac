/*
 * Abstract base for the rows on the query wizard's value page. The constructor stores the owning
 * fragment and the variable list, inflates the layout that the subclass names through
 * getMainViewId, and gives the row a close icon. Tapping that icon calls remove, which asks the
 * fragment to drop this block.
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixrebex.capsaandroid.fragments.WizardQueryValuePageFragment;
import com.ixrebex.capsaandroid.interfaces.QueryConstructorSection;
import com.ixrebex.capsaandroid.lite.R;

public abstract class WizardQueryValueBlock implements QueryConstructorSection {
    private WizardQueryValuePageFragment mCallback;
    public View mainView;
    protected String[] availableVars;

    protected WizardQueryValueBlock(Context context, String[] vars, WizardQueryValuePageFragment holder){
        mCallback = holder;
        availableVars = vars;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getMainViewId runs here, before any subclass constructor body, so overrides must return
        // a fixed id and not read subclass fields.
        mainView = mInflater.inflate(getMainViewId(), null);
        ImageView iconClose = (ImageView) mainView.findViewById(R.id.iconic_close);

        // The remove icon is resolved from a theme attribute and then drawn as an SVG at the
        // button icon size.
        int iconRes = Helper.getInstance().getResIdFromAttr(context, R.attr.ic_remove);
        Helper.getInstance().setSvgToImageView(context, iconClose, iconRes, R.dimen.button_icon_size, true);

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    };

    protected void remove()
    {
        // Passes this block itself so the fragment can find and discard it.
        mCallback.removeValue(this);
    }

    protected abstract int getMainViewId();
}
