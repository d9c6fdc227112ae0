/*
 * Binds reusable list row views: a content row from ListElementData, a separator row, and a
 * section title row from a TitleBuilder. Content and title rows are inflated only when no previous
 * view is passed in, and a view holder with the looked-up child views is stored as the view's tag.
 * Later binds read that tag back, so any view passed in must have come from the same bind method.
 * Each bind sets visibility and content for every optional part, because a reused view still shows
 * whatever the previous bind left in it.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import com.dub.app.ou.R;
import app.imaging.DrawableIds;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.AbstractViewHolder;
import com.jalladex.androidutils.view.uicomponents.legacyvh.SeparatorViewHolder;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.utils.GeneralUtils;

public class ListElementViews {
	
	/**
	 * Child views are looked up once per inflated row, then read back through the row's tag on
	 * every later bind.
	 */
	public static final class ElementViewHolder {
		public final View rootView;
		
		public final View imageContainer;
		final View imageBackground;
		public final AbstractWebImageView image;
		/**
		 * The layout's own image size, kept so a bind without imageWidth can undo the square size
		 * an earlier bind set on the same reused view; WRAP_CONTENT is used when the image has no
		 * layout params.
		 */
		final int imageDefaultWidth;
		final int imageDefaultHeight;
		final ViewWithFlatScaledBackground imageHintBackground;
		public final TextView imageHintText;
		
		final View textContainer;
		public final TextView titleText;
		public final TextView shortDescriptionText;
		public final TextView longDescriptionText;
		
		public ElementViewHolder(View rootView) {
			this.rootView = rootView;
			
			this.imageContainer         = rootView.findViewById(R.id.component_simple_list_element_image_container);
			this.imageBackground        = rootView.findViewById(R.id.component_simple_list_element_imageview_background);
			this.image                  = rootView.findViewById(R.id.component_simple_list_element_imageview);
			ViewGroup.LayoutParams imageParams = this.image.getLayoutParams();
			this.imageDefaultWidth      = imageParams != null ? imageParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
			this.imageDefaultHeight     = imageParams != null ? imageParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			this.imageHintBackground    = rootView.findViewById(R.id.component_simple_list_element_image_hint_background_view);
			this.imageHintText          = rootView.findViewById(R.id.component_simple_list_element_image_hint_textview);
			
			this.textContainer          = rootView.findViewById(R.id.component_simple_list_element_text_container);
			this.titleText              = rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.shortDescriptionText   = rootView.findViewById(R.id.component_simple_list_element_short_description_textview);
			this.longDescriptionText    = rootView.findViewById(R.id.component_simple_list_element_long_description_textview);
		}
	}
	
	/**
	 * Each constant names the row layout to inflate. The layout is used only when a new view is
	 * inflated.
	 */
	public static enum ElementSize {
		VERY_BIG_ROW(R.layout.component_simple_list_element_display_very_big),
		VERY_BIG_ROW_ROUND(R.layout.component_simple_list_element_display_very_big_round),
		
		BIG_ROW(R.layout.component_simple_list_element_display_big),
		BIG_ROW_ROUND(R.layout.component_simple_list_element_display_big_round),
		
		BIG_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_big_side_hint),
		BIG_ROW_ROUND_SIDE_HINT(R.layout.component_simple_list_element_display_big_round_side_hint),
		
		MEDIUM_ROW(R.layout.component_simple_list_element_display_medium),
		MEDIUM_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_medium_side_hint),
		
		SMALL_ROW(R.layout.component_simple_list_element_display_small);
		
		public final int layoutRes;
		
		ElementSize(int layoutRes) {
			this.layoutRes = layoutRes;
		}
	}
	
	/**
	 * The cast holds because bindListElement returns a view whose tag is an ElementViewHolder,
	 * either set there on inflation or carried by a view it inflated before. With null data the
	 * holder is returned unbound.
	 */
	public static ElementViewHolder getElementViewHolder(Activity c, View previouslyInflatedLayout, @Nullable ViewGroup aParentWhichWillNotUsuallyBeNull, ListElementData data) {
		return (ElementViewHolder) bindListElement(c, previouslyInflatedLayout, aParentWhichWillNotUsuallyBeNull, data).getTag();
	}
	
	/**
	 * The separator is built and reused through AbstractViewHolder, with convertView passed on for
	 * reuse.
	 */
	public static View getSeparatorView(Context c, View convertView, ViewGroup parent) {
		return AbstractViewHolder.getViewHolderRootView(SeparatorViewHolder.class, c, parent, convertView, null);
	}
	
	public static View bindListElement(@NonNull Context c, View previouslyInflatedLayout, @Nullable ViewGroup aParentWhichWillNotUsuallyBeNull, ListElementData data) {
		// Null data still inflates a VERY_BIG_ROW layout, but the row is then returned without any
		// binding.
		ElementSize size = data == null ? ElementSize.VERY_BIG_ROW : data.size;
		
		// A passed-in view is reused as it is, so data.size only takes effect when a new view is
		// inflated.
		View result = previouslyInflatedLayout;
		if (result == null) {
			LayoutInflater inflater = ViewUtils.getLayoutInflater(c);
			result = inflater.inflate(size.layoutRes, aParentWhichWillNotUsuallyBeNull, false);
			result.setTag(new ElementViewHolder(result));
		}
		
		if (data == null) return result;
		
		ElementViewHolder v = (ElementViewHolder) result.getTag();
		
		// The text container's left padding is 4dp when an image sits beside it and 16dp when the
		// image is hidden. The right padding is always 16dp.
		int leftPaddingDp = 4;
		if (data.image == null) {
			v.imageContainer.setVisibility(View.GONE);
			// Clearing the drawable keeps a reused row from holding the previous row's image while
			// it is hidden.
			v.image.setImageDrawable(null);
			
			leftPaddingDp = 16;
		}else {
			
			if (data.hasBorder) {
				v.imageBackground.setBackgroundResource(R.drawable.transparent_background_with_gray_border);
			}else {
				v.imageBackground.setBackgroundColor(Color.TRANSPARENT);
			}
			v.imageContainer.setVisibility(View.VISIBLE);
			
			// A non-null imageWidth in dp sets a square size. Otherwise the layout's own size is
			// restored.
			ViewGroup.LayoutParams params = v.image.getLayoutParams();
			if (params != null) {
				if (data.imageWidth != null) {
					// The square side is the converted value cast to int, so any fraction is
					// dropped. For example, imageWidth 48 sets both width and height to the pixel
					// size of 48dp.
					params.width = params.height = (int) ViewUtils.dpToPx(c, data.imageWidth);
				}else {
					// Restoring the sizes saved at inflation undoes a square size left by an
					// earlier bind of this view.
					params.width = v.imageDefaultWidth;
					params.height = v.imageDefaultHeight;
				}
				v.image.setLayoutParams(params);
			}
			
			v.image.setImage(data.image);
		}
		v.textContainer.setPadding(
				(int) ViewUtils.dpToPx(c, leftPaddingDp),
				0,
				(int) ViewUtils.dpToPx(c, 16),
				0
		);
		
		// The hint background is shown only when a URL is given, and the URL is passed to
		// ImageLoader in either case.
		if (data.imageHintBackgroundUrl == null) {
			v.imageHintBackground.setVisibility(View.GONE);
		}else {
			v.imageHintBackground.setVisibility(View.VISIBLE);
		}
		ImageLoader.setImageUrl(c, v.imageHintBackground, data.imageHintBackgroundUrl);
		
		// Each optional text view below is hidden when its value is null and otherwise shown with
		// the text. Both branches set visibility because the view may be reused.
		if (data.imageHintText == null) {
			v.imageHintText.setVisibility(View.GONE);
		}else {
			v.imageHintText.setVisibility(View.VISIBLE);
			v.imageHintText.setText(data.imageHintText);
		}
		
		if (data.title == null) {
			v.titleText.setVisibility(View.GONE);
		}else {
			v.titleText.setVisibility(View.VISIBLE);
			v.titleText.setText(data.title);
		}
			
		if (data.shortDescription == null) {
			v.shortDescriptionText.setVisibility(View.GONE);
		}else {
			v.shortDescriptionText.setVisibility(View.VISIBLE);
			v.shortDescriptionText.setText(data.shortDescription);
		}
		
		if (data.longDescription == null) {
			v.longDescriptionText.setVisibility(View.GONE);
		}else {
			v.longDescriptionText.setVisibility(View.VISIBLE);
			v.longDescriptionText.setText(data.longDescription);
		}
		
		return result;
	}
	
	/**
	 * Caches the title text and action button of a title row. It is stored as the row's tag by
	 * bindTitleDisplay.
	 */
	public static final class TitleViewHolder {
		public final View rootView;
		public final TextView titleView;
		public final TextView actionButton;
		
		TitleViewHolder(View rootView) {
			this.rootView = rootView;
			this.titleView = rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.actionButton = rootView.findViewById(R.id.component_simple_list_element_title_action_button);
		}
		
		/**
		 * titleRes has no setter here and defaults to null; allCaps and actionAllCaps default to
		 * false.
		 */
		public static final class TitleBuilder {
			@NonNull public final Context context;
			/**
			 * Used only when title is null or empty.
			 */
			@Nullable @StringRes Integer titleRes;
			@Nullable
			String title;
			boolean allCaps;
			@Nullable @StringRes Integer actionTextRes;
			@Nullable
			ClickListener actionListener;
			boolean actionAllCaps;
			
			public TitleBuilder(@NonNull Context context) {
				this.context = context;
			}
			
			/**
			 * Action text shows only when a listener is also set, since the button is hidden
			 * without one.
			 */
			public TitleBuilder setActionTextRes(@StringRes int actionTextRes) {
				this.actionTextRes = actionTextRes;
				return this;
			}
			
			public TitleBuilder setActionListener(@Nullable ClickListener actionListener) {
				this.actionListener = actionListener;
				return this;
			}
			
			/**
			 * A non-empty title takes precedence over titleRes.
			 */
			public TitleBuilder setTitle(@Nullable String title) {
				this.title = title;
				return this;
			}
			
			public TitleBuilder setAllCaps(boolean allCaps) {
				this.allCaps = allCaps;
				return this;
			}
			
			public TitleBuilder setActionAllCaps(boolean actionAllCaps) {
				this.actionAllCaps = actionAllCaps;
				return this;
			}
		}
	}
	
	/**
	 * Inflates the title layout when convertView is null, otherwise reads the TitleViewHolder from
	 * its tag. A reused convertView must have come from this method.
	 */
	public static View bindTitleDisplay(@NonNull final TitleViewHolder.TitleBuilder titleBuilder, View convertView, ViewGroup parent) {
		View result = convertView;
		final TitleViewHolder viewHolder;
		if (result == null) {
			LayoutInflater inflater = ViewUtils.getLayoutInflater(titleBuilder.context);
			result = inflater.inflate(R.layout.component_simple_list_title_display, parent, false);
			viewHolder = new TitleViewHolder(result);
			// The light gray background is set only on inflation, so it carries over to every
			// reuse of the view.
			viewHolder.rootView.setBackgroundColor(ViewUtils.getColor(titleBuilder.context, R.color.very_light_gray));
			result.setTag(viewHolder);
		}else {
			viewHolder = (TitleViewHolder) result.getTag();
		}
		
		// Text is chosen in order: a non-empty title, then titleRes, then an empty string. Setting
		// an empty string clears text left by an earlier bind.
		if (GeneralUtils.isEmpty(titleBuilder.title)) {
			if (titleBuilder.titleRes == null) viewHolder.titleView.setText("");
			else viewHolder.titleView.setText(titleBuilder.titleRes);
		}else {
			viewHolder.titleView.setText(titleBuilder.title);
		}
		
		// Set on every bind, so a reused view never keeps an earlier caps setting.
		viewHolder.titleView.setAllCaps(titleBuilder.allCaps);

		// The action button is shown only when a listener is set. Its text comes from
		// actionTextRes, or is empty when that is null.
		if (titleBuilder.actionListener == null) {
			viewHolder.actionButton.setVisibility(View.GONE);
		}else {
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setOnClickListener(titleBuilder.actionListener);
			if (titleBuilder.actionTextRes == null) viewHolder.actionButton.setText("");
			else viewHolder.actionButton.setText(titleBuilder.actionTextRes);
			
			viewHolder.actionButton.setAllCaps(titleBuilder.actionAllCaps);
		}
		
		return result;
	}
}
