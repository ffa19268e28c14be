/*
 * One substitution event: a time and a substitution string.
 */
package com.apps.main.storage;

public class Substitution {
    public String time;
    public String substitution;
}
