package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

import java.lang.reflect.Constructor;

/**
 * Vertical stack of UI blocks (a page body), and the factory that makes blocks from their class
 * or params. A block "docked at the bottom" goes to the bottom of the stack and stays there.
 */
public class UIBlocksContainer extends LinearLayout {

	/** How a block is added: with a separator line after it, or docked at the bottom. */
	public static final class UIBAddParams {
		boolean separatorAfter;
		boolean bottomDocked;

		public UIBAddParams setSeparatorAfter(boolean separatorAfter) {
			this.separatorAfter = separatorAfter;
			return this;
		}

		public UIBAddParams setBottomDocked(boolean bottomDocked) {
			this.bottomDocked = bottomDocked;
			return this;
		}
	}

	/** Number of docked views at the end of the stack; new blocks go before them. */
	private int dockedCount = 0;

	public UIBlocksContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UIBlocksContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Makes a block of the class and adds it. */
	@NonNull
	public <U extends AbstractUIB> U addUIBlockItem(@NonNull Activity activity, @NonNull Class<U> uibClass) {
		return addUIBlockItem(activity, uibClass, null);
	}

	@NonNull
	public <U extends AbstractUIB> U addUIBlockItem(@NonNull Activity activity, @NonNull Class<U> uibClass, @Nullable UIBAddParams addParams) {
		final U block = createUIBlock(activity, uibClass);
		addViewAsUIBlock(block.getInflatedView(), addParams);
		return block;
	}

	/** Makes the block for the params, shows them, and adds it. */
	@NonNull
	public <U extends AbstractUIB> U addUIBlockItem(@NonNull Activity activity, @NonNull AbstractUIBParams<U> params) {
		return addUIBlockItem(activity, params, null);
	}

	@NonNull
	public <U extends AbstractUIB> U addUIBlockItem(@NonNull Activity activity, @NonNull AbstractUIBParams<U> params, @Nullable UIBAddParams addParams) {
		final U block = createUIBlock(activity, params);
		addViewAsUIBlock(block.getInflatedView(), addParams);
		return block;
	}

	public void addViewAsUIBlock(@NonNull View view) {
		addViewAsUIBlock(view, null);
	}

	public void addViewAsUIBlock(@NonNull View view, @Nullable UIBAddParams addParams) {
		final boolean docked = addParams != null && addParams.bottomDocked;
		// Docked views go last; other views go just above the docked ones. E.g. 5 children with 2
		// docked put a new block at index 3.
		final int index = docked ? getChildCount() : getChildCount() - dockedCount;
		addView(view, index);
		int added = 1;
		if (addParams != null && addParams.separatorAfter) {
			// The separator goes right after its block, so it stays with the block at the top or
			// in the docked group.
			addView(ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_simple_line_separator_full, this, false), index + 1);
			added++;
		}
		// A docked block's separator counts as docked too, so later blocks go above both.
		if (docked) dockedCount += added;
	}

	/** Removes every block. */
	public void clearContent() {
		removeAllViews();
		// Every docked view has just been removed, so the count starts again from zero.
		dockedCount = 0;
	}

	/** A new block of the class, inflated. */
	@NonNull
	public static <U extends AbstractUIB> U createUIBlock(@NonNull Activity activity, @NonNull Class<U> uibClass) {
		final U block = newBlock(activity, uibClass);
		// Blocks made from a class are inflated here; blocks made from params are inflated the
		// same way before their params are set.
		block.inflate(null);
		return block;
	}

	/** A new block for the params, showing them. */
	@NonNull
	@SuppressWarnings("unchecked")
	public static <U extends AbstractUIB> U createUIBlock(@NonNull Activity activity, @NonNull AbstractUIBParams<U> params) {
		// The block class comes from the params class, so each params class always maps to one
		// block class.
		final U block = (U) createUIBlockFromParamsClass(activity, params.getClass());
		block.setParams(params);
		return block;
	}

	/** A new, empty block of the kind that shows params of the class. */
	@NonNull
	public static AbstractUIB createUIBlockFromParamsClass(@NonNull Activity activity, @NonNull Class<? extends AbstractUIBParams> paramsClass) {
		return createUIBlock(activity, AbstractUIBParams.getUIBClass(paramsClass));
	}

	/**
	 * The block for a list row: the block of convertView when it shows the same params class,
	 * else a new one; the params are shown in it. Null params give an empty row.
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	public static AbstractUIB getAsViewHolder(@NonNull Activity activity, @Nullable AbstractUIBParams params, @Nullable View convertView) {
		// Null params give an empty section row.
		final Class<? extends AbstractUIB> uibClass = params == null ? UIBListEmptySection.class : AbstractUIBParams.getUIBClass(params.getClass());
		AbstractUIB block = null;
		// The tag's class must match exactly; a block of a subclass or another class is not
		// reused.
		if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == uibClass)
			block = (AbstractUIB) convertView.getTag();
		if (block == null) block = createUIBlock(activity, uibClass);
		// With null params the row is left as created or reused.
		if (params != null) block.setParams(params);
		return block;
	}

	@NonNull
	private static <U extends AbstractUIB> U newBlock(@NonNull Activity activity, @NonNull Class<U> uibClass) {
		// Takes the first declared constructor with one parameter the activity fits, e.g.
		// (Context) or (Activity); private ones are allowed.
		for (Constructor<?> c : uibClass.getDeclaredConstructors()) {
			final Class<?>[] types = c.getParameterTypes();
			if (types.length == 1 && types[0].isInstance(activity)) {
				try {
					c.setAccessible(true);
					return uibClass.cast(c.newInstance(activity));
				}
				catch (Exception e) {
					// Any reflection failure, including one thrown by the constructor, is wrapped
					// with the class name.
					throw new IllegalStateException("Cannot create " + uibClass.getName(), e);
				}
			}
		}
		// Every block class needs such a one-parameter constructor.
		throw new IllegalStateException(uibClass.getName() + " has no (Context) constructor");
	}

}
