package com.ixrebex.capsaandroid.events;

import com.ixrebex.capsa.CapsaNoteData;

import java.util.List;

public class SearchResultEvent {
    private List<CapsaNoteData> cnd;
    private boolean finished;

    public SearchResultEvent(List<CapsaNoteData> cnd, boolean finished) {
        this.cnd = cnd;
        this.finished = finished;
    }

    /**
     * Leaves finished at its default of false.
     */
    public SearchResultEvent(List<CapsaNoteData> cnd) {
        this.cnd = cnd;
    }

    public List<CapsaNoteData> getCapsaNoteData() {
        return cnd;
    }

}
