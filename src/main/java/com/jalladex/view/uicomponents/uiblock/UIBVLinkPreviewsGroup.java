package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link UIBLinkPreviewsGroup} as a view, to be placed in a layout (e.g. a wall post row). The
 * page shows or hides this view itself.
 */
public class UIBVLinkPreviewsGroup extends FrameLayout {

	@NonNull private final UIBLinkPreviewsGroup block;

	public UIBVLinkPreviewsGroup(@NonNull Context context) {
		// Both constructors share one setup path, so the block exists however the view is created.
		this(context, null);
	}

	public UIBVLinkPreviewsGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// The block is created once and reused for every setParams call.
		block = new UIBLinkPreviewsGroup(context);
		// The block's view fills the width, and its height follows its content.
		addView(block.getInflatedView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Shows the links of the params. */
	public void setParams(@NonNull UIBLinkPreviewsGroup.Params params) {
		block.setParams(params);
	}
}
