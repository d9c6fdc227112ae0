/*
 * Provides a full-screen, transparent search overlay for result type T. Subclasses supply the
 * search itself, the row text, a result filter and the click action. initComponents wires the
 * header field, the result list and a UISearchInfo: typed text goes to the subclass performSearch,
 * whose results come back through searchResultListChanged into setSearchResultsList, which filters
 * them and refills the adapter on the UI thread. Each row shows the query words highlighted, and
 * tapping a row runs actionClickOnSearchResult as a background task behind a wait dialog. Tapping
 * the background, the header back button or the device back button closes the page, and the
 * keyboard opens once the view is added.
 */
package com.jalladex.view.page.search;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.Fonts;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.androidutils.view.uidatainfo.UISearchInfo;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.jalladex.view.uicomponents.uiblock.UIBSearchHeader56dp;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchSubPage<T> extends AbstractSubPage {
	
	/**
	 * Taken from the header in initComponents; its text is read again each time a row is drawn and
	 * whenever the placeholder state is decided.
	 */
	private EditText searchEditText;
	/**
	 * Holds only the results that passed passesFilter, and is cleared and refilled on every result
	 * change.
	 */
	private REArrayAdapter<T> resultsListAdapter;
	private TextView noSearchResultsTextView;
	
	protected AbstractSearchSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_search_overlay;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override
	public final void initComponents(View inflatedView) {
		inflatedView.findViewById(R.id.subpage_search_overlay_background_view).setOnClickListener(new REAOnClickListener(AppAction.CLICK_OUTSIDE_TO_CLOSE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callBackUIThread) {
				closeSubPage();
				callBackUIThread.onUIActionCompleted();
			}
		});
		
		FrameLayout headerContainerLayout = (FrameLayout)inflatedView.findViewById(R.id.subpage_search_overlay_header_container);
		// createSearchHeader can be overridden, but any header it returns must expose backButton
		// and editText, since both are wired here.
		AbstractUIBSearchField headerUIB = createSearchHeader();
		headerUIB.backButton.setOnClickListener(new REAOnClickListener(AppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callBackUIThread) {
				closeSubPage();
				callBackUIThread.onUIActionCompleted();
			}
		});
		headerContainerLayout.addView(headerUIB.getInflatedView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		searchEditText = headerUIB.editText;
		searchEditText.setHint(getSearchHintText());
		
		final REAListView resultsListView = (REAListView)inflatedView.findViewById(R.id.subpage_search_overlay_results_listview);
		noSearchResultsTextView = (TextView)inflatedView.findViewById(R.id.subpage_search_overlay_no_results_textview);
		
		// With a placeholder text the view starts INVISIBLE, so setSearchResultsList can later
		// fade it in; a null text leaves the view as the layout defines it.
		String placeHolderText = getNoResultsPlaceHolderText();
		if (placeHolderText != null) {
			noSearchResultsTextView.setText(placeHolderText);
			noSearchResultsTextView.setVisibility(View.INVISIBLE);
		}
		
		resultsListAdapter = new REArrayAdapter<T>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				T item = getItem(position);
				
				// The title and long description are highlighted with each space-separated word of
				// the query, read when the row is drawn, so rows redrawn after typing pick up the
				// new query.
				Spanned titleCS = getHtmlHighlightedString(getSearchResultTitle(item), searchEditText.getText().toString());
				String shortDescription = getSearchResultShortDescription(item);
				String longDescription = getSearchResultLongDescription(item);
				CharSequence descriptionCS = getHtmlHighlightedString(longDescription, searchEditText.getText().toString());
				// A short description is put before the long one, joined by " - " only when both
				// exist: short "Math" with long "Room 4" gives "Math - Room 4", while an empty
				// long description leaves just "Math". The prefix is highlighted against its own
				// words, not the query.
				if (!Utils.isStringNullOrEmpty(shortDescription)) {
					if (!Utils.isStringNullOrEmpty(longDescription)) {
						shortDescription += " - ";
					}
					CharSequence shortDescriptionCS = getHtmlHighlightedString(shortDescription, shortDescription);
					
					descriptionCS = TextUtils.concat(shortDescriptionCS, descriptionCS);
				}
				
				AndroidImageLoaderUtils.RELoadableImage picture = new AndroidImageLoaderUtils.RELoadableImage(getSearchResultImgUrl(item));
				
				// The row is built with an empty title and description; the styled text, colours,
				// size and font are then applied through the view holder kept in the row's tag.
				View inflatedView = REListElementDisplay.getViewForListAdapter(controller, convertView, parent,
						new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(getSearchResultRowLayout())
						.setIconSizeDip(40)
						.setIconBackgroundOutline(false)
						.setIcon(picture)
						.setTitle("")
						.setLongDescription("")
				);
				
				SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = (SimpleListElementDisplay.SimpleListElementViewHolder)inflatedView.getTag();
				viewHolder.titleTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.dark_gray3));
				viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				viewHolder.titleTextView.setTypeface(Fonts.getRegularTF(controller.getMainActivity()));
				viewHolder.longDescriptionTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.gray));
				
				viewHolder.titleTextView.setText(titleCS);
				viewHolder.longDescriptionTextView.setText(descriptionCS);
				
				return inflatedView;
			}
		};
		resultsListView.setAdapter(resultsListAdapter);
		// Scrolling the results hides the keyboard opened for the search field.
		resultsListView.addOnScrollListenerHidingSoftKeyboard(searchEditText);
		
		resultsListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(final AdapterView<?> parent, View view, int position, long id, final REAUIActionListenerCallback callback) {
				Object objectObj = resultsListView.getItemAtPosition(position);
				if (objectObj == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				final T searchResult = (T)objectObj;
				
				// The keyboard is hidden before the wait dialog appears. After the subclass
				// action, the UI action completes with the result's id as its extra.
				AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), searchEditText);
				controller.runTaskInBackgroundWithWaitDialog(new REController.BGTaskParams()
				.setTitleTextResId(R.string.processing)
				.setMessageTextResId(R.string.please_wait)
				.setTaskRunnable(new Runnable() {
					@Override
					public void run() {
						actionClickOnSearchResult(searchResult);
						callback.onUIActionCompleted(getSearchResultId(searchResult));
					}
				}));
			}
		});
		
		int searchCharNumberThreshold = getSearchCharNumberThreshold();
		// UISearchInfo finds the field, the progress bar and the clear button by the header's view
		// ids inside the inflated view, and applies the character threshold.
		UISearchInfo<T> searchInfo = new UISearchInfo<T>(controller.getMainActivity(), inflatedView, searchCharNumberThreshold, headerUIB.getEditTextViewId(),
				headerUIB.getProgressbarViewId(), headerUIB.getClearSearchButtonViewId()) {
			@Override
			protected void performSearch(String searchText, Callback<List<T>> _callback) {
				AbstractSearchSubPage.this.performSearch(searchText, _callback);
			}
			
			@Override
			protected void searchResultListChanged(List<T> searchResults) {
				// A null list is treated as empty, so the adapter is still cleared and the
				// placeholder logic still runs.
				if (searchResults == null) {
					searchResults = new ArrayList<>();
				}
				
				setSearchResultsList(searchResults);
			}
		};
		
		// With a zero threshold the search starts at once, so results show before any input.
		if (searchCharNumberThreshold == 0) {
			searchInfo.startSearch();
		}
	}
	
	/**
	 * By default this builds a 56dp search header tinted with the branding title-bar colour.
	 */
	@NonNull
	protected AbstractUIBSearchField createSearchHeader() {
		UIBSearchHeader56dp header = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBSearchHeader56dp.class);
		header.getInflatedView().setBackgroundColor(AppBranding.getBrandingColorForTitleBar(controller.getMainActivity()));
		return header;
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// Once the page is killed, back is not consumed and passes on; otherwise the overlay
		// closes and consumes it.
		if (killed) {
			return false;
		}
		
		closeSubPage();
		return true;
	}
	
	@Override
	public int getInAnimation() {
		return 4;
	}
	@Override
	public int getOutAnimation() {
		return 4;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// This relies on initComponents having already assigned searchEditText.
		AndroidUtils.showSoftKeyboard(controller.getMainActivity(), searchEditText);
	}
	
	private void setSearchResultsList(@NonNull final List<T> _searchResults) {
		// The user id is read once on the calling thread and captured for the filter; 0 stands for
		// no logged-in user, as passesFilter expects.
		final User currentUser = controller.getSessionManager().getCurrentUser();
		final int currentUserId = (currentUser == null ? 0 : currentUser.id);
		
		// Adapter changes are posted to the UI thread because results can be delivered from
		// another thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultsListAdapter.clear();
				for (T t : _searchResults) {
					if (passesFilter(currentUserId, t)) {
						resultsListAdapter.add(t);
					}
				}
				resultsListAdapter.notifyDataSetChanged();
				
				// A GONE placeholder is never touched here; initComponents makes it INVISIBLE only
				// when a placeholder text exists. It shows when the unfiltered result list is
				// empty and the field has text, and hides otherwise. The early returns skip the
				// fade when the view is already in the target state.
				if (noSearchResultsTextView.getVisibility() != View.GONE) {
					if (_searchResults.isEmpty() && !Utils.isStringNullOrEmpty(searchEditText.getText().toString())) {
						if (noSearchResultsTextView.getVisibility() == View.VISIBLE) {
							return;
						}
						AndroidUtils.setViewVisibleWithFadeAnimation(noSearchResultsTextView, View.VISIBLE);
					}
					else {
						if (noSearchResultsTextView.getVisibility() == View.INVISIBLE) {
							return;
						}
						AndroidUtils.setViewVisibleWithFadeAnimation(noSearchResultsTextView, View.INVISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Splits highlightedText on single spaces, so "red car" highlights "red" and "car" in black;
	 * two spaces in a row produce an empty term.
	 */
	private static Spanned getHtmlHighlightedString(String str, String highlightedText) {
		return AndroidUtils.getHtmlHighlightedString(str, Color.BLACK, highlightedText.split(" "));
	}
	
	
	protected abstract void performSearch(final String query, final Callback<List<T>> _callback);
	
	
	/**
	 * This is the minimum input length passed to UISearchInfo; returning 0 also makes
	 * initComponents start a search right away.
	 */
	protected int getSearchCharNumberThreshold() {
		return 1; //override this value if you wish to force the search to be done even with no text input
	}
	
	/**
	 * Returns the message to display when no results are to be displayed
	 */
	@Nullable
	protected abstract String getNoResultsPlaceHolderText();
	
	/**
	 * Whether the element should be displayed in the results.
	 * 
	 * @param currentUserId: if a user is logged in, its id, 0 otherwise
	 */
	protected abstract boolean passesFilter(int currentUserId, T callResource);
	
	/**
	 * This id is sent with the row-selection callback once the click action has run.
	 */
	protected abstract int getSearchResultId(@NonNull T searchResult);
	protected abstract String getSearchResultImgUrl(@NonNull T searchResult);
	protected abstract String getSearchResultTitle(@NonNull T searchResult);
	protected abstract String getSearchResultShortDescription(@NonNull T searchResult);
	protected abstract String getSearchResultLongDescription(@NonNull T searchResult);
	
	@NonNull
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW;
	}
	
	@NonNull
	protected abstract String getSearchHintText();
	
	/**
	 * Runs inside the task handed to runTaskInBackgroundWithWaitDialog after a row tap.
	 */
	protected abstract void actionClickOnSearchResult(@NonNull T searchResult);
}
