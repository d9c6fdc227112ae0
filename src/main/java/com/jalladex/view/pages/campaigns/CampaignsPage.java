/*
 * Shows a pull-to-refresh list of school campaigns loaded from the web service and opens a detail
 * page for a tapped campaign. initComponents builds the adapter, whose refreshQuery asks the web
 * service for a range of campaigns and passes the reply to queryResult. It then attaches the row
 * click handler and a model listener, and ends by calling refreshUI to load the newest items. Any
 * later model change reruns that same refresh.
 */
package com.jalladex.view.pages.campaigns;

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
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

public class CampaignsPage extends SubPage {
	
	private PullToRefreshListViewContainer campaignsListView;

	private AbstractFeedArrayAdapter<SchoolCampaign> campaignsListAdapter;

	public CampaignsPage(MainViewController mainView) {
		super(mainView);
	}

	@Override @NonNull public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPAIGN_LIST;
	}

	@Override public int getLayoutID() {
		return R.layout.subpage_campaigns;
	}
	
	@Override protected int getTitleStringResId() {
		return R.string.campaigns;
	}

	@Override public void initComponents(View rootView) {
		campaignsListView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.page_campaigns_pulllistview);

		campaignsListAdapter = new AbstractFeedArrayAdapter<SchoolCampaign>(mainView.getController().getMainActivity(), campaignsListView) {
			// The campaign id is the key the adapter is given for each item.
			@Override protected int getObjectId(SchoolCampaign item) { return item.id; }

			// from and count go to the web service and back into queryResult unchanged, so the
			// reply is placed at the range that was asked for. The pre and post runnables are not
			// run here; they are handed on to queryResult.
			@Override protected void refreshQuery(final int from, final int count, final Runnable preRunnable, final Runnable postRunnable) {
				controller.getWebserviceAPISubController().getSchoolCampaigns(from, count, new GetRequestCallBack<ResourcesListResource<SchoolCampaign>>() {
					@Override protected void requestResult(ResourcesListResource<SchoolCampaign> resource) {
						queryResult(from, count, preRunnable, postRunnable, resource);
					}
				});
			}

			@Override protected View createView(int position, SchoolCampaign val, ViewGroup parent, View convertView) {
				// The row reads its campaign through getItem(position), not through val. Each row
				// shows the campaign image, name and description.
				SchoolCampaign b = getItem(position);
				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, new ListElementData()
						.setImage(new ImageLoader.ImageSource(b.campaign_image_url))
						.setTitle(b.name)
						.setLongDescription(b.description)
						);
			}

		};
		campaignsListView.setAdapter(campaignsListAdapter);

		campaignsListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback listenerCallback) {
				// The item is read back from the list view's adapter. A null item opens nothing
				// and leaves the click callback uncompleted.
				SchoolCampaign clickedCampaign = (SchoolCampaign) campaignsListView.getListView().getAdapter().getItem(position);
				if (clickedCampaign != null) {
					openPage(new SchoolCampaignPage(mainView, clickedCampaign));
					
					// The campaign id is passed as the extra for the ROW_SELECTION click event.
					listenerCallback.completeWithExtra(clickedCampaign.id);
				}
			}
		});
		
		// A model change reloads the newest campaigns through refreshUI.
		addModelListener(new ModelListener() {
			@Override public void onModelChanged() { refreshUI(); }
		});
		
		refreshUI();
	}
	
	@Override public void refreshUI() {
		campaignsListAdapter.refreshMostRecent();
	}
}
