/*
 * Base for one condition row in the query wizard. The constructor inflates the layout chosen by
 * the subclass's getMainViewId. It wires the close icon so the owning fragment removes this row,
 * and sets the boolean-operator label shown before the condition. Subclasses build the query text
 * for the row through QueryConstructorSection.
 */
package com.ixrebex.capsaandroid.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrebex.capsa.query.match.BOOLEANOPERATOR;
import com.ixrebex.capsaandroid.fragments.WizardQueryConditionPageFragment;
import com.ixrebex.capsaandroid.interfaces.QueryConstructorSection;
import com.ixrebex.capsaandroid.lite.R;

public abstract class WizardQueryConditionBlock implements QueryConstructorSection {
    public View mainView;
    protected WizardQueryConditionPageFragment mCallback;
    /**
     * Variable names offered by subclasses in insert dialogs.
     */
    protected String[] availableVars;

    protected WizardQueryConditionBlock(WizardQueryConditionPageFragment fragment, String[] vars, BOOLEANOPERATOR booleanOperator) {
        this.mCallback = fragment;
        this.availableVars = vars;

        LayoutInflater mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // getMainViewId is called here, before the subclass constructor body runs, so an override
        // must not depend on subclass fields.
        mainView = mInflater.inflate(getMainViewId(), null);


        ImageView iconClose = (ImageView) mainView.findViewById(R.id.iconic_close);
        int iconRes = Helper.getInstance().getResIdFromAttr(fragment.getActivity(), R.attr.ic_remove);
        Helper.getInstance().setSvgToImageView(fragment.getActivity(), iconClose, iconRes, R.dimen.button_icon_size, true);

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });

        // A null operator hides the label; subclasses check its visibility to decide whether to
        // write an operator into the query.
        setBooleanOperator(booleanOperator);
    }

    public void setBooleanOperator(BOOLEANOPERATOR operator) {
        TextView booleanLink = (TextView) this.mainView.findViewById(R.id.textViewBoolean);

        // Once hidden, the label stays GONE: a later non-null call sets its text but does not make
        // it visible again.
        if (operator == null) {
            booleanLink.setVisibility(View.GONE);
        } else {
            booleanLink.setText(operator.toString());
        }
    }

    /**
     * The fragment handles removal; this block only passes itself as the key.
     */
    protected void remove() {
        mCallback.removeCondition(this);
    }

    abstract protected int getMainViewId();

    abstract public void setValue(String value);
}
