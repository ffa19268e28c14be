package com.apps.main.sdk.helpers.smartbanners.storage;

public class SmartBannerItemSettings {

    public String type;     // "hidden", "img", ...
    public String content;  // "image_url=<url>" for an img item
    public String action;   // the URL a click opens
    public int percent;     // the chance, out of 100, that this item is the one shown
}
