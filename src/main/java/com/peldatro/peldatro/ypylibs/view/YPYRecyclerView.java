package com.peldatro.peldatro.ypylibs.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The RecyclerView that the city cards are shown in.
 */
public class YPYRecyclerView extends RecyclerView {

    /**
     * Only the code constructor exists, so this view is built in code and not inflated from layout
     * XML.
     */
    public YPYRecyclerView(Context context) {
        super(context);
    }
}
