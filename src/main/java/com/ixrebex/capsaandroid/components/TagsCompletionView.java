/*
 * Edits tags as tokens: typed text becomes a tag name through Tag, and each token is drawn from
 * the tag_token layout with that name. Token objects are plain Strings, so getViewForObject casts
 * back to String what defaultObject produced. performCompletion turns the typed text into a token
 * only when something other than spaces was entered.
 */
package com.ixrebex.capsaandroid.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.Tag;
import com.ixrebex.capsaandroid.lite.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * The text view for completing tags
 */
public class TagsCompletionView extends TokenCompleteTextView {

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Object object) {
        String tagName = (String)object;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters; with attachToRoot false the inflated
        // token is returned unattached.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tag_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(tagName);

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        // The token is the tag's name string rather than the Tag object, which matches the cast in
        // getViewForObject.
        return new Tag(completionText).getName();
    }

    @Override
    public void performCompletion() {

        // The length is checked after trimming, so text of only spaces makes no empty tag.
        if(currentCompletionText().trim().length() > 0) {
            String currentCompletionText = currentCompletionText().trim();

            Object bestGuess = defaultObject(currentCompletionText);
            // convertSelectionToString turns the new token object into the text that replaces what
            // was typed.
            replaceText(convertSelectionToString(bestGuess));
        }
    }
}
