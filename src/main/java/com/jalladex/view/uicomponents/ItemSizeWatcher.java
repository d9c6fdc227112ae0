package com.jalladex.view.uicomponents;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Watches a view's width; when it changes (first layout, rotation) it posts an ItemSizeUpdater, so
 * the owner recomputes its item size from the display width and the padding held in size, and
 * resizes its slots after the layout pass. It stays registered for the view's lifetime.
 */
class ItemSizeWatcher implements View.OnLayoutChangeListener {

    /**
     * The size is recomputed for this view.
     */
    final PicturesUploadsView owner;
    /** The horizontal padding the item size is computed with. */
    final int size;

    ItemSizeWatcher(@NonNull PicturesUploadsView owner, @NonNull View watchedView, int size) {
        this.owner = owner;
        this.size = size;
        watchedView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Width is right minus left. On first layout the old bounds are 0, so any nonzero width
        // fires. Height-only changes are ignored.
        if (right - left != oldRight - oldLeft) {
            v.post(new ItemSizeUpdater(this));
        }
    }
}
