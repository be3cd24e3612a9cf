package dev.velsalio.mdptv.Utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list of the Home fragment.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
