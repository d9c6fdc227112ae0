package com.jalladex.androidutils.view.uicomponents.listview;

import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

/**
 * What one list row shows ({@link ListElementViews#bindListElement}): row size, optional image
 * (with size, outline and hint), title, subtitle and long description. Null texts hide their view.
 */
public class ListElementData {

	/**
	 * Rows are very big unless setElementSize says otherwise.
	 */
	ListElementViews.ElementSize size = ListElementViews.ElementSize.VERY_BIG_ROW;
	@Nullable ImageLoader.ImageSource image;
	/** Image side in dp; null keeps the layout's size. */
	@Nullable Integer imageWidth;
	/**
	 * Outlined by default; setImageCircular(false) turns the outline off.
	 */
	boolean hasBorder = true;
	@Nullable String imageHintBackgroundUrl;
	@Nullable String imageHintText;
	@Nullable CharSequence title;
	@Nullable CharSequence shortDescription;
	@Nullable CharSequence longDescription;
	/**
	 * Rows are clickable unless setClickable(false).
	 */
	boolean clickable = true;

	/**
	 * Setters return this so that calls can be chained.
	 */
	public ListElementData setElementSize(ListElementViews.ElementSize size) {
		this.size = size;
		return this;
	}

	public ListElementData setImage(@Nullable ImageLoader.ImageSource image) {
		this.image = image;
		return this;
	}

	public ListElementData setImageSize(@Nullable Integer sizeDp) {
		this.imageWidth = sizeDp;
		return this;
	}

	/** Whether the image sits on the outlined (grey bordered) background. */
	public ListElementData setImageCircular(boolean outlined) {
		this.hasBorder = outlined;
		return this;
	}

	/**
	 * Both hint values are set together; passing nulls clears the hint.
	 */
	public ListElementData setImageHint(@Nullable String backgroundUrl, @Nullable String text) {
		this.imageHintBackgroundUrl = backgroundUrl;
		this.imageHintText = text;
		return this;
	}

	public ListElementData setTitle(@Nullable CharSequence title) {
		this.title = title;
		return this;
	}

	public ListElementData setSubtitle(@Nullable CharSequence subtitle) {
		this.shortDescription = subtitle;
		return this;
	}

	public ListElementData setLongDescription(@Nullable CharSequence longDescription) {
		this.longDescription = longDescription;
		return this;
	}

	public ListElementData setClickable(boolean clickable) {
		this.clickable = clickable;
		return this;
	}

	public boolean isClickable() {
		return clickable;
	}
}
