/*
 * Runs a search as the user types into an EditText and shows a progress view while a request is
 * running. Each text change calls startSearch. Text shorter than the threshold clears the results
 * with null. Longer text goes to performSearch, unless a request is already running, in which case
 * it is queued through requestNeeded. searchResult handles the result: it drops results for text
 * that is no longer current and restarts if needed, otherwise hands the list to onSearchResults
 * through customSearchResult. The search flags are guarded by searchActionsMutex. The class also
 * wires focus analytics, the keyboard search key, an optional clear button, a scroll listener that
 * drops focus, and the accessibility order.
 */
package com.jalladex.androidutils.view.search;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accessibility.AccessibilityHelper;
import app.imaging.ViewUtils;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchController<T>{

    private final View searchProgressbar;
    private final Activity activity;
    protected final EditText searchEditText;
    private final int searchCharNumberThreshold;
    /**
     * Guards requestOnGoing, requestNeeded and lastSearchText, because performSearch callbacks may
     * arrive on another thread; Java monitors are reentrant, so the nested synchronized calls
     * below do not block.
     */
    private final Object searchActionsMutex = new Object();

    private boolean requestOnGoing = false;
    /**
     * Set when the text changes while a request runs; it is consumed when that request's result
     * arrives, which triggers a new startSearch.
     */
    private boolean requestNeeded = false;
    /**
     * Newest text passed to startSearch; results computed for any other text are discarded in
     * searchResult.
     */
    private String lastSearchText = "";

    /**
     * While false, the text watcher still updates its padding and previousText but starts no
     * search and sends no event.
     */
    private boolean listenTextChanges = true;
    /**
     * True only inside clearSearch, so clearing still runs startSearch but skips the text-change
     * analytics event.
     */
    private boolean clearingSearch = false;

    private final View inflatedView;
    private View clearSearchButton;
    
    private final AbsListView.OnScrollListener onScrollListener;
    
	private boolean spinnerEnabled = true;
	/**
	 * Captured before the constructor forces 8dp, then restored whenever the field holds text.
	 */
	private final int initialSearchEditTextRightPadding;

    /**
     * Implementations must call resultCallback.result eventually; until then requestOnGoing stays
     * true and newer searches only set requestNeeded.
     */
    protected abstract void performSearch(String searchText, ResultCallback<List<T>> resultCallback);
    /**
     * Receives null when the text is below the threshold, including after clearSearch.
     */
    protected abstract void onSearchResults(List<T> resultList);
    protected void onSearchEditFocusChange(boolean focus){}

    //To be called with the results of performSearch when results are ready
    public final void customSearchResult(final List<T> resultList){
        // Unlike searchResult, this does not compare against lastSearchText, so callers delivering
        // results directly bypass the stale-result check.
        synchronized (searchActionsMutex) {
            setRequestOnGoing(false);
            onSearchResults(resultList);
            if(requestNeeded){
                requestNeeded = false;
                startSearch();
            }
        }
    }

    public final @NonNull String getSearchText(){
        return searchEditText.getText().toString();
    }

    /**
     * Marks a search as started or finished and updates the progress indicator accordingly.
     */
    public final void setSearchStarted(boolean started){
        // Only the running flag and progress view change; requestNeeded is left as it is.
        setRequestOnGoing(started);
    }

    public final AbsListView.OnScrollListener getScrollListener() {
        return onScrollListener;
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public final boolean isSearching(){
        return requestOnGoing;
    }

    public final void setSearchTextWithoutTriggeringSearch(String text){
        listenTextChanges = false;
        ViewUtils.setTextSafe(searchEditText, text);
        listenTextChanges = true;
    }

    public SearchController(final Activity activity, View inflatedView, int searchEditTextId, int progressbarId, int clearSearchBtnId) {
        // Uses a default threshold of 3 characters.
        this(activity, inflatedView, 3, searchEditTextId, progressbarId, clearSearchBtnId);
    }

    private void actionClearSearchTextViewFocus(){
        ViewUtils.hideKeyboard(activity, inflatedView);
        searchEditText.clearFocus();
    }

    public SearchController(final Activity activity, final View inflatedView, int searchCharNumberThreshold, int searchEditTextId, int progressbarId, int clearSearchBtnId) {
        this.activity = activity;
        this.inflatedView = inflatedView;
        this.searchCharNumberThreshold = searchCharNumberThreshold;
        this.searchEditText = (EditText) inflatedView.findViewById(searchEditTextId);
        this.initialSearchEditTextRightPadding = this.searchEditText.getPaddingRight();
        // The field starts with 8dp right padding; the text watcher switches between this and the
        // captured padding as the text empties or fills.
        ViewUtils.setPaddingRightDp(this.searchEditText, 8);
        this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

        	// The last focus value already handled, so repeated callbacks with no real change
        	// produce no event.
        	private boolean currentFocus = searchEditText.hasFocus();

            @Override 
            public void onFocusChange(View v, boolean hasFocusArg){
            	// Posted so the check reads the field's focus after the change settles; the
            	// callback argument is ignored.
            	inflatedView.post(new Runnable() {
					@Override
					public void run() {
						boolean hasFocus = searchEditText.hasFocus();
		        		if(currentFocus == hasFocus)
		        			return;
		        		currentFocus = hasFocus;  
						if(hasFocus)
		                    EventTracker.reportView(searchEditText, AnalyticsEvent2.SEARCH_TEXT_BOX_FOCUS);
		        		onSearchEditFocusChange(hasFocus);
					}
				});
            }
        });
        

        this.searchEditText.addTextChangedListener(new SimpleTextWatcher() {
        	
        	// Lets the watcher ignore callbacks where the text is unchanged.
        	private String previousText = searchEditText.getText().toString();

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		
        		if(previousText.equals(searchEditText.getText().toString()))
        			return;
        		
        		previousText = searchEditText.getText().toString();
        		
        		if(GeneralUtils.isEmpty(previousText)) {
        			ViewUtils.setPaddingRightDp(searchEditText, 8);
        		}else {
        			ViewUtils.setPaddingRight(searchEditText, initialSearchEditTextRightPadding);
        		}
        		
        		// Every real change searches: with threshold 3, typing "ab" yields
        		// onSearchResults(null), and "abc" starts a request.
        		if(listenTextChanges){
        			startSearch();
        			if(!clearingSearch)
        				EventTracker.reportView(searchEditText, AnalyticsEvent2.SEARCH_TEXT_BOX_TEXT_CHANGE);
        			if(clearSearchButton != null) {
        				// The clear button is visible only while the field has text.
        				clearSearchButton.setVisibility((searchEditText.getText().length() == 0) ? View.GONE : View.VISIBLE);
        			}
        		}
        	}
        });
        
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key only hides the keyboard, because the search already ran
                // on the text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ViewUtils.hideKeyboard(activity, searchEditText);
                    return true;
                }
                return false;
            }
        });
        
        this.searchProgressbar = inflatedView.findViewById(progressbarId);
        
        // findViewById returns null if the id is absent, so the clear button is optional
        // throughout.
        this.clearSearchButton = inflatedView.findViewById(clearSearchBtnId);
        if(clearSearchButton != null) {
        	this.clearSearchButton.setOnClickListener(new ClickListener(EventTracker.getFifthId()) {
				@Override
				public void onClickImpl(View v, ClickCallback callback) {
					clearSearch();
					callback.complete();
				}
			});
        	clearSearchButton.setVisibility(View.GONE);
        }
 
        // Sets the progress view's initial state: invisible, or gone if the spinner is disabled.
        setRequestOnGoing(false);
        
        this.onScrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll hides the keyboard and clears focus.
				if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState)
					actionClearSearchTextViewFocus();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		};
    }
    
    /**
     * Example: "abc" is running and the user types "abcd", so requestNeeded is set. When "abc"
     * returns it differs from lastSearchText and is dropped, and "abcd" starts instead.
     */
    private void searchResult(String searchText, List<T> resultList) {
        synchronized (searchActionsMutex) {
            setRequestOnGoing(false);
            if (!lastSearchText.equals(searchText))  {
                if(requestNeeded) {
                    requestNeeded = false;
                    startSearch();
                }
                return;
            }
            customSearchResult(resultList);
        }
    }

    /**
     * The flag changes at once on the calling thread, while the view update is posted to the UI
     * thread. INVISIBLE keeps the view's space; a disabled spinner is always GONE.
     */
    private void setRequestOnGoing(final boolean _onGoing) {
        requestOnGoing = _onGoing;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(searchProgressbar == null) { return; }

                if (spinnerEnabled) {
                    // Show or hide progress bar
                    searchProgressbar.setVisibility(_onGoing ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // Hide progress bar
                    searchProgressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * setText("") runs the watcher, which calls startSearch with empty text; below a positive
     * threshold this reports null results.
     */
    protected void clearSearch() {
        clearingSearch = true;
        searchEditText.setText("");
        clearingSearch = false;
        actionClearSearchTextViewFocus();
    }

    public void startSearch() {
        synchronized (searchActionsMutex) {
            final String searchText = searchEditText.getText().toString();
            // Resetting lastSearchText here also means that an in-flight result for the longer
            // text no longer matches and is dropped.
            if(searchText.length() < searchCharNumberThreshold){
                onSearchResults(null);
                lastSearchText = searchText;
                setRequestOnGoing(false);
                return;
            }

            lastSearchText = searchText;

            if(requestOnGoing){
                requestNeeded = true;
                return;
            }

            setRequestOnGoing(true);
            // The callback captures this searchText, so searchResult can compare it with
            // lastSearchText.
            performSearch(searchText, new ResultCallback<List<T>>() {
                @Override
                public void result(@Nullable List<T> resultList) {
                    searchResult(searchText, resultList);
                }
            });
        }
    }

    /** Id of the result list (first in the accessibility order after the field), or null. */
    protected @Nullable Integer getListViewId() {
        return null;
    }

    /** Id of the first view of the page body, reached after the search views, or null. */
    protected @Nullable Integer getFirstBodyViewId() {
        return null;
    }

    /** Id of the button closing the search, or null. */
    protected @Nullable Integer getCloseButtonViewId() {
        return null;
    }

    /**
     * Links the accessibility traversal: search field, clear button, close button, result list,
     * then the page body; ids that are null are skipped.
     */
    public void refreshLayout() {
        // Example: with no clear button and only a list id, the order is the field and then the
        // list.
        final List<Integer> ids = new ArrayList<>();
        ids.add(searchEditText.getId());
        if (clearSearchButton != null) ids.add(clearSearchButton.getId());
        for (Integer id : new Integer[]{getCloseButtonViewId(), getListViewId(), getFirstBodyViewId()})
            if (id != null) ids.add(id);
        final int[] order = new int[ids.size()];
        for (int i = 0; i < order.length; i++) order[i] = ids.get(i);
        AccessibilityHelper.setTraversalOrderByIds(inflatedView, order);
    }

    /** Shows or hides the search text field. */
    public void setSearchFieldVisible(boolean visible) {
        searchEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSpinnerEnabled(boolean enable) {
    	// Takes effect at the next setRequestOnGoing call.
    	spinnerEnabled = enable;
    }
}
