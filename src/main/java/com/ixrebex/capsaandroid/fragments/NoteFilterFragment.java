/*
 * Builds a side panel that lists saved filters and tags from a CapsaProperties, with a word search
 * box and Filter and Templates buttons. onCreateView inflates the layout, binds the views and adds
 * the two buttons. setContent must come later: it removes earlier rows tagged "filterItems", adds
 * fresh ones and gives the buttons their listeners. Choosing a filter or tag, or sending a search,
 * first hides the parent NoteCapsaContentFragment's toggleable frame and starts
 * FilteredListActivity or WordSearchActivity once it is hidden; with any other parent, those
 * actions do nothing.
 */
package com.ixrebex.capsaandroid.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.FilteredListActivity;
import com.ixrebex.capsaandroid.WizardFilterActivity;
import com.ixrebex.capsaandroid.WordSearchActivity;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.drawer.FilterCategory;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.views.FilterBottomButton;
import com.ixrebex.capsaandroid.views.FilterItem;
import com.ixrebex.capsaandroid.views.ToggleableFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteFilterFragment extends Fragment { //shows saved filters, tags and word search for the notes

    /**
     * Bound from the layout in onCreateView and set back to null in onDestroyView.
     */
    LinearLayout mContentLayout;
    EditText searchWords;
	ImageView sendSearchImageView;

    /**
     * Created and added in onCreateView; they get click listeners only when setContent runs.
     */
    private FilterBottomButton buttonFilter;
    private FilterBottomButton buttonTemplates;

    public static NoteFilterFragment newInstance() {
        return new NoteFilterFragment();
    }
	
	/**
	 * Rebuilds the panel for the given properties. Rows tagged "filterItems" are removed first, so
	 * a second call replaces the lists instead of appending to them. A null cProperties adds no
	 * rows and leaves the search box without a listener, but the two buttons still get theirs.
	 */
	public void setContent (final CapsaProperties cProperties) {

        clearDrawerFilters();
        // Returned ids follow the order of the requested attributes: icons[0] is the filter list
        // icon and icons[1] the label icon.
        int [] icons = Helper.getInstance ().getResIdFromAttr (getActivity(), new int [] {R.attr.ic_filter_list, R.attr.ic_label});
        fillFilters (cProperties, icons[0]);
        fillTags (cProperties, icons[1]);

        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the wizard filter activity to set the query

                Intent i = new Intent(getActivity(), WizardFilterActivity.class);

                //send available fields and functions for where statement
                i.putExtra ("availablevars", ((BaseCapsaActivity) getActivity()).getCapsaHolderController ().getAvailableCapsaVars ()); //put all available capsa vars for selection
                // The wizard receives both the capsa variables and the local variables it can
                // offer for the query.
                i.putExtra ("availablelocalvars", ((BaseCapsaActivity) getActivity()).getNoteHolderController().getAvailableLocalVars ());

				BaseCapsaActivity parentActivity = (BaseCapsaActivity) getActivity ();

                // The subpath here comes from the note holder controller, not from cProperties.
                i.putExtra("subpath",  parentActivity.getNoteHolderController ().getCapsaSubPath().toString ()); //send the subpath to the activity so it queries the proper folder
				
                //track
                AppCapsa.getInstance().getTracker().sendEvent("note list", "query search");

                startActivity(i);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        );

        buttonTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the child fragment manager, so the dialog is nested in this
                // fragment.
                CapsaTemplateListDialogFragment listFragment = CapsaTemplateListDialogFragment.newInstance ();
                listFragment.show(getChildFragmentManager (), "dialog");

            }
        });
	}


    /**
     * Runs after onCreateView, so the bound views exist. Sets the send button image from
     * resources[0], the search icon attribute.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		searchWords.clearFocus ();

        int [] resources = Helper.getInstance ().getResIdFromAttr (getActivity(), new int [] {R.attr.ic_search, R.attr.ic_send});

		Helper.getInstance ().setSvgToImageView (getActivity(), sendSearchImageView, resources[0], R.dimen.button_icon_size, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent and then bound, so the fields above are set before the
        // buttons are added.
        View view = inflater.inflate(R.layout.fragment_note_filter, null);

        ButterKnife.inject(this, view);

        LinearLayout buttonLayout = (LinearLayout) ButterKnife.findById (view, R.id.buttonLayout);

        //add the buttons
        int [] resources = Helper.getInstance ().getResIdFromAttr (getActivity(), new int [] {R.attr.ic_filter_list, R.attr.ic_my_notes});


        //now make the buttons
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams (0, getResources ().getDimensionPixelSize (R.dimen.button_height));
        // Zero width plus weight 1 on both buttons splits the row evenly, so a 720 px row gives
        // each button 360 px. Both buttons share this one params object.
        buttonParams.weight = 1;

        buttonFilter = new FilterBottomButton (getActivity(), resources[0], R.string.item_filter);

        buttonFilter.setLayoutParams(buttonParams);

        buttonLayout.addView (buttonFilter);

        buttonTemplates = new FilterBottomButton(getActivity(), resources[1], R.string.templates);

        buttonTemplates.setLayoutParams(buttonParams);

        buttonLayout.addView (buttonTemplates);

        return view;
    }

    /**
     * Returns the frame only when the parent is a NoteCapsaContentFragment; callers treat null as
     * nothing to do.
     */
    private ToggleableFrameLayout getParentFrame () {
        Fragment f = getParentFragment ();
        if (f != null && f instanceof NoteCapsaContentFragment) {
            return ((NoteCapsaContentFragment) f).getToggleableFrame();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * findViewWithTag returns one match at a time, so the loop keeps removing matches until none
     * remain. Each match is removed from its own parent, which may be nested below mContentLayout.
     */
    private void clearDrawerFilters() {
        View viewToRemove = mContentLayout.findViewWithTag("filterItems");
        while (viewToRemove != null) {
            ((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
            viewToRemove = mContentLayout.findViewWithTag("filterItems");
        }

    }

    /**
     * Adds a saved-filters header, a rule and one row per view name. It also wires the search box
     * and send icon, so search works only after a call with non-null properties.
     */
    private void fillFilters(final CapsaProperties cProperties, int filterResIcon) {
        if (cProperties != null) {

            FilterCategory filtersCategory = new FilterCategory(getActivity(), filterResIcon, getResources().getString(R.string.saved_filters));
            filtersCategory.setTag("filterItems");

            mContentLayout.addView(filtersCategory);

            Helper.getInstance().addHorizontalRule(getActivity(), mContentLayout);

            ArrayList<String> viewList = cProperties.getViewList();

            // An empty list gives one italic placeholder row with no click listener.
            if (viewList.size() > 0) {
                for (int i = 0; i < viewList.size(); i++) {
                    // Final so the click listener captures this row's name.
                    final String viewName = viewList.get(i);

                    FilterItem diQuickFilter = new FilterItem(getActivity(), viewName);
                    diQuickFilter.setTag("filterItems");

                    diQuickFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //hide the drawer, then when hidden, open the filter
                            final ToggleableFrameLayout parentFrame = getParentFrame();
                            if (parentFrame != null) {
                                parentFrame.hide (new Runnable () {
                                    @Override
                                    public void run () {
                                        openFilterView(viewName, cProperties);

                                    }
                                });
                            }
                        }
                    });

                    mContentLayout.addView(diQuickFilter);
                }
            } else {
                FilterItem diQuickFilter = new FilterItem(getActivity(), getResources ().getString (R.string.no_saved_filters));
                diQuickFilter.setTag("filterItems");
                diQuickFilter.setTypeface(null, Typeface.ITALIC);
                mContentLayout.addView(diQuickFilter);
            }

            searchWords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Reacts to the keyboard's send action, or to an unspecified action whose key
                    // event is a press, so a key release does not search again. Returning true
                    // marks the action as handled.
                    if (actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        submitSearch (cProperties.getSubPath());
                        handled = true;
                    }
                    return handled;
                }
            });
			
			sendSearchImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					submitSearch (cProperties.getSubPath());
				}
			});
        }
    }
	
	/**
	 * Does nothing when the text is empty or no parent frame is found. The text is read again when
	 * the hide finishes, so it includes anything typed in the meantime.
	 */
	private void submitSearch (final CapsaPath capsaPath) {
		if (searchWords != null && ! TextUtils.isEmpty (searchWords.getText())) {
			//close the parent
			final ToggleableFrameLayout parentFrame = getParentFrame ();
            if (parentFrame != null) {
                parentFrame.hide (new Runnable () {
					@Override
					public void run () {
						Intent i = new Intent (getActivity(), WordSearchActivity.class);
						i.putExtra ("words", getWords (searchWords.getText().toString()));
						i.putExtra ("currentsubpath", capsaPath.toString());

						startActivity (i);
						// Cleared after startActivity because the words are already copied into
						// the intent.
						searchWords.setText (""); //clear the text
						searchWords.clearFocus ();

						//track
						AppCapsa.getInstance ().getTracker ().sendEvent ("note list", "word search");
					}
				});	
			}
		}
	}
	
    /**
     * Splits the text into search words. A quoted run from one quote to the next counts as one
     * word, with backslash pairs kept together; otherwise a word is a run of characters other than
     * period, comma and whitespace. For example, foo, "bar baz" qux. gives foo, bar baz and qux,
     * and empty text gives an empty array.
     */
    private String[] getWords (String text) {
		//get the words separated by space and separate by quoutes to match
		Pattern pattern;
		Matcher matcher;

		String WORD_PATTERN = "(?:[\"'](?:\\\\?+.)*?[\"']|[^\\.,\\s\\t\\n\\r]+)";
		pattern = Pattern.compile(WORD_PATTERN);
		matcher = pattern.matcher(text);
		
		List<String> words = new ArrayList<String> ();
		
		while (matcher.find()) {
			String word = matcher.group();
			
			// Strips the outer quotes only when both ends use the same quote kind and something
			// lies between them: "" stays as it is, and "a" becomes a.
			if (word.length() > 2 && ((word.startsWith ("\"") && word.endsWith ("\"")) || (word.startsWith ("'") && word.endsWith ("'")))) { //we need to strip them since they are just for search
				word = word.substring (1, word.length() - 1);
			}
			
			words.add(word);
		}

		return words.toArray (new String[words.size()]);
    }

    /**
     * Works like fillFilters but for tags, and skips blank names. If every tag is blank, no row
     * appears at all, because the placeholder is used only for an empty list.
     */
    private void fillTags(final CapsaProperties cProperties, int tagsResIcon) {
        if (cProperties != null) {

            FilterCategory tagsCategory = new FilterCategory(getActivity(), tagsResIcon, getResources().getString(R.string.tags));
            tagsCategory.setTag("filterItems");

            mContentLayout.addView(tagsCategory);

            Helper.getInstance().addHorizontalRule(getActivity(), mContentLayout);

            ArrayList<String> tagsList = cProperties.getTagsList();

            if (tagsList.size() > 0) {
                for (int i = 0; i < tagsList.size(); i++) {
                    final String tagName = tagsList.get(i);
                    if (!tagName.trim().equals("")) {
                        FilterItem diQuickFilter = new FilterItem(getActivity(), tagName);
                        diQuickFilter.setTag("filterItems");
                        diQuickFilter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final ToggleableFrameLayout parentFrame = getParentFrame();
								if (parentFrame != null) {
									parentFrame.hide(new Runnable() {
										@Override
										public void run() {
											openTagView(tagName, cProperties);
										}
									});
								}
                            }
                        });

                        mContentLayout.addView(diQuickFilter);
                    }
                }
            } else {
                FilterItem diQuickFilter = new FilterItem(getActivity(), getResources ().getString (R.string.no_tags));
                diQuickFilter.setTag("filterItems");
                diQuickFilter.setTypeface(null, Typeface.ITALIC);
                mContentLayout.addView(diQuickFilter);
            }
        }
    }

    /**
     * Looks up the saved JSON query by name and sends it with the saved-filter action, the subpath
     * and the name.
     */
    private void openFilterView(String viewName, CapsaProperties cProperties) {
        Intent i = new Intent(FilteredListActivity.ACTION_SAVED_FILTER, null, getActivity(), FilteredListActivity.class);
        String jsonQuery = cProperties.getView(viewName);
        i.putExtra ("query", jsonQuery); //we need to sent the query as a parameter, since we are getting it from our properties
        i.putExtra("subpath", cProperties.getSubPath().toString());
        i.putExtra ("filtername", viewName);

        getActivity().startActivity(i);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        AppCapsa.getInstance().getTracker().sendEvent("note list", "saved query search");

    }

    private void openTagView(String tagName, CapsaProperties cProperties) {
        Intent i = new Intent(FilteredListActivity.ACTION_STATIC_FILTER, null, getActivity(), FilteredListActivity.class);

        // Builds a static query from the tag: for example, tag work gives SELECT FILENAME WHERE
        // TAG == "work". It is sent with the static-filter action instead of the saved one.
        String query = "SELECT FILENAME WHERE TAG == \"" + tagName + "\"";
        i.putExtra ("query", query); //the query is built here from the tag name
        i.putExtra("subpath", cProperties.getSubPath().toString());
        i.putExtra ("filtername", tagName);

        getActivity().startActivity(i);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        AppCapsa.getInstance().getTracker().sendEvent("note list", "tag search");
    }


}
