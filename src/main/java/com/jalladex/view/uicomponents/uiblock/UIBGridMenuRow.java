/*
 * Lays out one row of a grid menu: it creates one cell block per option through UIBlocksContainer.
 * It places exactly `columns` slots side by side with equal weight. Slots without an option get an
 * empty View, so a short last row keeps the same cell widths as the full rows above it.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a grid menu: its options side by side in equal columns (empty columns keep the
 * last row aligned with the others).
 */
public class UIBGridMenuRow extends AbstractUIB<UIBGridMenuRow.Params> {

	private LinearLayout rowLayout;

	public UIBGridMenuRow(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_grid_menu_row;
	}

	@Override
	protected void initView(@NonNull View view) {
		rowLayout = (LinearLayout) view;
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// The row is cleared on every bind so that rebinding does not append cells.
		rowLayout.removeAllViews();
		// Only the first `columns` options are placed; the loop stops at the column count.
		for (int i = 0; i < params.columns; i++) {
			// A width of 0 with weight 1 gives every slot an equal share of the row. With 4
			// columns and 3 options, there are three cells and one empty slot, each a quarter of
			// the width.
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			if (i < params.options.size()) {
				// The context is cast to Activity for createUIBlock, so the row must be built with
				// an Activity context.
				final AbstractUIB cell = UIBlocksContainer.createUIBlock((Activity) context, params.options.get(i));
				rowLayout.addView(cell.getInflatedView(), lp);
			}
			else rowLayout.addView(new View(context), lp);
		}
	}

	public static final class Params extends AbstractUIBParams<UIBGridMenuRow> {
		@NonNull final List<AbstractUIBGridMenuOption.Params> options = new ArrayList<>();
		/**
		 * Starts at one column, so a row whose count is never set shows one option per row.
		 */
		int columns = 1;

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
