/*
 * A banner set: its id and the items a banner is drawn from.
 */
package com.apps.main.sdk.helpers.smartbanners.storage;

import java.util.ArrayList;

public class SmartBannerData {

    public int id;
    public ArrayList<SmartBannerItemSettings> content;
}
