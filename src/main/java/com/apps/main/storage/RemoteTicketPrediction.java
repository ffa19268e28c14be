/*
 * One predicted match on a ticket, with its prediction, odd, result and an optional probability.
 */
package com.apps.main.storage;

public class RemoteTicketPrediction {
    public String match_id;
    public String prediction;
    public String probability;
    public String odd;
    public String win;

    public RemoteGame match;

    /**
     * Uses probability when it is set. Otherwise 1 - (odd-1)/odd, which equals 1/odd, is scaled by
     * 105, capped at 97 and truncated. Odd 2.0 gives 52.5, shown as "52%". Odd 1.05 gives about
     * 100, shown as "97%".
     */
    public String getProbability() {
        if(probability!=null)
            return probability;
        else {
            float oddFloat = Float.parseFloat(odd);
            float prob = 1f - (oddFloat - 1f) / oddFloat;
            int probInt = (int) Math.min(prob * 105f, 97f);
            return probInt + "%";
        }
    }
}
