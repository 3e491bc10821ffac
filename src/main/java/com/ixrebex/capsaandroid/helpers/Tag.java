package com.ixrebex.capsaandroid.helpers;

import com.ixrebex.capsa.CapsaNoteData;

/**
 * A tag typed by the user, in the form notes store it. getName gives the same text that
 * CapsaNoteData.addTag stores, so a token built from it can later be removed with removeTag,
 * which matches exactly. For example, " to do " becomes "to_do".
 */
public class Tag {

    private final String name;

    public Tag(String typedName) {
        // A null name throws, as in CapsaNoteData.sanitizeTag.
        name = CapsaNoteData.sanitizeTag(typedName);
    }

    public String getName() {
        return name;
    }
}
