package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for DiscreteScrollView's item transformer (not served here): shapes an item by its
 * distance from the centre, in item widths (0 centred, -1 one to the left, 1 one to the right).
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
