/*
 * Carries a list of CapsaNoteData search results together with a finished flag.
 */
package com.ixrebex.capsaandroid.events;

import com.ixrebex.capsa.CapsaNoteData;

import java.util.List;

public class SearchResultEvent {
    private List<CapsaNoteData> results;
    private boolean finished;

    public SearchResultEvent(List<CapsaNoteData> results, boolean finished) {
        this.results = results;
        this.finished = finished;
    }

    /**
     * This constructor leaves finished at the Java default of false.
     */
    public SearchResultEvent(List<CapsaNoteData> results) {
        this.results = results;
    }

    public List<CapsaNoteData> getCapsaNoteData() {
        return results;
    }

}
