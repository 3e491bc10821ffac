/*
 * Holds one result row's ordered select properties. Each matching note is folded in through eval,
 * clone makes a fresh row when a new group appears, and returnResult concatenates each property's
 * output.
 */
package com.ixrebex.capsa.query;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.operator.SelectProperty;
import com.ixrebex.capsa.query.operator.SelectPropertyFunction;
import com.ixrebex.capsa.query.operator.SelectPropertyGroup;

import java.util.ArrayList;

public class SelectValueGroup{
    ArrayList<SelectProperty> selectProperties = new ArrayList<SelectProperty>() ;

    public void add(SelectProperty sp){
        selectProperties.add(sp) ;
    }
    public int size(){
        return selectProperties.size() ;
    }
    public SelectProperty get(int i){
        return selectProperties.get(i) ;
    }
    public void eval(CapsaNoteData cnh){
        for (int i = 0; i < selectProperties.size(); i++){
            SelectProperty sp = selectProperties.get(i) ;
            // Function properties fold the note into their aggregate, while group properties take
            // its value; other property kinds are skipped.
            if (sp instanceof SelectPropertyFunction){
                SelectPropertyFunction functionSelectProperty = (SelectPropertyFunction)sp ;
                functionSelectProperty.aggregateValue(cnh);
            }else if (sp instanceof SelectPropertyGroup){
                SelectPropertyGroup groupSelectProperty = (SelectPropertyGroup)sp ;
                groupSelectProperty.setValue(cnh);
            }
        }
    }
    @Override
    public SelectValueGroup clone(){
        SelectValueGroup newOne = new SelectValueGroup() ;
        for (int i = 0; i < this.size(); i++){
            newOne.add(this.get(i).clone()) ;
        }
        return newOne ;
    }

    /**
     * Results are joined with no separator, so any spacing must come from the properties
     * themselves.
     */
    public String returnResult(){
        StringBuilder sb = new StringBuilder() ;
        for (int i = 0; i < size(); i++){
            sb.append(selectProperties.get(i).returnResult()) ;
        }
        return sb.toString() ;
    }
}
