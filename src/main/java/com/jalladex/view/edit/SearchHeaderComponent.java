/*
 * Adds an open/close search bar with a result list to a page header, built on SearchController.
 * The constructor passes the IDs of the edit text, progress bar and clear button to the superclass
 * and registers this component with the host page. It then colours the header from the branding
 * store and wires the open and close buttons. openSearch and closeSearch mirror each other: each
 * sets the accessibility importance of the header and search button, fades the search container,
 * shows or hides the keyboard and refreshes the layout.
 */
package com.jalladex.view.edit;

import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.page.BasePage;

public abstract class SearchHeaderComponent<T> extends SearchController<T> {
	
	@NonNull private final BasePage host;
	@Nullable private final View headerContainer;
	private final View searchContainer;
	private final REAListView resultListView;
	private final View searchButton;
	
	public SearchHeaderComponent(Activity activity, @NonNull final BasePage host, View componentContainer) {
		// Uses a debounce time of 0 ms.
		this(activity, host, componentContainer, 0);
	}
	
	public SearchHeaderComponent(Activity activity, @NonNull final BasePage host, @NonNull View componentContainer, int debounceTimeMillis) {
		super(activity, componentContainer, debounceTimeMillis, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button);
		this.host = host;
		headerContainer = componentContainer.findViewById(R.id.component_header_container);
		host.setTitleSearchInfo(this);
		componentContainer.findViewById(R.id.component_search_header_container).setBackgroundColor(BrandingStore.getTitleBarBackgroundColor(activity));
		this.searchContainer = componentContainer.findViewById(R.id.component_search_container);
		this.resultListView = componentContainer.findViewById(R.id.component_search_bar_result_listview);
		this.searchButton = componentContainer.findViewById(R.id.header_search_button);
		View closeButton = componentContainer.findViewById(R.id.component_search_bar_close_search_button);

		// searchEditText is inherited from SearchController; the result list is bound to it here.
		resultListView.attachSearchEditText(searchEditText);
		
		searchButton.setOnClickListener(new ClickListener(AnalyticsEvent2.OPEN_SEARCH_CLICK) { @Override public void onClickImpl(View v, @NonNull ClickCallback onsuccess) {
			openSearch();
			onsuccess.complete();
		}});
		
		closeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SEARCH_TEXT_BOX_CLOSE) { @Override public void onClickImpl(View v, @NonNull ClickCallback onsuccess) {
			closeSearch();
			onsuccess.complete();
		}});
		
	}

	/**
	 * Changes the right margin of the search button's parent, not of the button itself, converting
	 * the dp value to pixels. It returns without change when there is no button, no parent, or the
	 * parent's layout params carry no margins.
	 */
	public void setSearchButtonMargin(int rightMarginDps) {
		if (searchButton == null) return;
		
		View parentLayoutView = (View) searchButton.getParent();
		if (parentLayoutView == null) return;
		
		 ViewGroup.LayoutParams layoutParams = parentLayoutView.getLayoutParams();		
		if (layoutParams == null) return;
		if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) return;
		
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
		marginLayoutParams.rightMargin = (int) ViewUtils.dpToPx(parentLayoutView.getContext(), rightMarginDps);
		parentLayoutView.setLayoutParams(marginLayoutParams);
	}

	@Override
	protected @Nullable Integer getFirstBodyViewId() {
		return host == null ? null : host.getAccTravFirstBodyViewId();
	}
	
	public void setSearchButtonVisible(boolean visible) {
		if (searchButton == null) return;
		searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected @Nullable Integer getCloseButtonViewId() {
		return R.id.component_search_bar_close_search_button;
	}

	public void closeSearch() {
		// Puts the header and search button back to AUTO accessibility importance, undoing what
		// openSearch set.
		AccessibilityHelper.setImportance(headerContainer, AccessibilityHelper.Importance.AUTO);
		AccessibilityHelper.setImportance(searchButton, AccessibilityHelper.Importance.AUTO);
		// The query is cleared before the container fades out, so reopening starts with an empty
		// box.
		clearSearch();
		ViewUtils.animateVisibilityFade(searchContainer, View.GONE);
		ViewUtils.hideKeyboard(searchContainer.getContext(), (View) searchEditText);
		refreshLayout();
	}
	
	public REAListView getResultListView() {
		return resultListView;
	}
	
	/**
	 * Returns true only when the search was visible and has now been closed, and false when
	 * nothing changed.
	 */
	public boolean closeSearchIfVisible() {
		if (searchContainer.getVisibility() == View.VISIBLE) {
			closeSearch();
			return true;
		}
		return false;
	}

	protected void openSearch() {
		// While the search is open, the header and search button carry NO_HIDE_DESCENDANTS
		// importance until closeSearch resets them.
		AccessibilityHelper.setImportance(headerContainer, AccessibilityHelper.Importance.NO_HIDE_DESCENDANTS);
		AccessibilityHelper.setImportance(searchButton, AccessibilityHelper.Importance.NO_HIDE_DESCENDANTS);
		ViewUtils.animateVisibilityFade(searchContainer, View.VISIBLE);
		ViewUtils.showKeyboard(searchContainer.getContext(), searchEditText);
		refreshLayout();
	}
	
}
