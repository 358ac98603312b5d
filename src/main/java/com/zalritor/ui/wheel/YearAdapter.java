package com.zalritor.ui.wheel;

/**
 * Wheel items from an array of year strings.
 */
public class YearAdapter implements WheelAdapter {

    private final String[] years;

    public YearAdapter(String[] years) {
        this.years = years;
    }

    @Override
    public int getItemsCount() {
        return years.length;
    }

    @Override
    public String getItem(int index) {
        return years[index];
    }
}
