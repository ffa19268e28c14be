/*
 * A purchase record holding a product id and an end time; it counts as valid only while that end
 * time is still ahead.
 */
package com.apps.main.sdk.backup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RemoteTransaction {

    public int productid;
    public String time_end;

    // time_end is "yyyy-MM-dd HH:mm:ss" on the backend's clock (Europe/Bucharest)
    public boolean isValid() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Bucharest"));
        try {
            // Any part after a dot, such as fractional seconds, is dropped before parsing; text
            // that does not parse gives false.
            return sdf.parse(time_end.split("\\.")[0]).getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
