package com.jalladex.view.uicomponents.radiobuton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.drawables.CircleDrawable;

import app.imaging.ViewUtils;

/**
 * Colour picker row: one round swatch per colour of the palette ({@code R.array.categories_colors}),
 * acting as radio buttons; the chosen swatch shows a check mark. A colour set from outside that is
 * not in the palette stays the selected colour (no swatch checked) until a swatch is tapped.
 */
public class ColorSelectionView extends LinearLayout {

	private static final String CHECK_MARK = "\u2713";

	@NonNull private final int[] colors;
	@NonNull private final TextView[] swatches;
	@Nullable @ColorInt private Integer selectedColor;

	public ColorSelectionView(@NonNull Context context) {
		this(context, null);
	}

	public ColorSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The palette is read once. Swatches follow its order, one per entry.
		colors = context.getResources().getIntArray(R.array.categories_colors);
		swatches = new TextView[colors.length];
		final int size = (int) ViewUtils.dpToPx(context, 32);
		for (int i = 0; i < colors.length; i++) {
			final int index = i;
			final TextView swatch = new TextView(context);
			swatch.setGravity(Gravity.CENTER);
			swatch.setTextColor(Color.WHITE);
			swatch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			swatch.setBackground(new CircleDrawable(colors[i]));
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(index);
				}
			});
			// A width of 0 with weight 1 splits the row evenly: with 6 colours each swatch takes a
			// sixth of the width. Swatches are 32dp tall.
			addView(swatch, new LayoutParams(0, size, 1f));
			swatches[i] = swatch;
		}
	}

	/** Selects the palette colour at index (an index outside the palette clears the selection). */
	public void setSelectedIndex(int index) {
		// An index outside the palette passes null, which clears the selection and every check
		// mark.
		setSelectedColor(index >= 0 && index < colors.length ? Integer.valueOf(colors[index]) : null);
	}

	public void setSelectedColor(@Nullable @ColorInt Integer color) {
		// Stored even when no swatch matches, so getSelectedColor returns it.
		selectedColor = color;
		for (int i = 0; i < colors.length; i++) {
			// Compares by value after unboxing, so a colour set from outside that equals a palette
			// entry checks that swatch. A colour listed twice in the palette checks both swatches.
			final boolean checked = color != null && colors[i] == color;
			swatches[i].setSelected(checked);
			// Null text removes the check mark from unchecked swatches.
			swatches[i].setText(checked ? CHECK_MARK : null);
		}
	}

	/** Same as {@link #setSelectedColor}. */
	public void selectColor(@Nullable @ColorInt Integer color) {
		setSelectedColor(color);
	}

	/** The chosen colour, or null when none was chosen or set. */
	@Nullable
	@ColorInt
	public Integer getSelectedColor() {
		return selectedColor;
	}
}
