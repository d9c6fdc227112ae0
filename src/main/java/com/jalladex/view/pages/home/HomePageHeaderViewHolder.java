/*
 * Drives the home page header: a title shown as text or as an image, a background colour, a search
 * box, and a height that shrinks as the page scrolls. Callers either pass a new
 * HomePageHeaderState to setState, or change inputs through setScrollFromTop and
 * setLeftRightSpace, which repost setState with the last applied state. setState compares its
 * inputs with those of the last draw and redraws only when one of them changed. A separate dummy
 * view is sized alongside the root view on each redraw.
 */
package com.jalladex.view.pages.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import app.chat.AppController;
import com.jalladex.utils.GeneralUtils;

class HomePageHeaderViewHolder {
	@NonNull
	private final AppController controller;
	@NonNull
	private final Context context;
	/**
	 * Heights and margins are in pixels, converted once in the constructor from dp values or a
	 * dimension resource.
	 */
	private final float minimizedHeight;
	private final float expandedHeight;
	private final float minSearchHMargin;
	private final float maxSearchHMargin;
	@NonNull
	private final View rootView;
	@NonNull
	private final View dummyHeaderView;
	private final View buttonsContainer;
	private final View coloredBackgroundView;
	private final View titlesContainer;
	private final TextView titleTextView;
	private final WebImageView titleImageView;
	
	private final View searchBoxContainer;
	private final View searchBoxButton;
	
