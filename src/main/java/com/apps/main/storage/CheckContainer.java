/*
 * Base item for a checkable list that pairs a name with a checked flag. Subclasses override
 * toListString, getId and the group methods to expose their own fields instead of the name.
 */
package com.apps.main.storage;

public class CheckContainer {
    private String l_name;
    private boolean l_checked;

    /**
     * Starts unchecked with a null name, so toListString and getId return null unless a subclass
     * overrides them.
     */
    public CheckContainer(){
        l_checked = false;
        l_name = null;
    }

    public CheckContainer(String l_name, boolean l_checked){
        this.l_name = l_name;
        this.l_checked = l_checked;
    }

    public String toListString(){
        return l_name;
    }

    public boolean isChecked(){
        return l_checked;
    }

    public void setChecked(boolean checked){
        l_checked = checked;
    }

    public String getId(){
        return l_name;
    }

    /**
     * The base gives no group image (null), while getGroupStr gives an empty string.
     */
    public String getGroupImageUrl() {
        return null;
    }

    public String getGroupStr() {
        return "";
    }
}
