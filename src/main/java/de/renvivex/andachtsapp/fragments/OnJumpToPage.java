/*
 * Callback interface for requesting a jump to a page by its ID.
 */
package de.renvivex.andachtsapp.fragments;

public interface OnJumpToPage {
    void onJumpToPage(long pageID);
}