	@Nullable
	private HomePageHeaderState currentState = null;
	/**
	 * The last* fields hold the inputs of the last applied draw, and setState compares the current
	 * values against them.
	 */
	@Nullable
	private Integer lastScrollFromTop = 0;
	/**
	 * Null means no scroll offset is known; setState then lays the header out collapsed with the
	 * titles fully transparent.
	 */
	@Nullable
	private Integer scrollFromTop = 0;
	private boolean hasLeftSpace = true;
	private boolean hasRightSpace = true;
	private boolean lastHasLeftSpace = true;
	private boolean lastHasRightSpace = true;
	
	
	HomePageHeaderViewHolder(@NonNull AppController controller, @NonNull View mainView, @NonNull View dummyView) {
		this.controller = controller;
		context = controller.getMainActivity();
		minimizedHeight = ViewUtils.dpToPx(context, 64);
		expandedHeight = context.getResources().getDimension(R.dimen.home_header_height);
		minSearchHMargin = ViewUtils.dpToPx(context, 8);
		maxSearchHMargin = ViewUtils.dpToPx(context, 45);
		rootView = mainView.findViewById(R.id.component_home_page_header_root_view);
		dummyHeaderView = dummyView;
		buttonsContainer = mainView.findViewById(R.id.component_home_page_header_buttons_container);
		coloredBackgroundView = mainView.findViewById(R.id.component_home_page_header_colored_background);
		titlesContainer = mainView.findViewById(R.id.component_home_page_header_titles_container);
		titleTextView = (TextView)mainView.findViewById(R.id.component_home_page_header_title_textview);
		titleImageView = (WebImageView)mainView.findViewById(R.id.component_home_page_header_title_imageview);
		
		searchBoxContainer = mainView.findViewById(R.id.component_home_page_header_search_box_container);
		searchBoxButton = mainView.findViewById(R.id.component_home_page_header_search_box_button);
	}
	
	
	/**
	 * Animated changes go through ViewUtils. Otherwise the height is truncated to whole pixels and
	 * applied directly, and nothing happens if the view has no layout params yet.
	 */
	private static void setViewHeight(@NonNull View view, float height, boolean animated) {
		if(animated)
			ViewUtils.animateHeight(view, height);
		else {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) return;
			lp.height = (int)height;
			view.setLayoutParams(lp);
		}
	}
	
	/**
	 * Sets the left and right margins, truncated to int. Nothing happens if the layout params are
	 * missing or have no margins.
	 */
	private static void setViewRLMargins(View view, float leftRadius, float rightRadius) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) return;
		
		if (!(lp instanceof ViewGroup.MarginLayoutParams))
			return;
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
		mlp.leftMargin = (int)leftRadius;
		mlp.rightMargin = (int)rightRadius;
		view.setLayoutParams(lp);
	}
	
	public void setLeftRightSpace(boolean hasLeftSpace, boolean hasRightSpace) {
		this.hasLeftSpace = hasLeftSpace;
		this.hasRightSpace = hasRightSpace;
		
		// Before the first setState there is no state to redraw, so only the flags are stored. The
		// posted redraw reads currentState when it runs, not when it is posted.
		if (currentState != null) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					HomePageHeaderState state = currentState;
					setState(state);
				}
			});
		}
	}
	
	public void setScrollFromTop(@Nullable Integer scrollFromTop) {
		this.scrollFromTop = scrollFromTop;
		// Same deferred redraw as setLeftRightSpace; setState's change check picks up the new
		// offset.
		if (currentState != null) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					HomePageHeaderState state = currentState;
					setState(state);
				}
			});
		}
	}
	
	/**
	 * Redraws only when the state differs from the current one or the scroll offset or left/right
	 * space changed since the last draw.
	 */
	void setState(@NonNull HomePageHeaderState state) {
		if (currentState == null || !currentState.equals(state) || !GeneralUtils.equalsNullSafe(lastScrollFromTop, scrollFromTop)
				|| lastHasLeftSpace != hasLeftSpace || lastHasRightSpace != hasRightSpace) {
			boolean animated;
			
			// An empty image url shows the text title and clears the image view's bitmap.
			// Otherwise the cached url for the image is shown and the text view is hidden.
			if (GeneralUtils.isEmpty(state.titleImageUrl)) {
				titleTextView.setVisibility(View.VISIBLE);
				titleImageView.setVisibility(View.GONE);
				
				titleTextView.setText(state.title);
				titleImageView.setBitmapUrl(null);
			}
			else {
				titleTextView.setVisibility(View.GONE);
				titleImageView.setVisibility(View.VISIBLE);
				
				titleImageView.setBitmapUrl(controller.getCachedTileImagesSubController().getCachedImageUrl(state.titleImageUrl));
			}
			
			coloredBackgroundView.setBackgroundColor(state.overlayColor);
			
			searchBoxButton.setOnClickListener(state.onSearchBoxClickListener);
			
			// Fades and height changes run only on the move from closed to open, so repeated open
			// states leave the layout as it is.
			if (state.isSearchOpen) {
				if (currentState == null || !currentState.isSearchOpen) {
					ViewUtils.animateVisibilityFade(titlesContainer, View.INVISIBLE);
					ViewUtils.animateVisibilityFade(buttonsContainer, View.INVISIBLE);
					ViewUtils.animateVisibilityFade(searchBoxContainer, View.INVISIBLE);
					
					setViewHeight(rootView, minimizedHeight, true);
					setViewHeight(dummyHeaderView, minimizedHeight, true);
				}
			} else {
				animated = true;
				
				ViewUtils.animateVisibilityFade(titlesContainer, View.VISIBLE);
				ViewUtils.animateVisibilityFade(buttonsContainer, View.VISIBLE);
				ViewUtils.animateVisibilityFade(searchBoxContainer, View.VISIBLE);

				float rootHeight, dummyHeight, hm, hm2;
				if (scrollFromTop == null) {
					rootHeight = minimizedHeight;
					dummyHeight = minimizedHeight;
					hm = hasLeftSpace ? maxSearchHMargin : minSearchHMargin;
					hm2 = hasRightSpace ? maxSearchHMargin : minSearchHMargin;
					titlesContainer.setAlpha(0);
				} else {
					rootHeight = Math.max(minimizedHeight, expandedHeight - scrollFromTop);
					dummyHeight = expandedHeight;

					// Example: with expandedHeight 200px, minimizedHeight 64px and scroll 68px,
					// the root height is 132px, the ratio is 0.5, the titles' alpha is 0.5 and hmt
					// lies halfway between the minimum and maximum margins.
					float scrollRatio = scrollFromTop / (expandedHeight - minimizedHeight);
					titlesContainer.setAlpha(1-scrollRatio);

					float hmt = minSearchHMargin + scrollRatio * (maxSearchHMargin - minSearchHMargin);
					// On a side without space the margin stays at minSearchHMargin; on a side with
					// space it follows hmt up to maxSearchHMargin.
					hm = Math.min(hasLeftSpace ? maxSearchHMargin : minSearchHMargin, hmt);
					hm2 = Math.min(hasRightSpace ? maxSearchHMargin : minSearchHMargin, hmt);
				}
				
				// animated is always true here, so heights animate only when leaving search mode;
				// scroll-driven updates apply at once.
				setViewHeight(rootView, rootHeight, animated && (currentState != null && currentState.isSearchOpen));
				setViewHeight(dummyHeaderView, dummyHeight, animated && (currentState != null && currentState.isSearchOpen));

				setViewRLMargins(searchBoxContainer, (int)hm, (int)hm2);
			}
			
			// Recorded last, so the next call compares against what was just drawn.
			currentState = state;
			lastScrollFromTop = scrollFromTop;
			lastHasLeftSpace = hasLeftSpace;
			lastHasRightSpace = hasRightSpace;
		}
	}
	
	
	
	
	/**
	 * Holds one set of header inputs. equals is not overridden, so setState treats any different
	 * instance as a change, even when its fields are identical.
	 */
	static final class HomePageHeaderState{
		@NonNull
		final String title;
		@Nullable
		final String titleImageUrl;
		final int overlayColor;
		final View.OnClickListener onSearchBoxClickListener;
		final boolean isSearchOpen;
		
		HomePageHeaderState(@NonNull String title, @Nullable String titleImageUrl, int overlayColor, View.OnClickListener onSearchBoxClickListener, boolean isSearchOpen){
			this.title = title;
			this.titleImageUrl = titleImageUrl;
			this.overlayColor = overlayColor;
			this.onSearchBoxClickListener = onSearchBoxClickListener;
			this.isSearchOpen = isSearchOpen;
		}
	}
}
