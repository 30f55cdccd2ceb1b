/*
 * Replaces the inherited vertical-scroll check of ScrollView with one computed from its own scroll
 * offset, range and extent.
 */
package com.obmerex.channel.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GCScrollView extends ScrollView {
    public GCScrollView(Context context) {
        super(context);
    }

    public GCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GCScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Reports whether the content can still scroll in the given direction.
    @Override
    public boolean canScrollVertically(int direction) {
        final int scrollY = computeVerticalScrollOffset();
        // The difference is the largest possible offset. For example, a range of 1000 with an
        // extent of 400 gives 600; downward scrolling then reports true only while scrollY is
        // below 599, and content that fits (difference 0) cannot scroll either way.
        final int scrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (scrollRange == 0) {
            return false;
        }
        if (direction < 0) {
            return scrollY > 0;
        } else {
            return scrollY < scrollRange - 1;
        }

    }
}
