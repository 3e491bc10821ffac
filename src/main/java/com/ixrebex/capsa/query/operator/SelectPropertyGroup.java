/*
 * Holds the grouping key for one note: setValue works out the text of the argument against the
 * given note, returnResult hands back the text last set, and reset clears it to empty.
 * getGroupName returns the argument text itself, not the value found in the note.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyGroup extends SelectProperty {
    String groupValue;

    /**
     * @param value -
     *            value of the field
     */
    public SelectPropertyGroup(QueryArgumentBase value) {
        super(GROUPOPERATOR.ADDTOSET, value);
    }

    /**
     * Create a group property with an empty argument
     */
    public SelectPropertyGroup() {
        super(GROUPOPERATOR.ADDTOSET, new QueryArgumentBase(""));
    }

    @Override
    public void reset() {
        groupValue = "";
    }

    /**
     * @return the content of the argument
     */
    public String getGroupName() {
        return this.argument.getContent();
    }

    public void setValue(CapsaNoteData capsaNoteHeader) {
        // An empty argument, as made by the no-argument constructor, groups every note under an
        // empty value.
        if (this.argument.getContent().equals("")) {
            this.groupValue = "";
        } else {
            CapsaVariable cv = null;
            switch (this.argument.getType()) {
            case CAPSA_VARIABLE:
                cv = capsaNoteHeader.getNoteVars().get(this.argument.getContent());
                break;
            // Only FILENAME is read from the note here; any other note property falls through to
            // the default case and is taken as literal text.
            case NOTE_PROPERTY:
                if (this.argument.getContent().equalsIgnoreCase("FILENAME")) {
                    cv = CapsaVariableValue.create(capsaNoteHeader.getNoteFileName());
                    break;
                }
            default:
                cv = CapsaVariableValue.create(this.argument.getContent());
                break;
            }
            // When no CapsaVariable was found for the argument, the key becomes the text "null".
            if (cv == null) {
                this.groupValue = "null";
            } else {
                this.groupValue = cv.getValueText();
            }
        }
    }

    @Override
    public String returnResult() {
        return this.groupValue;
    }
}
