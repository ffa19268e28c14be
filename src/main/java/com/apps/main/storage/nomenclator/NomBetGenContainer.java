/*
 * Plain data holder of four public strings; NomContainer matches entries by code or code_provider,
 * ignoring case.
 */
package com.apps.main.storage.nomenclator;

public class NomBetGenContainer {
    public String code;
    public String l_name;
    public String s_name;
    public String code_provider;
}
