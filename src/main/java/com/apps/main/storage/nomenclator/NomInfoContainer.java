/*
 * Plain data holder of three public strings, held as array entries in NomContainer.
 */
package com.apps.main.storage.nomenclator;

public class NomInfoContainer {
    public String title;
    public String group;
    public String explanation;
}
