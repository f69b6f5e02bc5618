package com.evlelor.video.callback;

/**
 * Allows clients to know when item is selected or dismissed.
 */

public interface PositionListener {

    /**
     * Reports the position of the item the user selected.
     */
    void onItemSelected(int position);

    void onItemDismissed(int position);

}
