/*
 * Home and away substitution arrays in package-private fields with no accessors.
 */
package com.apps.main.storage;

public class Substitutions {
    Substitution[] home;
    Substitution[] away;
}
