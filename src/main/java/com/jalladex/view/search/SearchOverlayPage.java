/*
 * Full-screen transparent search overlay: a search header over a result list, plus a no-results
 * message. initComponents wires the header's text field to a SearchController that calls the
 * subclass's searchResources. Results go to updateResults, which keeps only the items matchesUser
 * accepts for the signed-in user and refreshes the adapter on the UI thread. Each row is built by
 * createRowView with the query words highlighted. Selecting a row runs onResourceSelected inside a
 * progress task, and the background, the back button or system back each close the overlay.
 */
package com.jalladex.view.search;

import app.chat.AppController;
import app.imaging.ActivityThemeHelper;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UserRowFactory;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.jalladex.view.uicomponents.uiblock.UIBSearchHeader56dp;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchOverlayPage<T> extends SubPage {
	/**
	 * All three fields are set in initComponents and read later by updateResults, createRowView
	 * and viewAdded.
	 */
	private ItemListAdapter<T> resultsAdapter;
	private EditText           searchEditText;
	private TextView           noResultsTextView;
	
	protected SearchOverlayPage(MainViewController controller) {
		super(controller);
	}
	
	/**
	 * Splits search on single spaces and highlights each word in text; for example, "intro prog"
	 * gives the terms intro and prog.
	 */
	private static Spanned highlightMatches(String text, String search) {
		return ViewUtils.highlight(text, Color.BLACK, search.split(" "));
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_search_overlay;
	}
	
	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getOutAnimation() {
		return 4;
	}
	
	@Override
	public int getInAnimation() {
		return 4;
	}
	
	/**
	 * Shortest query that triggers a search; a subclass that returns 0 gets a search before
	 * anything is typed.
	 */
	protected int getMinQueryLength() {
		return 1;
	}
	
	@Override
	public final void initComponents(View v) {
		
		final View backgroundView = v.findViewById(R.id.subpage_search_overlay_background_view);
		// Taps on the background view close the overlay.
		backgroundView.setOnClickListener(new ClickListener(AnalyticsEvent2.CLICK_OUTSIDE_TO_CLOSE) {
			
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onDoneCallback) {
				closeSubPage();
				onDoneCallback.complete();
			}
			
		});
		// Screen readers skip this close-on-tap area.
		AccessibilityHelper.setImportance(backgroundView, AccessibilityHelper.Importance.NO);
		
		FrameLayout headerContainer = v.findViewById(R.id.subpage_search_overlay_header_container);
		
		// Built by the overridable createSearchField; its back button, edit text and view ids are
		// all used below.
		AbstractUIBSearchField searchHeader = createSearchField();
		searchHeader.backButton.setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onDoneCallback) {
				closeSubPage();
				onDoneCallback.complete();
			}
		});
		headerContainer.addView(searchHeader.getInflatedView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		searchEditText = searchHeader.editText;
		searchEditText.setHint(getSearchHint());
		
		final REAListView resultsListView = v.findViewById(R.id.subpage_search_overlay_results_listview);
		
		noResultsTextView = v.findViewById(R.id.subpage_search_overlay_no_results_textview);
		String noResultsText = getNoResultsText();
		// With no text supplied, the view keeps its layout visibility, and updateResults leaves it
		// alone if that visibility is GONE.
		if (noResultsText != null) {
			noResultsTextView.setText(noResultsText);
			noResultsTextView.setVisibility(View.INVISIBLE);
		}
		
		// Rows come from createRowView, which subclasses may override.
		resultsAdapter = new ItemListAdapter<T>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View getItemView(int position, @Nullable final View convertView, @Nullable ViewGroup parent) {
				final T data = getItem(position);
				return createRowView(convertView, parent, data);
			}
			
		};
		resultsListView.setAdapter(resultsAdapter);
		
		resultsListView.attachSearchEditText(searchEditText);
		
		resultsListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View v, int position, long id, final ClickCallback onDoneCallback) {
				
				// Taps on positions with no item are ignored.
				final Object selectedRow = resultsListView.getItemAtPosition(position);
				if (selectedRow == null)
					return;
				
				ViewUtils.hideKeyboard(controller.getMainActivity(), searchEditText);
				
				// Selection runs as a progress task with processing and please-wait texts.
				// onResourceSelected is called first, and the click then completes with the item's
				// id from getItemId.
				AppController.Builder progressTask = new AppController.Builder();
				progressTask.setTitleRes(R.string.processing);
				progressTask.setMessageRes(R.string.please_wait);
				progressTask.setTask(new Runnable() {
					@Override
					public void run() {
						onResourceSelected((T) selectedRow);
						
						onDoneCallback.completeWithExtra(SearchOverlayPage.this.getItemId((T) selectedRow));
						
					}
				});
				controller.postProgressTask(progressTask);
			}
		});
		
		int minQueryLength = getMinQueryLength();
		// Gets the minimum query length and the header's edit text, progress bar and clear-button
		// ids. Typed text goes to searchResources, and results come back through onSearchResults.
		SearchController<T> textSearchHelper = new SearchController<T>(controller.getMainActivity(), v,
				minQueryLength, searchHeader.getEditTextViewId(),
				searchHeader.getProgressbarViewId(), searchHeader.getClearSearchButtonViewId()) {
			@Override
			protected void performSearch(String text, ResultCallback<List<T>> callback) {
				searchResources(text, callback);
			}
			
			@Override
			protected void onSearchResults(List<T> resources) {
				// A null result is treated as empty, which clears the list.
				if (resources == null)
					resources = new ArrayList<>();

				updateResults(resources);
			}
			
		};

		// Accessibility navigation moves from the header to the result list.
		AccessibilityHelper.setTraversalOrderByIds(searchHeader.getInflatedView(), new int[]{resultsListView.getId()});
		
		// With no minimum length, the search starts as soon as the overlay is built.
		if (minQueryLength == 0)
			textSearchHelper.startSearch();
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pans the window instead of resizing it when the keyboard opens.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Opens the keyboard on the search field when the overlay appears; this relies on
		// initComponents having set searchEditText.
		ViewUtils.showKeyboard(controller.getMainActivity(), searchEditText);
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// Once the page is killed, the back press is not consumed; otherwise it closes the overlay
		// and is consumed.
		if (killed)
			return false;
		
		closeSubPage();
		return true;
	}
	
	protected abstract void searchResources(String text, ResultCallback<List<T>> callback);

	protected abstract boolean matchesUser(int userId, T data);
	
	private void updateResults(@NonNull final List<T> data) {
		// With no signed-in user, matchesUser receives id 0.
		final User user = controller.getSessionManager().getCurrentUser();
		final int userId = user == null ? 0 : user.id;
		
		// Posted to the UI thread so that adapter and view changes happen there, whatever thread
		// delivered the results.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultsAdapter.clear();

				for (T d : data) {
					// Only items that matchesUser accepts are added.
					if (matchesUser(userId, d)) {
						resultsAdapter.add(d);
					}
				}
				
				resultsAdapter.notifyDataSetChanged();
				
				// A no-results view that is GONE is never shown or hidden here.
				if (noResultsTextView.getVisibility() == View.GONE)
					return;
				
				// The message appears only for an empty result to a non-empty query; the check
				// uses data from before matchesUser filtering.
				if (data.isEmpty() && !GeneralUtils.isEmpty(searchEditText.getText().toString())) {
					// The visibility checks skip the fade when the view is already in its target
					// state.
					if (noResultsTextView.getVisibility() == View.VISIBLE)
						return;
					
					ViewUtils.animateVisibilityFade(noResultsTextView, View.VISIBLE);
				} else {
					if (noResultsTextView.getVisibility() == View.INVISIBLE)
						return;

					ViewUtils.animateVisibilityFade(noResultsTextView, View.INVISIBLE);
				}
			}
		});
	}
	
	@NonNull
	protected View createRowView(@Nullable final View convertView, @Nullable ViewGroup parent, @NonNull T data) {
		// Title words that match the current query are highlighted.
		Spanned title = highlightMatches(getTitle(data), searchEditText.getText().toString());
		String prefix = getLeadingText(data);
		String subtitle = getSubtitle(data);
		
		CharSequence desc;
		// With a leading text, the description is the prefix, then " - " if a subtitle exists,
		// then the highlighted subtitle. Example: prefix CS101 and subtitle Intro give "CS101 -
		// Intro".
		if (!GeneralUtils.isEmpty(prefix)) {
			desc = highlightMatches(subtitle, searchEditText.getText().toString());
			if (!GeneralUtils.isEmpty(subtitle)) {
				prefix += " - ";
			}
			// The prefix is passed as its own search terms, so all of its words are highlighted.
			Spanned prefixSpanned = highlightMatches(prefix, prefix);
			desc = TextUtils.concat(prefixSpanned, desc);
			
		} else {
			desc = highlightMatches(subtitle, searchEditText.getText().toString());
		}
		String imageUrl = getImageUrl(data);
		ImageLoader.ImageSource imageSource = new ImageLoader.ImageSource(imageUrl);
		
		ListElementData elementData = new ListElementData();
		elementData.setElementSize(getRowStyle());
		elementData.setImageSize(40);
		elementData.setClickable(false);
		elementData.setImage(imageSource);
		// Placeholders only; the styled title and description are set on the view holder below.
		elementData.setTitle("");
		elementData.setLongDescription("");
		View view = UserRowFactory.createRow(controller, convertView, parent, elementData);
		// Relies on UserRowFactory tagging the row with its ElementViewHolder.
		ListElementViews.ElementViewHolder tag = (ListElementViews.ElementViewHolder) view.getTag();
		tag.titleText.setTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.dark_gray3));
		tag.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tag.titleText.setTypeface(ActivityThemeHelper.getTitleTypeface(controller.getMainActivity()));
		tag.titleText.setText(title);
		// The description line is hidden when its text is empty, for example when there is no
		// prefix and the subtitle is empty.
		if (GeneralUtils.isEmpty(desc.toString())) {
			tag.longDescriptionText.setVisibility(View.GONE);
		} else {
			tag.longDescriptionText.setVisibility(View.VISIBLE);
			tag.longDescriptionText.setTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.gray));
			tag.longDescriptionText.setText(desc);
		}
		return view;
	}
	
	protected abstract int getItemId(@NonNull T type);
	
	protected abstract void onResourceSelected(@NonNull T data);
	
	@NonNull
	protected AbstractUIBSearchField createSearchField() {
		// Default header: a 56dp search header tinted with the branding title bar color.
		// Subclasses can return another AbstractUIBSearchField.
		UIBSearchHeader56dp h = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBSearchHeader56dp.class);
		h.getInflatedView().setBackgroundColor(BrandingStore.getTitleBarBackgroundColor(controller.getMainActivity()));
		
		return h;
	}
	
	@NonNull
	protected abstract String getSearchHint();
	
	@Nullable
	protected abstract String getNoResultsText();
	
	protected abstract String getTitle(@NonNull T type);
	
	protected abstract String getLeadingText(@NonNull T type);
	
	protected abstract String getSubtitle(@NonNull T type);
	
	@NonNull
	protected ListElementViews.ElementSize getRowStyle() {
		// Default row size, which subclasses may override.
		return ListElementViews.ElementSize.VERY_BIG_ROW;
	}

	protected abstract String getImageUrl(@NonNull T type);
}
