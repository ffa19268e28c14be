/*
 * Plain data holder of three public strings, held by NomContainer in a two-dimensional array.
 */
package com.apps.main.storage.nomenclator;

public class NomGameContainer {
    public String code;
    public String type;
    public String title;
}
