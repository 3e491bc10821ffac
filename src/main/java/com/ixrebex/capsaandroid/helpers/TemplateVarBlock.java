/*
 * Base type for one template-variable input row. generate picks the Text, Number or Date subclass
 * from the variable type, then stores the row's position. mainView holds the inflated row for the
 * caller to add to its layout. getValue and setValue read and write the row's text.
 */
package com.ixrebex.capsaandroid.helpers;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ixrebex.capsa.template.TEMPLATEVARTYPE;

abstract public class TemplateVarBlock {
    public View mainView;
    protected int pos;

    public static TemplateVarBlock generate(Fragment templateFragment, String varName, TEMPLATEVARTYPE varType, int pos) {

        TemplateVarBlock block = null;
        // For a type with no matching case, block stays null and null is returned.
        switch (varType) {
            case TEXT:
                block = TemplateVarTextBlock.create(templateFragment, varName);
                block.setPos(pos);
                break;
            case NUMBER:
                block = TemplateVarNumberBlock.create(templateFragment, varName);
                block.setPos(pos);
                break;
            case DATE:
                block = TemplateVarDateBlock.create(templateFragment, varName);
                block.setPos(pos);
                break;
        }

        return block;
    }

    private void setPos(int pos) {
        this.pos = pos;
    }

    abstract public String getValue();

    abstract public void setValue(String value);
}
