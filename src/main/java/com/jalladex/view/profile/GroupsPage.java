package com.jalladex.view.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.campusservices.StoreListPage;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the groups the user belongs to and opens each group's calendar or store page.
 */
public class GroupsPage extends SubPage {

	private AbstractFeedArrayAdapter<SocialGroup> groupsListAdapter;
	
	public GroupsPage(@NonNull MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_GROUPS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_groups;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_groups;
	}
	
	@Override
	protected void initComponents(final View view) {
		final ListView groupsListView = (ListView) view.findViewById(R.id.subpage_my_groups_listview);
		groupsListAdapter = createListAdapter(groupsListView);
		groupsListView.setAdapter(groupsListAdapter);
		
		groupsListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> adapter, View rowView, int position, long id, final ClickCallback callback) {
				// Only SocialGroup rows open a page; other positions, such as the empty-state
				// footer, are ignored.
				Object selection = groupsListView.getItemAtPosition(position);
				if (!(selection instanceof SocialGroup)) {
					return;
				}
				SocialGroup clickedSocialGroup = (SocialGroup)selection;
				// Only calendar and store-club groups open a page; the action is still reported as
				// completed for any other type.
				SocialGroup.SocialGroupType socialGroupType = SocialGroup.SocialGroupType.getSocialGroupType(clickedSocialGroup);
				if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
					openPage(new SubscribableCalendarPage(mainView, clickedSocialGroup.related_obj_id));
				}
				else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
					openPage(new StoreItemPage(mainView, clickedSocialGroup.related_obj_id));
				}
				callback.completeWithExtra(clickedSocialGroup.id);
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
	}
	
	@Override
	public void refreshUI() {
		groupsListAdapter.refreshMostRecent();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Asks for a fresh group list when the page is shown; refreshUI runs again once it
		// completes. The model listener also refreshes on changes.
		controller.getUserDataSync().loadSocialGroups(new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void obj) {
				refreshUI();
			}
		});
	}
	
	@NonNull
	private AbstractFeedArrayAdapter<SocialGroup> createListAdapter(final ListView listView) {
		return new AbstractFeedArrayAdapter<SocialGroup>(controller.getMainActivity(), listView) {
			@Override
			protected int getObjectId(SocialGroup data) {
				return data.id;
			}

			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
				// Only store-club and calendar groups are listed, sorted by name, and read from
				// the local model rather than the network.
				List<SocialGroup> groups = new ArrayList<>();
				for (SocialGroup socialGroup: controller.getModel().getUserContent().getSocialGroups()) {
					if (SocialGroup.SocialGroupType.isSocialGroupOfType(socialGroup, SocialGroup.SocialGroupType.TYPE_STORE_CLUB, SocialGroup.SocialGroupType.TYPE_CALENDAR)) {
						groups.add(socialGroup);
					}
				}
				Collections.sort(groups, SocialGroup.SOCIAL_GROUP_BY_NAME_COMPARATOR);
				queryResult(_start, _end, _preRunnable, _postRunnable, groups);
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Every matching group is shown in one load.
				return Integer.MAX_VALUE;
			}

			@Override
			protected View createView(int _position, SocialGroup _data, ViewGroup _parent, View _recycleView) {
				// Reads the row from the adapter by position rather than using the passed data.
				SocialGroup socialGroup = getItem(_position);
				ImageLoader.ImageSource icon = GeneralUtils.isEmpty(socialGroup.image_url)?
						new ImageLoader.ImageSource(R.drawable.flat_icon_my_groups) :
						new ImageLoader.ImageSource(socialGroup.image_url);

						String hintIcon = null;
						String hintText = null;
						// The red unread badge appears only when at least one thread is unread;
						// otherwise the hint icon and text stay null.
						if (socialGroup.num_unread_threads > 0) {
							hintText = ViewUtils.formatBadgeCount(socialGroup.num_unread_threads);
							hintIcon = ImageLoader.toResourceKey(R.drawable.red_circle_background);
						}
						ListElementData sledParams = new ListElementData()
						.setElementSize(ListElementViews.ElementSize.BIG_ROW_SIDE_HINT)
						.setImageSize(32)
						.setImageCircular(false)
						.setImage(icon)
						.setImageHint(hintIcon, hintText)
						.setTitle(socialGroup.name)
						;
						return REListElementDisplay.getViewForListAdapter(controller, _recycleView, _parent, sledParams);
			}

			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), R.drawable.ic_groups_empty, 
						controller.getMainActivity().getString(R.string.no_groups),
						controller.getMainActivity().getString(R.string.browse_groups), new ClickListener(AnalyticsEvent2.BROWSE_GROUPS) {
							@Override
							public void onClickImpl(View v, ClickCallback callback) {
								// Opens the store list with 0 as its argument.
								openPage(new StoreListPage(mainView, 0));
								callback.complete();
							}
						});
			}
		};
	}
}
