/*
 * Adds a title-bar search overlay on top of UISearchInfo: the superclass gets the ids of the
 * search text box, progress bar and clear button, and this class wires the header's open and close
 * buttons. Opening fades the search container in and shows the keyboard. Closing clears the
 * search, fades the container out and hides the keyboard. The page is given this instance in the
 * constructor, which lets it route back presses to interceptBackButtonAction.
 */
package com.jalladex.view.uidatainfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uidatainfo.UISearchInfo;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.view.page.AbstractPage;

public abstract class UITitleSearchInfo<T> extends UISearchInfo<T> {
	
	private final REAListView searchResultListView;
	private final View openSearchButton;
	private final View searchContainer;

	public UITitleSearchInfo(Activity activity, AbstractPage page, View headerOrRootView) {
		this(activity, page, headerOrRootView, 0);
	}

	public UITitleSearchInfo(Activity activity, AbstractPage page, View headerOrRootView, int defaultPageSizeInDip) {
		super(activity, headerOrRootView, defaultPageSizeInDip,
				R.id.component_search_bar_search_edittext,
				R.id.component_search_bar_progressbar,
				R.id.component_search_bar_clear_search_button);
		// Registered with the page before the views are looked up, so the page holds the instance
		// even if a later lookup fails.
		page.setTitleSearchInfo(this);

		View searchHeaderContainer = headerOrRootView.findViewById(R.id.component_search_header_container);
		// The header background uses the same branding color as the title bar.
		searchHeaderContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(activity));

		searchContainer = headerOrRootView.findViewById(R.id.component_search_container);
		searchResultListView = (REAListView) headerOrRootView.findViewById(R.id.component_search_bar_result_listview);

		openSearchButton = headerOrRootView.findViewById(R.id.header_search_button);
		View closeSearchButton = headerOrRootView.findViewById(R.id.component_search_bar_close_search_button);

		// Scrolling the result list hides the soft keyboard that belongs to the inherited
		// searchEditText.
		searchResultListView.addOnScrollListenerHidingSoftKeyboard(searchEditText);

		openSearchButton.setOnClickListener(new REAOnClickListener(AppAction.SEARCH_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callbacks) {
				openSearch();
				callbacks.onUIActionCompleted();
			}
		});

		closeSearchButton.setOnClickListener(new REAOnClickListener(AppAction.SEARCH_TEXT_BOX_CLOSE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callbacks) {
				closeSearch();
				callbacks.onUIActionCompleted();
			}
		});
	}

	/**
	 * Clears the query first, so the results are reset before the container fades out.
	 */
	public void closeSearch() {
		clearSearchAction();
		AndroidUtils.setViewVisibleWithFadeAnimation(searchContainer, View.GONE);
		AndroidUtils.hideSoftKeyboard(searchContainer.getContext(), searchEditText);
	}

	public REAListView getSearchResultListView() {
		return searchResultListView;
	}

	/**
	 * Returns true and closes the search when the container is visible, consuming the back press;
	 * returns false otherwise, leaving the press to the caller.
	 */
	public boolean interceptBackButtonAction() {
		if (searchContainer.getVisibility() == View.VISIBLE) {
			closeSearch();
			return true;
		}else {
			return false;
		}
	}

	protected void openSearch() {
		AndroidUtils.setViewVisibleWithFadeAnimation(searchContainer, View.VISIBLE);
		AndroidUtils.showSoftKeyboard(searchContainer.getContext(), searchEditText);
	}

	/**
	 * Each missing piece (button, parent, layout params or margin support) makes this a silent
	 * no-op. The dip value is converted to pixels through AndroidUtils.dipToPixels and truncated
	 * to int before it is set on the button's parent.
	 */
	public void setOpenSearchButtonRightMarginDip(int marginInDip) {
		if (openSearchButton == null) return;

		View buttonContainer = (View) openSearchButton.getParent();
		if (buttonContainer == null) return;

		ViewGroup.LayoutParams buttonContainerLayoutParams = buttonContainer.getLayoutParams();
		if (buttonContainerLayoutParams == null) return;

		if (!(buttonContainerLayoutParams instanceof ViewGroup.MarginLayoutParams)) return;

		((ViewGroup.MarginLayoutParams)buttonContainerLayoutParams).rightMargin = (int) AndroidUtils.dipToPixels(buttonContainer.getContext(), marginInDip);
		buttonContainer.setLayoutParams(buttonContainerLayoutParams);

	}

	/**
	 * Does nothing when the layout has no open-search button.
	 */
	public void setOpenSearchButtonVisible(boolean visible) {
		if (openSearchButton == null) return;
		openSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
