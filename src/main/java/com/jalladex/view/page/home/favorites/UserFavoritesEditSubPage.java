/*
 * Lets the user edit their saved favorites: it loads every favorite from the server, shows the
 * user's ordered favorites as a draggable section, and lists the remaining candidates in sections
 * below, all filtered by the search text. Each drag or toggle changes currentUserFavorites locally
 * and sends an (old, new) snapshot pair to enqueueUserFavoriteUpdate. That method works out the
 * difference as one add, remove or reorder web call. Only one call runs at a time; later pairs
 * wait in currentChangesQueue and run in turn after each success. A failure drops the queue and
 * restores the snapshot taken before the failed change.
 */
package com.jalladex.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.home.UserFavoriteWelcomeMessageSubPage;
import com.jalladex.view.uicomponents.READragListView;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorite;
import com.jalladex.view.edit.SearchHeaderComponent;
import com.woxthebox.draglistview.DragListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserFavoritesEditSubPage extends SubPage {
	
	private TextView             closeButton;
	private View                 progressBar;
	private UserFavoriteListAdapter   dragListAdapter;

	/**
	 * Default cap on the number of favorites, replaced on every successful load by the app
	 * configuration value; reaching it turns off toggling on candidate rows.
	 */
	private int currentFavoritesMax = 12;
	
	/**
	 * Null means search is closed; an empty string means search is open with no query, which hides
	 * the close button and the reorder action but keeps section titles.
	 */
	private @Nullable String currentSearchText = null;
	
	/**
	 * Every favorite returned by the server, including entries with a null id; candidate sections
	 * are built from this list.
	 */
	private final @NonNull List<UserFavorite> rawUserFavoritesList = new ArrayList<>();
	
	/**
	 * The user's actual favorites in display order, seeded only with entries that had an id at
	 * load and then edited locally before the server confirms.
	 */
	private final @NonNull List<UserFavorite>       currentUserFavorites   = new ArrayList<>();
	/**
	 * Mix of DisplayedFavoriteSection headers and DisplayedFavorite rows given to the adapter;
	 * when favorites are shown, index 0 is their header, hence the -1 offset in drag handling.
	 */
	private final @NonNull List<Object>             currentDisplayFavorites = new ArrayList<>();
	
	private boolean isReordering     = false;
	/**
	 * Read and written under the currentChangesQueue lock; it stays true from the moment a change
	 * is sent until the queue drains or a call fails.
	 */
	private boolean isPerformingChange = false;
	/**
	 * Each pair holds the favorites list before and after one pending change.
	 */
	private final @NonNull List<Pair<List<UserFavorite>, List<UserFavorite>>> currentChangesQueue = new ArrayList<>();
	
	/**
	 * Ids are needed for delete and reorder calls; entries without an id have no key here.
	 */
	private final @NonNull Map<String, Integer> favoriteIdsMap = new HashMap<>(); // key = obj_type - obj_id , value = favorite id (to make DELETE calls)
	
	
	
	public UserFavoritesEditSubPage(@NonNull MainViewController mainView) {
		super(mainView);
	}


	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EDIT_USER_FAVORITES;
	}
	

	@Override
	protected int getTitleStringResId() {
		return R.string.favorites;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_favorites;
	}
	
	
	@Override
	protected void initComponents(View rootView) {
		READragListView dragListView = (READragListView)rootView.findViewById(R.id.subpage_my_favorites_draglistview);
		dragListView.setupRecyclerView();
		dragListView.setDragListCallback(new DragListView.DragListCallback() {
			
			// Adapter position p maps to currentUserFavorites index p-1; with 3 favorites only
			// positions 1 to 3 qualify, so candidate and search rows below can't be moved or
			// receive a drop.
			private boolean isPositionDraggable(int _position) {
				return _position != 0 && //header positions can never be dragged 
						(_position - 1) < currentUserFavorites.size(); // this is used for search results, only the "real" favorites list is draggable
			}
			
			@Override
			public boolean canDropItemAtPosition(int _position) {
				return isPositionDraggable(_position);
			}
			
			@Override
			public boolean canDragItemAtPosition(int _position) {
				return isPositionDraggable(_position);
			}
		});
		dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
			
			@Override
			public void onItemDragEnded(int _firstPositionIndex, int _secondPositionIndex) {
				
				if (_firstPositionIndex == _secondPositionIndex)
					return; // drop at same place
				
				// Snapshot taken before the move so a failed save can restore it.
				List<UserFavorite> oldUserFavorites = new ArrayList<>(currentUserFavorites);
				
				int first  = _firstPositionIndex  - 1;
				int second = _secondPositionIndex - 1;
				
				// Remove then insert: dragging position 1 to 3 on [A,B,C] gives first=0, second=2
				// and yields [B,C,A]; the size is unchanged, so the update is treated as a
				// reorder.
				UserFavorite tmpObj = currentUserFavorites.remove(first);
				currentUserFavorites.add(second, tmpObj);
				
				List<UserFavorite> newUserFavorites = new ArrayList<>(currentUserFavorites);
				
				enqueueUserFavoriteUpdate(oldUserFavorites, newUserFavorites, false);
				
				AppController.logActionWithContext(controller.getMainActivity(), null, AnalyticsEvent2.FAVORITE_REORDER_DROP, null);
			}
		});
		dragListAdapter = new UserFavoriteListAdapter() {
			
			@Override
			protected void onToggleFavorite(final int _objType, final int _objId) {
				// The tapped row's isFavorited flag decides add versus remove; if the row is no
				// longer displayed the tap is ignored.
				final DisplayedFavorite displayedFavorite = getDisplayedFavorite(_objType, _objId);
				if (displayedFavorite == null) return;
				
				// Posted to the UI thread because onToggleFavoriteRun edits lists the adapter
				// shows.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onToggleFavoriteRun(displayedFavorite, _objType, _objId);
					}
				});
			}
		};
		dragListView.setAdapter(dragListAdapter);
		
		closeButton   = (TextView) rootView.findViewById(R.id.subpage_my_favorites_close_button);
		progressBar = rootView.findViewById(R.id.subpage_my_favorites_progressbar);
		closeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View _v, ClickCallback _callback) {
				closeSubPage();
				
				_callback.complete();
			}
		});
		// Each search callback sets currentSearchText on the UI thread and rebuilds the display
		// list; filtering happens locally, not in the search component.
		new SearchHeaderComponent<Object>(controller.getMainActivity(), this, rootView, 0) {
			@Override
			protected void openSearch() {
				super.openSearch();

				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentSearchText = "";
						refreshLocalUIRun();
					}
				});
			}
			@Override
			public void closeSearch() {
				super.closeSearch();

				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentSearchText = null;
						refreshLocalUIRun();
					}
				});
			}
			@Override
			protected void onSearchResults(List<Object> _resultList) {
				// ignore, handled in performSearch
			}
			@Override
			protected void performSearch(final String _searchText, ResultCallback<List<Object>> _queryResultListCallback) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentSearchText = _searchText;
						refreshLocalUIRun();
					}
				});
				
				// Returns null results because the filtered list is already shown by
				// refreshLocalUIRun, and onSearchResults ignores them.
				_queryResultListCallback.result(null);
			}
		};
	}
	
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// Drops pending changes; a request already in flight still reports to
		// onWebServiceRequestFinished.
		synchronized (currentChangesQueue) {
			currentChangesQueue.clear();
		}
	}
	
	
	/**
	 * Refreshes exactly once, as soon as no user modification is running. The listener is
	 * registered before the direct check so a modification ending in between is not missed, and
	 * the shared firstRefreshDone flag, held in an array so the listener can set it, lets only one
	 * of the two paths call refreshUI.
	 */
	public void refreshAsSoonAsUserModificationOver() {
		final boolean[] firstRefreshDone = new boolean[] { false };
		
		addSessionManagerListener(new ConnectionListener2()  {
			@Override
			public void onSessionStateChanged(boolean _isCurrentUserModificationOnGoing)  {
				if (_isCurrentUserModificationOnGoing) return; // only refresh once the modification is over
				
				// Quick check without the lock, repeated inside it so that two callers can't both
				// pass.
				if (!firstRefreshDone[0] && !controller.getSessionManager().isCurrentUserModificationOnGoing()) {
					synchronized (firstRefreshDone) {
						if (firstRefreshDone[0]) return; // no double call
						if (controller.getSessionManager().isCurrentUserModificationOnGoing()) return;
						
						firstRefreshDone[0] = true;
					}
					
					refreshUI();
					return;
				}
			}
		});
		
		// Direct path: refresh now if nothing is in progress; otherwise the listener refreshes
		// later.
		synchronized (firstRefreshDone) {
			if (firstRefreshDone[0]) return;
			if (controller.getSessionManager().isCurrentUserModificationOnGoing()) return;
			
			firstRefreshDone[0] = true;
		}
		
		refreshUI();
	}
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		UserFavoriteWelcomeMessageSubPage.displayIfNeeded(mainView);
		
		refreshAsSoonAsUserModificationOver();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		setWaitViewVisible(true);
		
		// A reload replaces the lists, so queued snapshot pairs would no longer match them.
		synchronized (currentChangesQueue) {
			currentChangesQueue.clear();
		}
		
		// A null resource or a missing app configuration closes the page instead of showing a
		// partial list.
		controller.getUserDataSync().loadFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			protected void requestResult(final @Nullable ResourcesListResource<UserFavorite> _resource) {
				if (_resource == null) {
					closeSubPage();
					return;
				}
				
				AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
				if (appConfiguration == null) {
					closeSubPage();
					return;
				}
				
				currentFavoritesMax = appConfiguration.max_num_user_favorites;
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						rawUserFavoritesList.clear();
						currentUserFavorites.clear();
						favoriteIdsMap.clear();
						
						// Every entry goes into the raw list and the id map (a null id removes its
						// key), but only entries with an id become current favorites.
						for (UserFavorite userFavorite : _resource.resourcesList) {
							rawUserFavoritesList.add(userFavorite);
							
							setFavoriteId(userFavorite, userFavorite.id);
	
							if (userFavorite.id != null)
								currentUserFavorites.add(userFavorite);
						}
						
						refreshLocalUIRun();
	
						setWaitViewVisible(false);
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	
	@UiThread
	private void refreshLocalUIRun() {
		// The search button is hidden while reordering, and the close button is hidden whenever
		// search is open, even with empty text.
		setSearchButtonVisible(!isReordering); // cannot search while reordering
		closeButton.setVisibility(currentSearchText == null ? View.VISIBLE : View.GONE);
		
		updateDisplayedFavoritesList();
		// The same list instance is handed to the adapter after every rebuild.
		dragListAdapter.setItemList(currentDisplayFavorites);
	}
	
	@UiThread
	private void updateDisplayedFavoritesList() {
		currentDisplayFavorites.clear();
		
		boolean  isUsingSearch = currentSearchText != null;
		// An empty search text keeps the normal section titles and hint but still hides the
		// reorder action; only non-empty text shows the single search-results header.
		boolean hasSearchQuery = currentSearchText != null && currentSearchText.length() > 0;
		
		if (hasSearchQuery) {
			currentDisplayFavorites.add(new DisplayedFavoriteSection(controller.getMainActivity().getString(R.string.search_results))); // display results header
		}
		
		// Keys of rows placed in the favorites section, so the candidate sections skip them.
		Set<Pair<Integer, Integer>> addedFavoritesIds = new HashSet<>();
		
		List<UserFavorite> userFavoritesToAdd = getSearchFilteredList(currentUserFavorites);
		
		// add user favorites
		{
			if (!userFavoritesToAdd.isEmpty()) {
				String actionText = null;
				ClickListener actionClickListener = null;
				
				// The reorder or done action appears only with search closed and more than one
				// favorite shown.
				if (!isUsingSearch && userFavoritesToAdd.size() != 1) { // don't reorder if only one element displayed
					actionText = controller.getMainActivity().getString(isReordering ? R.string.done : R.string.reorder);
					actionClickListener = new ClickListener(isReordering ? AnalyticsEvent2.STOP_FAVORITES_REORDER : AnalyticsEvent2.START_FAVORITES_REORDER) {
						@Override
						public void onClickImpl(View v, ClickCallback callback) {
							// Flipping the mode and rebuilding also hides the search button and
							// all candidate sections.
							isReordering = ! isReordering;
							refreshLocalUIRun();
							
							callback.complete();
						}
					};
				}
				
				for (UserFavorite userFavorite : userFavoritesToAdd) {
					addedFavoritesIds.add(new Pair<Integer, Integer>(userFavorite.obj_type, userFavorite.obj_id));
				}
				
				// Hint such as "(3/12)" for 3 favorites under a cap of 12.
				String hintText = hasSearchQuery ? null : getUserFavoritesHintText();
				addDisplayFavorites(userFavoritesToAdd, hasSearchQuery ? null : R.string.my_favorites,
						true /* showFavoritedInfo */,
						true /* isReorderable */,
						hintText, actionText, actionClickListener);
			}
		}
		
		if (isReordering) {
			return; // keep list at its normal state
		}
		
		List<UserFavorite> campusGuideList = new ArrayList<>();
		List<UserFavorite> myProfileList = new ArrayList<>();
		// Candidates are raw entries whose key isn't already shown as a favorite, split by
		// obj_type; other types are left out.
		for (UserFavorite userFavorite : rawUserFavoritesList) {
			if (addedFavoritesIds.contains(new Pair<Integer, Integer>(userFavorite.obj_type, userFavorite.obj_id)))
				continue; // skip favorites already favorited
			
			if        (userFavorite.obj_type == 1) { // add campus guide articles
				campusGuideList.add(userFavorite);
				
			} else if (userFavorite.obj_type == 2) {  // add profile-page articles
				myProfileList.add(userFavorite);
			}
		}
		
		
		campusGuideList = getSearchFilteredList(campusGuideList);
		myProfileList = getSearchFilteredList(myProfileList);
		
		// With a cap of 12 and 12 favorites, allowToggle is false; it is passed in the
		// isReorderable slot of every candidate row.
		boolean numberReached = isReordering || currentUserFavorites.size() >= currentFavoritesMax; 
		boolean allowToggle = !numberReached;
		
		if (!campusGuideList.isEmpty()) {
			addDisplayFavorites(campusGuideList, hasSearchQuery ? null : R.string.campus_guide, allowToggle);
		}
		if (!myProfileList.isEmpty()) {
			addDisplayFavorites(myProfileList,   hasSearchQuery ? null : R.string.my_profile, allowToggle);
		}
		
		// The no-results row is added only when a non-empty query leaves all three lists empty.
		if (hasSearchQuery && userFavoritesToAdd.isEmpty() && campusGuideList.isEmpty() && myProfileList.isEmpty()) {
			currentDisplayFavorites.add(new DisplayedFavoriteSection("", controller.getMainActivity().getString(R.string.no_results))); // display no results
		}
	}
	
	/**
	 * Removal looks up the favorite by key and drops that instance; an add appends the row's
	 * UserFavorite to the end, so the new list is one longer and the diff finds it at the last
	 * index.
	 */
	private void onToggleFavoriteRun(@NonNull DisplayedFavorite _displayedFavorite, int _objType, int _objId) {
		List<UserFavorite> oldUserFavorites = new ArrayList<>(currentUserFavorites);
		
		if (_displayedFavorite.isFavorited) {
			UserFavorite userFavorite = getUserFavorite(_objType, _objId);
			if (userFavorite == null) return;
			
			currentUserFavorites.remove(userFavorite);
		} else {
			UserFavorite toAdd = _displayedFavorite.userFavorite;
			
			currentUserFavorites.add(toAdd);
		}
		
		enqueueUserFavoriteUpdate(oldUserFavorites, new ArrayList<>(currentUserFavorites), false);
		
		refreshLocalUIRun();
	}
	
	/**
	 * Overload for candidate sections: no favorited info, hint or action button.
	 */
	@UiThread
	private void addDisplayFavorites(@NonNull List<UserFavorite> _favoritesToAdd, @Nullable Integer _sectionTitleResId, boolean _isReorderable) {
		addDisplayFavorites(_favoritesToAdd, _sectionTitleResId, false, _isReorderable, null, null, null);
	}
	
	@UiThread
	private void addDisplayFavorites(@NonNull List<UserFavorite> _favoritesToAdd, @Nullable Integer _sectionTitleResId
			, boolean _showFavoritedInfo, boolean _isReorderable
			, @Nullable String _hintText, @Nullable String _actionText, @Nullable ClickListener _actionClickListener) {
		
		if (_sectionTitleResId != null) {
			// With a search query, callers pass no title id, so rows follow the single
			// search-results header.
			currentDisplayFavorites.add(new DisplayedFavoriteSection(controller.getMainActivity().getString(_sectionTitleResId.intValue()), _hintText, _actionText, _actionClickListener));
		}
		
		for (UserFavorite userFavorite : _favoritesToAdd) {
			// Each row records the reordering state current at build time.
			currentDisplayFavorites.add(new DisplayedFavorite(userFavorite, isReordering, _showFavoritedInfo, _isReorderable));
		}
	}
	
	/**
	 * Returns the input list itself when the search text is empty; otherwise a new list of entries
	 * whose displayed title contains the text, ignoring case, and entries with a null title are
	 * dropped.
	 */
	private @NonNull List<UserFavorite> getSearchFilteredList(@NonNull List<UserFavorite> _inputList) {
		if (GeneralUtils.isEmpty(currentSearchText)) return _inputList;
		
		List<UserFavorite> res = new ArrayList<>(); 
		
		for (UserFavorite entry : _inputList) {
			String title = UIBUserFavorite.getFavoriteTitleText(controller.getMainActivity(), entry);
			if (title != null && GeneralUtils.toLowerCase(title).contains(GeneralUtils.toLowerCase(currentSearchText))) {
				res.add(entry);
			}
		}
		
		return res;
	}
	
	
	// =================== Favorite updates queueing ===========================
	
	private void enqueueUserFavoriteUpdate(final @NonNull List<UserFavorite> _oldUserFavorites, final @NonNull List<UserFavorite> _newUserFavorites, boolean _isFromQueue) {
		// Direct callers either claim the single in-flight slot or queue their pair and return;
		// queued pairs come back with _isFromQueue true and skip this because the slot is still
		// held.
		if (!_isFromQueue) {
			synchronized (currentChangesQueue) {
				if (isPerformingChange) {
					currentChangesQueue.add(new Pair<List<UserFavorite>, List<UserFavorite>>(_oldUserFavorites, _newUserFavorites)); // add to queue
					return;
				} else {
					setPerformingChange(true);
				}
			}
		}
	
		
		// Classified by size alone: one fewer element is a remove, one more is an add, equal is a
		// reorder; each call sends one web request for one element.
		if (_oldUserFavorites.size() > _newUserFavorites.size()) { // favorite removed or refresh issue
			UserFavorite removedFavorite = findFirstMissingFavorite(_oldUserFavorites, _newUserFavorites);
			if (removedFavorite == null) {
				// When no differing element is found, the page reloads fully from the server.
				refreshUI();// no missing favorite found, resync
				return;
			}
			
			enqueueUserFavoriteUpdateRemove(_oldUserFavorites, removedFavorite);
			
		} else if (_oldUserFavorites.size() < _newUserFavorites.size()) { // favorite added or refresh issue
			UserFavorite addedFavorite = findFirstMissingFavorite(_newUserFavorites, _oldUserFavorites);
			if (addedFavorite == null) {
				refreshUI();// no missing favorite found, resync
				return;
			}
			
			enqueueUserFavoriteUpdateAdd(_oldUserFavorites, addedFavorite);
			
		} else { // reordering
			enqueueUserFavoriteUpdateReorder(_oldUserFavorites, _newUserFavorites);
		}
	}
	
	private void enqueueUserFavoriteUpdateAdd(final @NonNull List<UserFavorite> _oldUserFavorites, final @NonNull UserFavorite _addedUserFavorite) {
		controller.getWebserviceAPISubController().postUserFavorite(_addedUserFavorite, new PostRequestCallBack<UserFavorite>() {
			@Override
			protected void requestResult(@Nullable UserFavorite _newResource, int _responseCode, String _message) {
				if (_newResource != null) {
					// Stores the server's id for the new favorite so later remove and reorder
					// calls can address it.
					setFavoriteId(_addedUserFavorite, _newResource.id);
				}

				// Normalized so onWebServiceRequestFinished only needs to test for 200.
				if (_responseCode == HttpURLConnection.HTTP_CREATED) // 201 to 200
					_responseCode  = HttpURLConnection.HTTP_OK;
				
				onWebServiceRequestFinished(_responseCode, _oldUserFavorites);
			}
		});
	}
	
	private void enqueueUserFavoriteUpdateRemove(final @NonNull List<UserFavorite> _oldUserFavorites, final @NonNull UserFavorite _removedUserFavorite) {
		Integer removeFavoriteId = getFavoriteId(_removedUserFavorite);
		
		// With no known id, no request is sent; it is reported as a 404, which reverts the change.
		if (removeFavoriteId == null) {
			onWebServiceRequestFinished(HttpURLConnection.HTTP_NOT_FOUND, _oldUserFavorites);
			return;
		}
		
		controller.getWebserviceAPISubController().deleteUserFavorite(removeFavoriteId, new DeleteRequestCallBack<UserFavorite>() {
			public void requestResult(UserFavorite _oldResource, int _responseCode, String _message) {
				// The id is dropped only on 204; any other code is passed on unchanged and counts
				// as a failure.
				if (_responseCode == HttpURLConnection.HTTP_NO_CONTENT) { // 204 to 200
					_responseCode  = HttpURLConnection.HTTP_OK;
					
					setFavoriteId(_removedUserFavorite, null);
				}
				
				onWebServiceRequestFinished(_responseCode, _oldUserFavorites);
			}
		});
	}
	
	private void enqueueUserFavoriteUpdateReorder(final @NonNull List<UserFavorite> _oldUserFavorites, @NonNull List<UserFavorite> _newUserFavorites) {
		// Every favorite in the new order needs a known id; one missing id cancels the whole
		// reorder as a failure.
		List<Integer> newOrderIds = new ArrayList<>();
		for (UserFavorite userFavorite : _newUserFavorites) {
			Integer favoriteId = getFavoriteId(userFavorite);
			
			if (favoriteId == null) {
				onWebServiceRequestFinished(HttpURLConnection.HTTP_NOT_FOUND, _oldUserFavorites); // cancel request
				return;
			}
			
			newOrderIds.add(favoriteId);
		}
		
		controller.getWebserviceAPISubController().putUserFavoritesOrder(newOrderIds, new ResultCallback2<Integer>() {
			@Override
			public void result(@NonNull Integer _returnCode) {
				// The returned code is passed through as is, so only 200 counts as success.
				onWebServiceRequestFinished(_returnCode, _oldUserFavorites);
			}
		});
	}
	
	/**
	 * On 200, the next queued change runs while still holding the slot; when the queue is empty
	 * the slot is released and favorites are reloaded. Any other code clears the queue, releases
	 * the slot and reverts.
	 */
	private void onWebServiceRequestFinished(int _responseCode, final @NonNull List<UserFavorite> _oldUserFavorites) {
		if (_responseCode == HttpURLConnection.HTTP_OK) {
		    Pair<List<UserFavorite>, List<UserFavorite>> nextChange = null;
			synchronized (currentChangesQueue) {
				if (currentChangesQueue.isEmpty()) {
					setPerformingChange(false);
				} else {
					nextChange = currentChangesQueue.remove(0);
				}
			}
			
			if (nextChange != null) {
				// Passed true because this path already holds the in-flight slot.
				enqueueUserFavoriteUpdate(nextChange.getFirst(), nextChange.getSecond(), true);
			} else {
				controller.getUserDataSync().loadFavorites(false, null); // the model (home page) takes the saved favorites
			}
			
		}
		else {
			// Any code except -1 shows an error toast; -1 reverts without one.
			if (_responseCode != -1) {
				ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.favorites_save_error_message);
			}
			
			//failed to save, reset to previous state
			synchronized (currentChangesQueue) {
				currentChangesQueue.clear();
				setPerformingChange(false);
			}
			
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Restores the snapshot from before the failed change, which also undoes later
					// local changes whose pairs were just dropped: toggling A then B while A is
					// saving, then A failing, restores the list from before A.
					currentUserFavorites.clear();
					currentUserFavorites.addAll(_oldUserFavorites);
					refreshLocalUIRun();
				}
			});
		}
	}
	
	/**
	 * Callers hold the queue lock when changing the flag; only the button and spinner update is
	 * posted to the UI thread.
	 */
	private void setPerformingChange(boolean _isPerformingChange) {
		isPerformingChange = _isPerformingChange;
	
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The close button shows a saving label and is disabled until the save chain ends.
				closeButton.setText(_isPerformingChange ? R.string.loading_text_saving : R.string.close);
				progressBar.setVisibility(_isPerformingChange ? View.VISIBLE : View.GONE);
				closeButton.setEnabled(!_isPerformingChange);
			}
		});
	}
	
	/**
	 * Walks both lists in step and returns the first element of the bigger one whose key differs;
	 * if the smaller is a prefix, returns the element just past it. Old [A,B,C] and new [A,C] give
	 * B; old [A,B] against new [A,B,C] gives C.
	 */
	private @Nullable UserFavorite findFirstMissingFavorite(final @NonNull List<UserFavorite> _biggerList, final @NonNull List<UserFavorite> _smallerList) {
		if (_biggerList.size() <= _smallerList.size()) return null; // bad call
		
		if (_smallerList.isEmpty()) return _biggerList.get(0); // return first of bigger list
		
		for (int i = 0; i < _smallerList.size(); i++) {
			UserFavorite obj1 = _biggerList.get(i);
			UserFavorite obj2 = _smallerList.get(i);
			
			if (obj1.obj_type != obj2.obj_type || obj1.obj_id != obj2.obj_id) {
				return obj1; // found missing : iterate through both simultaneously and return first not equal
			}
		}
		
		return _biggerList.get(_smallerList.size());
	}
	
	
	/**
	 * Skips section headers and returns the first row whose UserFavorite matches the key.
	 */
	private @Nullable DisplayedFavorite getDisplayedFavorite(int _objType, int _objId) {
		for (Object displayedFavoriteObj : currentDisplayFavorites) {
			if (!(displayedFavoriteObj instanceof DisplayedFavorite)) continue;
			
			DisplayedFavorite displayedFavorite = (DisplayedFavorite) displayedFavoriteObj;
			if (displayedFavorite.userFavorite.obj_type == _objType && displayedFavorite.userFavorite.obj_id == _objId) return displayedFavorite;
		}
		
		return null;
	}
	
	
	/**
	 * Matches by key rather than instance.
	 */
	private @Nullable UserFavorite getUserFavorite(int _objType, int _objId) {
		for (UserFavorite userFavorite : currentUserFavorites) {
			if (userFavorite.obj_type == _objType && userFavorite.obj_id == _objId) return userFavorite;
		}
		
		return null;
	}
	
	/**
	 * A favorite with obj_type 1 and obj_id 42 gives "1-42".
	 */
	private @NonNull String getFavoriteKey(@NonNull UserFavorite _userFavorite) {
		return _userFavorite.obj_type + "-" + _userFavorite.obj_id;
	}
	
	private @Nullable Integer getFavoriteId(@NonNull UserFavorite _userFavorite) {
		return favoriteIdsMap.get(getFavoriteKey(_userFavorite));
	}
	
	/**
	 * A null id removes the key, so getFavoriteId returns null afterwards.
	 */
	private void setFavoriteId(@NonNull UserFavorite _userFavorite, @Nullable Integer _favoriteId) {
		String key = getFavoriteKey(_userFavorite);
		if (_favoriteId == null) {
			favoriteIdsMap.remove(key);
		} else {
			favoriteIdsMap.put(key, _favoriteId);
		}
	}
	
	private @NonNull String getUserFavoritesHintText() {
		return "(" + currentUserFavorites.size() + "/" + currentFavoritesMax + ")";
	}
}
