/*
 * A CheckContainer shown by label and identified by code; getGroupStr still returns the base value
 * "".
 */
package com.apps.main.storage;

public class RemotePrediction extends CheckContainer{
    public String label;
    public String code;
    public String group;

    @Override
    public String toListString(){
        return label;
    }

    @Override
    public String getId() {
        return code;
    }


}
