/*
 * Holds the current capsa properties and the list of note headers, and announces each change as a
 * sticky bus event. The events carry no data, so subscribers, including those that register after
 * the post, read the values back through this controller. Template edits change the held
 * properties and then write the whole properties file through CapsaManager, so setCapsaProperties
 * must be called before addTemplate or deleteTemplate.
 */
package com.ixrebex.capsaandroid.controllers;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.template.CapsaTemplate;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.CapsaHolderControllerListEvent;
import com.ixrebex.capsaandroid.events.CapsaHolderControllerPropsEvent;

import java.util.List;
import java.util.TreeSet;

public class CapsaHolderController {

    private CapsaProperties cProperties;
    private List<CapsaNoteData> noteHeaders;

    public void setCapsaProperties(CapsaProperties props) {
        cProperties = props;
        // Sticky posting keeps the latest event on the bus, so a subscriber that registers later
        // still receives it until removeStickies clears it.
        AppCapsa.getInstance().getBus().postSticky(new CapsaHolderControllerPropsEvent());
    }

    public void setCapsaHeaders(List<CapsaNoteData> headers) {
        noteHeaders = headers;
        AppCapsa.getInstance().getBus().postSticky(new CapsaHolderControllerListEvent());
    }

    public void removeStickies()
    {
        AppCapsa.getInstance().getBus().removeStickyEvent(CapsaHolderControllerPropsEvent.class);
        AppCapsa.getInstance().getBus().removeStickyEvent(CapsaHolderControllerListEvent.class);
    }

    public CapsaProperties getCapsaProperties() {
        return cProperties;
    }

    public void addTemplate(CapsaTemplate capsaTemplate) {
        cProperties.addTemplate(capsaTemplate.getName(),capsaTemplate);
        CapsaManager.getInstance().saveCapsaPropertiesFile(cProperties);
    }

    public boolean deleteTemplate(String templateName) {
        boolean result = cProperties.deleteTemplate(templateName);

        // The file is rewritten only when a template was actually removed.
        if(result)
            CapsaManager.getInstance().saveCapsaPropertiesFile(cProperties);

        return result;
    }


    /**
     * Returns the sorted, duplicate-free names of variables across all held headers, or an empty
     * array before any headers are set. For example, headers with vars {b, a} and {a, c} give [a,
     * b, c].
     */
    public String[] getAvailableCapsaVars() {

        if(noteHeaders == null)
            return new String[0];

        // TODO : Look into better data structure for vars.
        TreeSet<String> vars = new TreeSet<>();

        for(int i = 0; i < noteHeaders.size(); i++) {
            CapsaNoteData header = noteHeaders.get(i);
            vars.addAll(header.getNoteVars().keySet());                  // Adds only unique items
        }
        return vars.toArray(new String[vars.size()]);

    }
}
