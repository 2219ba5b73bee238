/*
 * Holds one chart sample: a date string and its numeric value.
 */
package com.veltedor.views;

public class SleepGraphItem {
    public String date;
    public double value;

    public SleepGraphItem() {

    }

    public SleepGraphItem(String date, double value) {
        this.date = date;
        this.value = value;
    }

}
