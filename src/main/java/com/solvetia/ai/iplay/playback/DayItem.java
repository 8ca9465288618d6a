package com.solvetia.ai.iplay.playback;

/**
 * One day of the catch-up list: date is "yyyy-MM-dd", dayMonth e.g. "05 Mar", weekday e.g. "Wed".
 */
public class DayItem {

    private String dayMonth;
    private String date;
    private String weekday;

    public String getDayMonth() {
        return dayMonth;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setDayMonth(String dayMonth) {
        this.dayMonth = dayMonth;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
