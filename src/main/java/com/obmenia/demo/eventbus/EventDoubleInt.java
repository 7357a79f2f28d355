/*
 * Mutable event holding a year and a month as plain ints; both are 0 until set and nothing checks
 * their range.
 */
package com.obmenia.demo.eventbus;

public class EventDoubleInt {
    private int year;
    private int month;

    public EventDoubleInt() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
