/*
 * Lets the user search schools by name and pick one, then fetches that school's client and
 * integration data and hands all three to the subclass through schoolSelected. The search bar is
 * driven by an anonymous SearchController whose search and result hooks forward to this page's
 * private performSearch and setSearchResultListContent. performSearch asks the webservice for
 * matching schools. The results are then shown on the UI thread in a list whose adapter and tap
 * handler are rebuilt for each result list. After a successful pick the wait view stays up and the
 * subclass decides what follows.
 */
package com.jalladex.view.subpages.userprofile.edit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SchoolSelectionPage extends SubPage {
	
	/**
	 * Kept in a field so viewAdded can show the keyboard on it; set in initComponents, which runs
	 * first.
	 */
	private TextView  searchTextEdit;
	private ListView searchResultListView;
	
	protected SchoolSelectionPage(MainViewController mainView) {
		super(mainView);
	}
	
	protected abstract void schoolSelected(@NonNull Client currentClint, @NonNull School selectedSchool, @NonNull List<IntegrationData> availableIntegrationData);
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SELECT_SCHOOL;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_school;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.find_your_school;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void initComponents(View view) {
		setWaitViewVisible(false);
		
		searchTextEdit = (TextView) view.findViewById(R.id.component_search_bar_search_edittext);
		searchTextEdit.setHint(R.string.type_in_school_name);
		// The controller is not stored; it is built only to wire the search bar views to the two
		// hooks below.
		new SearchController<School>(
				controller.getMainActivity(),
				view,
				R.id.component_search_bar_search_edittext,
				R.id.component_search_bar_progressbar, 
				R.id.component_search_bar_clear_search_button) 
		{
			@Override
			protected void performSearch(String searchText, ResultCallback<List<School>> resultsCallback) {
				SchoolSelectionPage.this.performSearch(searchText, resultsCallback);
			}
			@Override
			protected void onSearchResults(List<School> searchResultsList) {
				SchoolSelectionPage.this.setSearchResultListContent(searchResultsList);
			}
		};
		
		searchResultListView = (ListView) view.findViewById(R.id.subpage_select_school_search_result);
		// Hidden until a search returns at least one school.
		searchResultListView.setVisibility(View.GONE);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		ViewUtils.showKeyboard(controller.getMainActivity(), searchTextEdit);
	}
	
	private void performSearch(String searchCriteria, final ResultCallback<List<School>> resultsCallback) {
		GetRequestCallBack<ResourcesListResource<School>> requestCallBack = new GetRequestCallBack<ResourcesListResource<School>>() {
			@Override
			protected void requestResult(ResourcesListResource<School> result) {
				// A failed request gives a null list. setSearchResultListContent turns that into
				// an empty list, so the result list is hidden.
				if (result == null) {
					resultsCallback.result(null);
				} else {
					resultsCallback.result(result.resourcesList);
				}
			}
		};
		
		controller.getWebserviceAPISubController().getSchool(searchCriteria, requestCallBack);
	}
	
	private void setSearchResultListContent(List<School> _resultsList) {
		// A null list becomes an empty one, so isEmpty and size below never see null.
		final List<School> resultsList = (_resultsList == null ? new ArrayList<School>() : _resultsList);
		
		// The results are posted to the UI thread before any list view is touched.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setSearchResultListContentRun(resultsList);
			}
		});
	}
	
	private void setSearchResultListContentRun(final List<School> _resultsList) {
		searchResultListView.setVisibility(_resultsList.isEmpty() ? View.GONE : View.VISIBLE);
		
		// The tap handler and the adapter both use this same _resultsList, so a tapped position
		// always indexes the school shown at that row.
		searchResultListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback listenerCallback) {
				final School selectedSchool = _resultsList.get(position);
				// Null entries in the results are ignored on tap.
				if (selectedSchool == null) return;
				
				setWaitViewVisible(true);
				controller.getWebserviceAPISubController().getClientBySchoolId(selectedSchool.id, new ResultCallback<Tuple3NN<Client, School, List<IntegrationData>>>() {
					@Override
					public void result(@Nullable Tuple3NN<Client, School, List<IntegrationData>> result) {
						// On a failed lookup only the wait view is hidden, so the user can pick
						// another school; on success it stays visible.
						if (result == null) {
							setWaitViewVisible(false);
							return;
						}
						
						schoolSelected(result.getFirst(), result.getSecond(), result.get3());
					}
				});
				
				// The click is completed with the school id as its extra right after the lookup is
				// sent, before it answers.
				listenerCallback.completeWithExtra(selectedSchool.id);
			}
		});
		
		// Row count and row text come straight from _resultsList; each row shows the school's
		// name.
		ItemListAdapter<String> resultsAdapter = new ItemListAdapter<String>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override public int getCount() { return _resultsList.size(); }
			@Override public String getItem(int position) { return _resultsList.get(position).name; }
			@NonNull @Override public View getItemView(int position, View _convertView, ViewGroup parent) {
				String resultString = getItem(position);
				
				View view = _convertView;
				// A recycled row view is reused; its SchoolViewHolder sits in the view's tag so
				// the name field is looked up only once per view.
				if (view == null) {
					view = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_school_list_element_display, parent, false);
					view.setTag(new SchoolViewHolder(view));
				}
				SchoolViewHolder holder = (SchoolViewHolder) view.getTag();
				
				holder.nameTextView.setText(resultString);
				
				return view;
			}
		};
		
		searchResultListView.setAdapter(resultsAdapter);
	}
	
	private final static class SchoolViewHolder {
		final TextView nameTextView;
		SchoolViewHolder(View rootView) {
			this.nameTextView = (TextView) rootView.findViewById(R.id.component_school_list_element_display_school_name);
		}
	}
	
}
