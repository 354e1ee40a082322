/*
 * Supplies string items by index, their count and a maximum length.
 */
package com.calrafen.view;

public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
