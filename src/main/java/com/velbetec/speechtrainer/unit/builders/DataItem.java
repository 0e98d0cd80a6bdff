/*
 * One named piece of unit data: the name locates its source, data holds the loaded text, and by
 * default it has no children.
 */
package com.velbetec.speechtrainer.unit.builders;

public abstract class DataItem {

    protected final String name;

    private String data=null;


    protected DataItem(String name) {
        this.name = name;
    }

    public DataItem[] getChildren(){return null;}

    public String getData(){return data;}

    public String getName(){return name;}

    public void setData(String data){this.data=data;}

}
