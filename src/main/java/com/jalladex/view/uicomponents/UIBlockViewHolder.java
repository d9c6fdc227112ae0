/*
 * Holds one UI block for RecyclerView: the block's inflated view becomes the row, and the block
 * itself is kept on the holder beside it.
 */
package com.jalladex.view.uicomponents;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.view.uicomponents.uiblock.AbstractUIB;

/**
 * RecyclerView holder of one UI block.
 */
final class UIBlockViewHolder extends RecyclerView.ViewHolder {

    @NonNull final AbstractUIB uiBlock;

    UIBlockViewHolder(@NonNull AbstractUIB uiBlock) {
        super(uiBlock.getInflatedView());
        this.uiBlock = uiBlock;
    }
}
