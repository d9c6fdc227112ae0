/*
 * Shows a paged, pull-to-refresh list of campus tours. The adapter requests tours by index range
 * and maps each one to a ChallengeUI row holding its id, display text, image URL and a runnable
 * that opens CampusTourSubPage for that tour. Tapping a row runs that runnable and logs the tour
 * id. refreshUI posts refreshMostRecent to the UI thread, and initComponents calls it once the
 * adapter is set up.
 */
package com.jalladex.view.pages.tours;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusTour;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.map.CampusTourSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class CampusTourPage extends SubPage{
	
	private PullToRefreshListViewContainer toursListView;
	private AbstractFeedArrayAdapter<ChallengeUI> challengesListAdapter;
	
	public CampusTourPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_challenges;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_TOURS_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.tours;
	}

	@Override
	public void initComponents(View contentView) {	
		toursListView = (PullToRefreshListViewContainer) contentView.findViewById(R.id.page_challenges_pull_to_refresh_list);

		//Configure list adapter
		challengesListAdapter = new AbstractFeedArrayAdapter<ChallengeUI>(controller.getMainActivity(), toursListView) {		
			@Override
			protected View createView(int position, ChallengeUI item, ViewGroup parent, View convertView) {
				return CampusTourPage.this.createView(item, parent, convertView);
			}
			@Override
			protected void refreshQuery(int minQueryIndex, int maxQueryIndex,  Runnable preRunnable, Runnable postRunnable) {
				controller.getWebserviceAPISubController().getCampusTours( 
						minQueryIndex, maxQueryIndex, new GetRequestCallBack<ResourcesListResource<CampusTour>>() {
					@Override
					protected void requestResult(ResourcesListResource<CampusTour> result) {

						List<ChallengeUI> resultList = new ArrayList<ChallengeUI>();

						// A null result is reported as an empty list rather than being dropped.
						if(result != null) {
							for(final CampusTour campusTour: result.resourcesList) {

								// Each row's runnable captures its own loop variable, so tapping a
								// row opens that row's tour.
								resultList.add(new ChallengeUI(campusTour.id, campusTour, new Runnable() {
									@Override
									public void run() {
										openPage(new CampusTourSubPage(mainView, campusTour));
									}
								}));
							}
						}
						
						queryResult(minQueryIndex, maxQueryIndex, preRunnable, postRunnable, resultList);
					}
				});
			}
			// The adapter identifies rows by tour id.
			@Override
			protected int getObjectId(ChallengeUI item) {
				return item.id;
			}
		};
		toursListView.setAdapter(challengesListAdapter);

		//Click handler
		toursListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback actionListenerCallback) {
				
				//Get clicked item
				final ChallengeUI ui = (ChallengeUI) toursListView.getListView().getAdapter().getItem(position);
				if(ui == null) {
					return;
				}
				
				ui.action.run();
				
				// The analytics event completes after the page opens, with the tour id as its
				// extra value.
				actionListenerCallback.completeWithExtra(ui.id);
				
			}
		});

		refreshUI();
	}

	/**
	 * Overrides refreshUI directly rather than refreshUIImpl, and posts the reload of the most
	 * recent items to the UI thread.
	 */
	@Override
	public void refreshUI() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				challengesListAdapter.refreshMostRecent();
			}
		});
	}
	
	/**
	 * Builds a row through REListElementDisplay from the tour's image URL, title and long
	 * description, passing convertView along so rows can be reused.
	 */
	private View createView(ChallengeUI ui, ViewGroup listView, View convertView) {
		String titleText = ui.titleText;
		String descText = ui.descriptionText;
		String photoURIString = ui.imageUrl;
		ImageLoader.ImageSource photoDrawable = new ImageLoader.ImageSource(photoURIString);
		return REListElementDisplay.getViewForListAdapter(controller, convertView, listView, 
				new ListElementData()
				.setImage(photoDrawable)
				.setTitle(titleText)
				.setLongDescription(descText)
				);
	}
	
	
	/**
	 * Immutable row model; the values come from the CampusTour when the row is built.
	 */
	static final class ChallengeUI {
		final int id;
		final String imageUrl;
		final String titleText;
		final String descriptionText;
		final Runnable action;
		
		ChallengeUI(int id, CampusTour ct, Runnable action) {
			this(id, ct.img_url, ct.name, ct.description, action);
		}

		private ChallengeUI(int id, String imageUrl, String titleText, String descriptionText, Runnable action) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.titleText = titleText;
			this.descriptionText = descriptionText;
			this.action = action;
		}
	}

}
