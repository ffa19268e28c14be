/*
 * One statistic line: a type with home and away values, all strings.
 */
package com.apps.main.storage;

public class Statistic {
    public String type;
    public String home;
    public String away;
}
