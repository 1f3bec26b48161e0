package com.renrimex.dbrteak.util;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import daoshu.com.jishi.R;

/**
 * Builds the view a list adapter shows when it has no items.
 */
public final class EmptyViewUtil {
    private EmptyViewUtil() {
    }

    /**
     * Inflates layoutId with the list as parent (not attached) and sends clicks on its btn_add
     * button to clickListener.
     */
    public static View getEmptyView(RecyclerView recyclerView, int layoutId, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, recyclerView, false);
        View button = view.findViewById(R.id.btn_add);
        if (button != null) {
            button.setOnClickListener(clickListener);
        }
        return view;
    }
}
