package com.ixrebex.capsa.query.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query result, one text a group, in order.
 */
public class QueryResult {

    private final List<String> results = new ArrayList<>();

    public void addResult(String result) {
        results.add(result);
    }

    public String getResult(int index) {
        return results.get(index);
    }

    public int size() {
        return results.size();
    }
}
