/*
 * Empty class with no fields or methods.
 */
package com.apps.main.storage;

public class OddsContainer {
}
