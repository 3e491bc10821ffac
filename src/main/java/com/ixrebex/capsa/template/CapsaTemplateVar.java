/*
 * Pairs a variable name with its TEMPLATEVARTYPE, which CapsaTemplate.validateValue reads to
 * decide whether a filled-in value is accepted.
 */
package com.ixrebex.capsa.template;

public class CapsaTemplateVar {
    private String name;
    private TEMPLATEVARTYPE type;

    public CapsaTemplateVar(){
        this.name = "";
        this.type = null;
    }

    public CapsaTemplateVar(String name, TEMPLATEVARTYPE type){
        this.name = name;
        this.type = type;
    }

    public String getName(){ return name;}

    public TEMPLATEVARTYPE getType(){
        return  type;
    }
}
