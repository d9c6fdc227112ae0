package com.jalladex.view.uicomponents;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import android.app.Activity;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * A delegate class for use by {@link UIBlockRVAdapter}.
 */
final class UIBlockAdapterDelegate {


    @NonNull private final Activity activity;
    /**
     * View types are array index plus one; 0 is kept for null params.
     */
    @NonNull private final Class<? extends AbstractUIBParams>[] blockTypes;
    
    UIBlockAdapterDelegate(@NonNull Activity activity, 
            @NonNull Class<? extends AbstractUIBParams>[] blockTypes) {
        this.activity = activity;
        this.blockTypes = blockTypes;
    }
    
    /**
     * Returns the corresponding class for type, or null if type is unknown.
     * 
     * @param type the view type
     * @return the corresponding class for type, or null if type is unknown
     */
    @Nullable
    private Class<? extends AbstractUIBParams> getBlockClassForType(int type) {
        // Type n maps to blockTypes[n - 1]; 0 or any type out of range gives null.
        for (int i = 0; i < blockTypes.length; i++) {
            if (i + 1 == type)
                return blockTypes[i];
        }
        return null;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // view types and view holders
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the view type for the given block params.
     * 
     * @param params the block params
     * @return the view type
     */
    int getViewType(@Nullable AbstractUIBParams params) {
        if (params == null)
            return 0;
        
        return getViewTypeForClass(params.getClass());
    }

    int getViewTypeForClass(Class<? extends AbstractUIBParams> type) {
        for (int i = 0; i < blockTypes.length; i++) {
            if (blockTypes[i] == type)
                return i + 1;
        }
        
        Log.w("UIBlockRVAdapter", "WARNING: Could not determine view type for " + type + ". This class was not passed to the constructor of the adapter. The adapter will attempt to replace it with an UIBListEmptySection.Params as a fallback, but this means the item will not display.");
        // An unregistered class gets its hash code as view type, which createViewHolder does not
        // find and so replaces with an empty section. A hash code that equals 0 or a small index
        // would clash with a real type.
        return type.hashCode();
    }
    
    
    /**
     * Creates the view holder for the given view type.
     * 
     * @param viewType the view type
     * @return the UIBlockViewHolder
     */
    @NonNull
    RecyclerView.ViewHolder createViewHolder(int viewType) {
        Class<? extends AbstractUIBParams> uiblockParamsClass = getBlockClassForType(viewType);
        if (uiblockParamsClass == null) {
            uiblockParamsClass = UIBListEmptySection.Params.class;
        }
        return new UIBlockViewHolder(UIBlocksContainer.createUIBlockFromParamsClass(activity, uiblockParamsClass));
    }

    /**
     * Binds the block params to the view holder.
     * 
     * @param holder the view holder
     * @param uiBlockParams the block params
     */
    void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, @Nullable AbstractUIBParams uiBlockParams) {
        // Null params leave the holder unbound with its previous contents.
        if (uiBlockParams == null)
            return;
        // A failing setParams is only printed, so one bad block does not stop the list from
        // binding.
        try {
            ((UIBlockViewHolder) holder).uiBlock.setParams(uiBlockParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // utility
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    void attachClickListener(@Nullable final ItemBinder<AbstractUIBParams> binder, @Nullable final AbstractUIBParams params) {
        if (params == null)
            return;
        // Nothing is attached when there is no binder or it rejects these params, so any earlier
        // listener stays in place.
        if (binder == null || !binder.accepts(params))
            return;
        params.setOnClickListener(new ClickListener(binder.dataSource) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback result) {
                binder.bind(params, result);
            }
        });
    }

}
