package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of menu options: as many columns as fit the screen width with cells of at least the
 * minimum width, filled row by row.
 */
public class UIBGridMenu extends AbstractUIB<UIBGridMenu.AbstractGridMenuParams> {

	private LinearLayout rowsLayout;

	public UIBGridMenu(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_grid_menu;
	}

	@Override
	protected void initView(@NonNull View view) {
		// The layout root must itself be a LinearLayout, or this cast throws.
		rowsLayout = (LinearLayout) view;
	}

	@Override
	public void setParams(@NonNull AbstractGridMenuParams params) {
		super.setParams(params);
		// Cleared so a repeated setParams replaces the rows.
		rowsLayout.removeAllViews();
		for (UIBGridMenuRow.Params row : createRowParamsList(context, params)) {
			final UIBGridMenuRow rowBlock = new UIBGridMenuRow(context);
			rowBlock.inflate(rowsLayout);
			rowBlock.setParams(row);
			rowsLayout.addView(rowBlock.getInflatedView());
		}
	}

	/** Splits the options into rows of as many columns as fit the screen width (at least 1). */
	@NonNull
	public static List<UIBGridMenuRow.Params> createRowParamsList(@NonNull Context context, @NonNull AbstractGridMenuParams<?> params) {
		// Width in dp is pixels over density, for example 1080 px at density 3.0 gives 360 dp.
		final float screenWidthDp = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
		// The count truncates: 360 dp / 96 gives 3 columns and 360 / 150 gives 2. Both max calls
		// keep a zero width, and a screen narrower than one cell, at one column.
		final int columns = Math.max(1, (int) (screenWidthDp / Math.max(1, params.minItemWidthDIP)));
		final List<UIBGridMenuRow.Params> rows = new ArrayList<>();
		UIBGridMenuRow.Params row = null;
		for (AbstractUIBGridMenuOption.Params option : params.menuContent) {
			// A new row starts when the current one is full, so only the last row can be short. No
			// options gives no rows.
			if (row == null || row.options.size() == columns) {
				row = new UIBGridMenuRow.Params(context);
				row.columns = columns;
				rows.add(row);
			}
			row.options.add(option);
		}
		return rows;
	}

	/**
	 * Options of a grid menu and the minimum cell width.
	 *
	 * @param <T> the grid block
	 */
	public abstract static class AbstractGridMenuParams<T extends UIBGridMenu> extends AbstractUIBParams<T> {
		@NonNull final List<AbstractUIBGridMenuOption.Params> menuContent = new ArrayList<>();
		int minItemWidthDIP;

		protected AbstractGridMenuParams(@NonNull Context context, int minItemWidthDIP) {
			super(context);
			this.minItemWidthDIP = minItemWidthDIP;
		}

		public AbstractGridMenuParams<T> setMenuContent(@Nullable List<? extends AbstractUIBGridMenuOption.Params> options) {
			menuContent.clear();
			if (options != null) menuContent.addAll(options);
			return this;
		}

		public AbstractGridMenuParams<T> setMinItemWidthDIP(int minItemWidthDIP) {
			this.minItemWidthDIP = minItemWidthDIP;
			return this;
		}
	}

	/** Grid of icon cells. */
	public static final class GridMenuParams extends AbstractGridMenuParams<UIBGridMenu> {
		public GridMenuParams(@NonNull Context context) {
			super(context, 96);
		}
	}

	/** Grid of cards (wider cells). */
	public static final class CardMenuParams extends AbstractGridMenuParams<UIBGridMenu> {
		public CardMenuParams(@NonNull Context context) {
			super(context, 150);
		}
	}
}
