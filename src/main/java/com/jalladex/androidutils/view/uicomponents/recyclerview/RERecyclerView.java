package com.jalladex.androidutils.view.uicomponents.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView laid out as a vertical list unless another layout manager is set.
 */
public class RERecyclerView extends RecyclerView {

    public RERecyclerView(Context context) {
        this(context, null);
    }

    public RERecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A vertical LinearLayoutManager is set so the list lays out without any extra setup.
        // Callers may replace it.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
