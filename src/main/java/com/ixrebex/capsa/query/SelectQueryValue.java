package com.ixrebex.capsa.query;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaNoteHeaderIteratorCallback;
import com.ixrebex.capsa.query.operator.SelectProperty;
import com.ixrebex.capsa.query.operator.SelectPropertyGroup;
import com.ixrebex.capsa.query.result.QueryValueResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Used for select type queries.  A general query object which collects and
 * merges notes together into a selection group based on the 
 * key values that are being grouped upon. Only keys with a grouping function
 * (eg. group(value) ) in the select query are going to be part of the row grouping.  
 *
 */
public class SelectQueryValue extends SelectQuery{
    /**
     * Holds every selected property in order and acts as the template cloned for each new row.
     */
    private SelectValueGroup selectProperties = new SelectValueGroup() ;
    private ArrayList<SelectPropertyGroup> grouping = new ArrayList<SelectPropertyGroup>() ;//the properties the rows are grouped by
    
    

    public SelectQueryValue(){
        super("", " ", "") ;
    }
    
    /**
     * Group properties go into both lists: they appear in the output and also form the row key.
     */
    public void addProperty(SelectProperty sp){
        selectProperties.add(sp) ;
        if (sp instanceof SelectPropertyGroup){
            grouping.add((SelectPropertyGroup)sp) ;
        }
    }
    
    @Override
    public QueryValueResult getResult(CapsaNoteData capsaNoteHeader){
        long startTime = System.nanoTime() ;
        // The same property objects are reused across calls to getResult, so every one is reset
        // before each run.
        for (int i = 0; i < selectProperties.size(); i++){
            //perform a reset on all select properties
            selectProperties.get(i).reset() ;
        }
        // The blank group stays in the list, so later calls find it and do not add another.
        if (grouping.size() == 0){
        	grouping.add(new SelectPropertyGroup()) ;//using the blank grouping list as a flag to only create 1 group to hold all of the query results
        }
        // Each distinct combination of grouping values maps to its own aggregated row.
        final HashMap<QueryValueGroup, SelectValueGroup> groups = new HashMap<QueryValueGroup, SelectValueGroup>() ;
        CapsaManager capsa = CapsaManager.getInstance();
        capsa.getNotesHeaders(capsaNoteHeader.getCapsaSubPath(),
        		      new CapsaNoteHeaderIteratorCallback(){

                		          @Override
                		          public boolean onCapsaNoteHeader(
                		                  CapsaNoteData cnh) {
                		              // With a null match no note is counted, and the result is
                		              // empty.
                		              if (match != null){
                                            if (match.eval(cnh)){//check to see if the current note matches the query
                                                //there are 2 options:
                                                //  1) Find the corresponding group entry and then merge the note into it
                                                //  2) If no entry, then we need add the grouping needed
                                                QueryValueGroup valueGroup = new QueryValueGroup() ;
                                                // The shared grouping objects are overwritten for
                                                // every note; only the strings copied into
                                                // valueGroup are kept.
                                                for (int i = 0; i < grouping.size(); i++){
                                                    SelectPropertyGroup spg = grouping.get(i) ;
                                                    spg.setValue(cnh);
                                                    valueGroup.addGroupValuePair(spg.getGroupName(), spg.returnResult()) ;
                                                }
                                                // Notes with equal grouping values fold into one
                                                // row. The first such note creates the row from a
                                                // clone of the template, so rows do not share
                                                // aggregation state.
                                                if (groups.containsKey(valueGroup)){
                                                    SelectValueGroup spg = groups.get(valueGroup) ;
                                                    spg.eval(cnh) ;
                                                }else{
                                                    //we need create a duplicate of the current selectproperty group
                                                    SelectValueGroup spg = selectProperties.clone() ;
                                                    spg.eval(cnh) ;
                                                    groups.put(valueGroup, spg) ;
                                                }
                                            }
                		              }
                		              return false ;
                		          }

                                @Override
                                public void onFinish() {
                                    // do nothing                                    
                                }
                          },
                      true); 
        QueryValueResult result = new QueryValueResult() ;
        // Rows come back in HashMap order, which is not guaranteed.
        Collection<SelectValueGroup> resultCollection = groups.values() ;
        Iterator<SelectValueGroup> i = resultCollection.iterator() ;
        while (i.hasNext()){
            result.addResult(i.next().returnResult()) ;
        }
        long endTime = System.nanoTime() ;
        // Converts nanoseconds to milliseconds; for example, 2,500,000 ns gives 2.5.
        double duration = (endTime - startTime) / 1000000.0 ;
        System.out.println("Query took: " + String.valueOf(duration) + " milliseconds") ;
        return result ;
    }

    @Override
    public String toString(){
        return super.toString() ;
    }
}
