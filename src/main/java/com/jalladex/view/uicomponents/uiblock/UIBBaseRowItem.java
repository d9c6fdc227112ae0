/*
 * Renders a configurable list row. BaseParams collects the image, sizes, texts and styles through
 * chained setters, and setParams applies them to the views found in initView. bindImage resizes,
 * shapes and tints the image view, or hides it. The self type S lets subclass params keep their
 * own type through the chain, and Params is the plain concrete form.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.core.view.style.TextStyle;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * List row: an optional image or icon on the left, a title and a description.
 */
public class UIBBaseRowItem<P extends UIBBaseRowItem.BaseParams> extends AbstractUIB<P> {

	private WebImageView imageView;
	private TextView titleTextView;
	private TextView descriptionTextView;

	public UIBBaseRowItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_base_row_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		imageView = view.findViewById(R.id.component_ui_block_base_row_item_image);
		titleTextView = view.findViewById(R.id.component_ui_block_base_row_item_title);
		descriptionTextView = view.findViewById(R.id.component_ui_block_base_row_item_description);
	}

	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		bindImage(params);
		// Both the resource id and the text go to setTextViewText; the setters below leave at most
		// one of them non-null.
		setTextViewText(titleTextView, params.titleResId, params.title);
		setTextViewText(descriptionTextView, params.descriptionResId, params.description);
		titleTextView.setMaxLines(params.titleMaxLines);
		descriptionTextView.setMaxLines(params.descriptionMaxLines);
		// Sizes are given in sp, so they scale with the user's font size rather than being fixed
		// pixels.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.titleTextSizeSP);
		descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.descriptionTextSizeSP);
		// Only the style comes from TextStyle; the font family is always the default typeface.
		titleTextView.setTypeface(Typeface.DEFAULT, params.titleTextStyle.typefaceStyle);
		// An explicit title color wins; otherwise faintTitle picks the grey or the normal title
		// color resource.
		titleTextView.setTextColor(params.titleTextColor != null ? params.titleTextColor
				: ViewUtils.getColor(context, params.faintTitle ? R.color.ui_block_row_faint_text : R.color.ui_block_row_title_text));
	}

	private void bindImage(@NonNull P params) {
		// Clearing the image as well as hiding the view keeps an image from earlier params from
		// staying in it.
		if (params.image == null) {
			imageView.setVisibility(View.GONE);
			imageView.setImage(null);
			return;
		}
		imageView.setVisibility(View.VISIBLE);
		// The cast drops any fractional pixel: at density 1.5, 40dp gives 60 px, while 13dp gives
		// 19.5 and becomes 19.
		final int side = (int) ViewUtils.dpToPx(context, params.imageDimensionDip);
		// The cast needs the image view's parent in the layout to be a LinearLayout. The same
		// LayoutParams object is edited and then set back so the new size and margins take effect.
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = side;
		lp.height = side;
		lp.leftMargin = (int) ViewUtils.dpToPx(context, params.imageMarginLeftDip);
		lp.rightMargin = (int) ViewUtils.dpToPx(context, params.imageMarginRightDip);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(params.imageScaleType);
		imageView.setBackgroundResource(params.imageOutline ? R.drawable.ui_block_image_outline : 0);
		// A circular image gets an oval outline the size of the view and is clipped to it. The
		// else branch restores the background outline without clipping, so switching a row from
		// circular to square undoes both settings.
		if (params.circularImage) {
			imageView.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setOval(0, 0, view.getWidth(), view.getHeight());
				}
			});
			imageView.setClipToOutline(true);
		}
		else {
			imageView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
			imageView.setClipToOutline(false);
		}
		// The tint goes on the inner image view; a null color removes any tint left from earlier
		// params.
		imageView.getImageView().setImageTintList(params.iconColor == null ? null : ColorStateList.valueOf(params.iconColor));
		imageView.setImage(params.image);
	}

	/**
	 * Row params; setters return the concrete params class.
	 *
	 * @param <T> the block
	 * @param <S> the concrete params class
	 */
	@SuppressWarnings("unchecked")
	public static class BaseParams<T extends UIBBaseRowItem, S extends BaseParams<T, S>> extends AbstractUIBParams<T> {
		/**
		 * Defaults: a 40dp center-cropped picture with an outline and a 16dp left margin, plus a
		 * two-line title at 16sp and a two-line description at 14sp.
		 */
		@Nullable ImageLoader.ImageSource image;
		int imageDimensionDip = 40;
		boolean circularImage;
		boolean imageOutline = true;
		int imageMarginLeftDip = 16;
		int imageMarginRightDip = 0;
		@NonNull ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
		@Nullable @ColorInt Integer iconColor;
		@Nullable CharSequence title;
		@Nullable @StringRes Integer titleResId;
		@Nullable CharSequence description;
		@Nullable @StringRes Integer descriptionResId;
		int titleMaxLines = 2;
		int descriptionMaxLines = 2;
		float titleTextSizeSP = 16;
		float descriptionTextSizeSP = 14;
		@NonNull TextStyle titleTextStyle = TextStyle.NORMAL;
		@Nullable @ColorInt Integer titleTextColor;
		boolean faintTitle;

		public BaseParams(@NonNull Context context) {
			super(context);
		}

		public S setImage(@Nullable ImageLoader.ImageSource image) {
			this.image = image;
			// Unchecked cast to S, which holds when S is the params class itself, as it is in
			// Params below.
			return (S) this;
		}

		/** Icon from a drawable resource, shown at 24dp. */
		public S setIconImageResId(@Nullable @DrawableRes Integer iconResId) {
			// Also switches to 24dp, no outline and FIT_CENTER, even for a null id. Any size set
			// earlier is overwritten, so setTargetImageDimensionDip must come after this call to
			// change the icon size.
			this.image = iconResId == null ? null : new ImageLoader.ImageSource(iconResId);
			this.imageDimensionDip = 24;
			this.imageOutline = false;
			this.imageScaleType = ImageView.ScaleType.FIT_CENTER;
			return (S) this;
		}

		public S setIconColor(@Nullable @ColorInt Integer iconColor) {
			this.iconColor = iconColor;
			return (S) this;
		}

		public S setTargetImageDimensionDip(int dimensionDip) {
			this.imageDimensionDip = dimensionDip;
			return (S) this;
		}

		public S setHasCircularImage(boolean circular) {
			this.circularImage = circular;
			return (S) this;
		}

		public S setHasImageOutline(boolean outline) {
			this.imageOutline = outline;
			return (S) this;
		}

		public S setImageMarginLeftDip(int marginDip) {
			this.imageMarginLeftDip = marginDip;
			return (S) this;
		}

		public S setImageMarginRightDip(int marginDip) {
			this.imageMarginRightDip = marginDip;
			return (S) this;
		}

		public S setImageScaleType(@NonNull ImageView.ScaleType scaleType) {
			this.imageScaleType = scaleType;
			return (S) this;
		}

		public S setTitle(@Nullable CharSequence title) {
			this.title = title;
			// Text and resource id exclude each other: setting one clears the other.
			this.titleResId = null;
			return (S) this;
		}

		public S setTitle(@Nullable @StringRes Integer titleResId) {
			this.titleResId = titleResId;
			this.title = null;
			return (S) this;
		}

		public S setDescription(@Nullable CharSequence description) {
			this.description = description;
			this.descriptionResId = null;
			return (S) this;
		}

		public S setDescription(@Nullable @StringRes Integer descriptionResId) {
			this.descriptionResId = descriptionResId;
			this.description = null;
			return (S) this;
		}

		public S setTitleMaxLines(int maxLines) {
			this.titleMaxLines = maxLines;
			return (S) this;
		}

		public S setDescriptionMaxLines(int maxLines) {
			this.descriptionMaxLines = maxLines;
			return (S) this;
		}

		public S setTitleTextSizeSP(float sizeSP) {
			this.titleTextSizeSP = sizeSP;
			return (S) this;
		}

		public S setDescriptionTextSizeSP(float sizeSP) {
			this.descriptionTextSizeSP = sizeSP;
			return (S) this;
		}

		public S setTitleTextStyle(@NonNull TextStyle style) {
			this.titleTextStyle = style;
			return (S) this;
		}

		public S setTitleTextColor(@ColorInt int color) {
			this.titleTextColor = color;
			return (S) this;
		}

		/** Grey title, for secondary rows such as "Hosted by". */
		public S applyFaintTitleStyle() {
			// An explicit color from setTitleTextColor still takes precedence over this.
			this.faintTitle = true;
			return (S) this;
		}
	}

	/**
	 * getUIBClass binds BaseParams' T to the raw UIBBaseRowItem, then carries that binding into
	 * AbstractUIBParams' T, so these params map to UIBBaseRowItem itself.
	 */
	public static final class Params extends BaseParams<UIBBaseRowItem, Params> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
