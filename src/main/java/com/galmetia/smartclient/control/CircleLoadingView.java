package com.galmetia.smartclient.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning ring shown while a page loads; the pages only show and hide it.
 */
public class CircleLoadingView extends ProgressBar {

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
