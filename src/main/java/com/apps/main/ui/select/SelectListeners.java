/*
 * Callback receiving the shown list and the checked item ids.
 */
package com.apps.main.ui.select;

import com.apps.main.storage.CheckContainer;

import java.util.ArrayList;

public interface SelectListeners {
    void onSelected(ArrayList<? extends CheckContainer> original_array, String[] checked);
}
