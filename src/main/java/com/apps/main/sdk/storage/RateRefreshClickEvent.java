/*
 * Has no fields or methods, so instances differ only by their class.
 */
package com.apps.main.sdk.storage;

public class RateRefreshClickEvent
{
}
