/*
 * Stand-in for the MobCells SDK's banner view: a plain, empty view of the given height.
 */
package com.mobcells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CellsView extends View {

    public CellsView(Context context) {
        super(context);
    }

    /** Sets the view's height in pixels. */
    public void setSize(int size) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
    }
}
