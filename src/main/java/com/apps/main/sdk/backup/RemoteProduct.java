/*
 * A product: its name, promo text and the prices it is sold at.
 */
package com.apps.main.sdk.backup;

import java.util.ArrayList;

public class RemoteProduct {

    public String name;
    public String promo;
    public ArrayList<RemotePrice> prices;
}
