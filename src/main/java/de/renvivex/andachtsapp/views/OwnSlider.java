package de.renvivex.andachtsapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The drawer at the root of the main screen: its first child is the navigation pane, the second
 * the content that slides aside when the pane opens.
 */
public class OwnSlider extends SlidingPaneLayout {

    public OwnSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
