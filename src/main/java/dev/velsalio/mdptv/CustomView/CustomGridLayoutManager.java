package dev.velsalio.mdptv.CustomView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of the match and channel lists.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
