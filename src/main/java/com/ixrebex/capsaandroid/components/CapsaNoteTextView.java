package com.ixrebex.capsaandroid.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class CapsaNoteTextView extends TextView {

    /**
     * -1 means no height is cached yet; getCalcHeight fills it on the first read.
     */
    private int calcHeight = -1;

    public int getCalcHeight() {
        // The first read caches whatever getHeight returns at that moment, and later reads return
        // that value until setCalcHeight replaces it.
        if(calcHeight == -1) {
            calcHeight = getHeight();
        }
        return calcHeight;
    }

    public void setCalcHeight(int h) {
        calcHeight = h;
        setHeight(h);            // Set up the view with parsed height instead
    }

    private class DefensiveURLSpan extends URLSpan {

        public DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
            // resolveActivity returns null when no installed app handles the URL as written, e.g.
            // text with no scheme, so the else branch retries with a prefix.
            if(getContext().getPackageManager().resolveActivity(viewIntent, 0) != null){
                super.onClick(widget);

            }
            else{
                Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getURL()));
                try {
                    getContext().startActivity(httpIntent);
                } catch (ActivityNotFoundException e) {
                    // Reached only when the prefixed URL has no handler either.
                    Helper.getInstance().showErrorToast(getContext(), R.string.url_error);
                }
            }
        }
    }

    public void setTextView(CharSequence content) {
        SpannableStringBuilder current = new SpannableStringBuilder(content);
        URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);

        for(URLSpan span : spans) {
            int start = current.getSpanStart(span);
            int end = current.getSpanEnd(span);
            // The old span is removed before the new one is set at the same start and end, so each
            // link range ends up with exactly one span.
            current.removeSpan(span);
            current.setSpan(new DefensiveURLSpan(span.getURL()), start, end, 0);
        }

        setText(current);
    }

    public CapsaNoteTextView(Context context)
    {
      super(context);
    }

    public CapsaNoteTextView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }
}
