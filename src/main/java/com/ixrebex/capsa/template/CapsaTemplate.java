/*
 * Holds a named note template whose content carries numbered placeholders like $1, plus a map from
 * placeholder number to its declared variable. cleanTemplate renumbers the placeholders in raw
 * text so they run 1, 2, 3…, and createNote fills them from an array of values. Each value is
 * checked by validateValue against the variable type stored under the same number, and a
 * placeholder is left empty when its value is missing or fails that check. A backslash before $
 * keeps it from being treated as a placeholder, and createNote turns \$ back into a plain $.
 */
package com.ixrebex.capsa.template;

import com.ixrebex.capsa.utils.ISO8601DateParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CapsaTemplate {
    private String name;
    private String content;
    private Map<String, CapsaTemplateVar> vars;


    public CapsaTemplate(){
        this.name = "";
        this.content = "";
        this.vars = new HashMap<String, CapsaTemplateVar>();
    }
    public CapsaTemplate(String name) {
        this.name = name;
        this.content = "";
        this.vars = new HashMap<String, CapsaTemplateVar>();
    }

    public String getName(){
        return name;
    }

    public String getContent(){
        return content;
    }

    public void setContent(String content){
        this.content = content;
    }

    public Map<String, CapsaTemplateVar> getVars(){
        return this.vars;
    }

    /**
     * The key is the placeholder number as text, for example "2" for $2, since validateValue looks
     * variables up by that string.
     */
    public void addVar(String varNumber, CapsaTemplateVar capsaTemplateVar){
        vars.put(varNumber, capsaTemplateVar);
    }

    /**
     * Finds every unescaped $N in the builder, keeps the distinct numbers in ascending order, and
     * renumbers them from 1, editing the builder in place and returning "1".."k". For "$5 then $2
     * then $5" the sorted set is {2, 5}. $2 becomes $1 and $5 becomes $2, giving "$2 then $1 then
     * $2" and the list ["1", "2"].
     */
    public static ArrayList<String> cleanTemplate(StringBuilder template){
        TreeSet<Integer> varSet = new TreeSet<Integer>();

        String pattern = "(?<!\\\\)\\$(\\d+)";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(template);


        while( matcher.find() ){
            try{
                // Digit runs too large for an int throw here and are skipped, so they keep their
                // text and are not renumbered.
                int groupNumber = Integer.valueOf(matcher.group(1));

                if(groupNumber >= 0){
                    varSet.add(groupNumber);
                }
            }
            catch(NumberFormatException e){
                continue;
            }
        }

        ArrayList<String> vars = new ArrayList<String>();

        String replacedTemplate = template.toString();

        int groupNumber = 1;
        String patternToReplace;
        for (Integer num : varSet) {
            String group = String.valueOf(groupNumber);

            // Only match the whole number, so that $3 does not also hit $30
            patternToReplace = "(?<!\\\\)\\$"+num+"(?!\\d)";

            // In the replacement string "\$" stands for a literal dollar sign rather than a group
            // reference.
            replacedTemplate = replacedTemplate.replaceAll(patternToReplace, "\\$" + group);

            vars.add(group);

            groupNumber++;
        }

        template.replace(0, template.length(), replacedTemplate);

        return vars;
    }

    /**
     * Replaces each unescaped $N with vars[N-1] when that value passes validateValue, and with
     * nothing otherwise. If $1 is a NUMBER variable, "Total $1" with ["12.5"] gives "Total 12.5",
     * but with ["abc"] it gives "Total ".
     */
    public String createNote(String[] vars){

        String pattern = "(?<!\\\\)\\$(\\d+)";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(content);

        StringBuffer sb = new StringBuffer(content.length());
        while( matcher.find() ){

            boolean replaced = false;

            try{
                int groupNumber = Integer.valueOf(matcher.group(1))-1;

                if((vars.length > groupNumber) && (groupNumber >= 0)){
                    String replacement = vars[groupNumber];
                    if(validateValue(matcher.group(1), replacement)){
                        // quoteReplacement keeps any $ or \ in the user's value literal instead of
                        // being read as group syntax.
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                        replaced = true;
                    }
                }
            }
            catch(NumberFormatException e){
                //That would mean that the group number was a big number
                //No need for concern here
            }

            if(!replaced){
                //Replace with empty string
                matcher.appendReplacement(sb,Matcher.quoteReplacement(""));
            }
        }
        matcher.appendTail(sb);

        // Done after all substitution, so only escaped dollars from the template turn into plain
        // $.
        return sb.toString().replace("\\$", "$");
    }

    /**
     * Returns false when no variable is registered under the placeholder number, which makes
     * createNote blank that placeholder. TEXT accepts anything. DATE defers to the ISO 8601 check.
     * NUMBER needs an optional sign and at least one digit after any dot, so "5", "-.5" and "3.14"
     * pass but "5." does not.
     */
    public boolean validateValue(String groupName, String content){
        boolean valid = false;

        CapsaTemplateVar templateVar = vars.get(groupName);

        if(templateVar != null){
            TEMPLATEVARTYPE type = templateVar.getType();

            switch(type){
                case TEXT:
                    valid = true;
                    break;
                case DATE:
                    valid = ISO8601DateParser.isDate(content);
                    break;
                case NUMBER:
                    valid = content.matches("[-+]?[0-9]*\\.?[0-9]+");
                    break;
            }
        }

        return valid;
    }
}
