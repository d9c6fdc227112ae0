/*
 * Shows the members of a social group in a pull-to-refresh list whose adapter mixes User rows with
 * String section titles. Each refresh first makes sure a group id is known, looking it up from the
 * store when needed, then fetches a page of users. On the UI thread it inserts a leaders title and
 * a regular members title before handing the page to the adapter. A not-member error response
 * replaces the whole list with one title saying the list is visible to members. Tapping a user row
 * opens that user's profile.
 */
package com.jalladex.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.user.profile.OtherProfilePage;
import com.jalladex.view.uicomponents.REListElementDisplay;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class SocialGroupsMembersListSubPage extends SubPage {

	//Adapter class will be:
	//AdapterView =(Object)=> Feed Adapter =(Object/User)=> ListView
	private AbstractFeedArrayAdapter<Object> listAdapter;

	/**
	 * A value of zero or below means the group is unknown and must be looked up by store; once
	 * found, the id is stored here so later refreshes skip the lookup.
	 */
	private int socialGroupId;
	@Nullable
	private final Store store;
	private final int storeId;

	public SocialGroupsMembersListSubPage(MainViewController mainView, @Nullable Store store, int socialGroupId) {
		super(mainView);
		this.store = store;
		// -1 stands for a missing store and is only used as the store id for that lookup.
		this.storeId = this.store != null ? this.store.id : -1;

		this.socialGroupId = socialGroupId;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_group_members_list;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SOCIAL_GROUP_MEMBERS_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.members_list;
	}

	@Override
	public void initComponents(View contentView) {
		PullToRefreshListViewContainer container = (PullToRefreshListViewContainer) contentView.findViewById(R.id.subpage_group_members_listview);
		listAdapter = createListAdapter(container);
		container.setAdapter(listAdapter);

		// Rows can be String section titles as well as Users, so only User rows open a profile and
		// report the user id through the callback.
		container.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				Object object = listAdapter.getItem(position);
				//Section titles are Strings and cannot be opened
				if(object != null && object instanceof String == false) {
					int userId = ((User)object).id;
					OtherProfilePage.openOtherUserSubPage(mainView, userId);
					callback.completeWithExtra(userId);
				}
			}
		});

		// Runs once the adapter is attached, so that refreshUIRun's refreshMostRecent has an
		// adapter to load into.
		refreshUI();
	}

	private static int getLeadersListHeaderTextResId(@Nullable Store store) {
		if(store == null) return R.string.store_leaders;
		// Both header helpers pick different wording when category_id is 16, and the
		// store-specific wording only applies when a store was given.
		if (store.category_id == 16)
			return R.string.store_players;
		return R.string.store_executives;
	}

	private static int getRegularMembersListHeaderTextResId(@Nullable Store store) {
		if(store == null) return R.string.members;
		if (store.category_id == 16)
			return R.string.store_fans;
		return R.string.members;
	}

	private AbstractFeedArrayAdapter<Object> createListAdapter(PullToRefreshListViewContainer container) {
		return new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), container) {

			//Positions of the inserted section titles, -1 when not inserted yet
			private int leadersTitleIndex = -1;
			private int membersTitleIndex = -1;

			private static final int VIEW_TYPE_USER = 1;
			private static final int VIEW_TYPE_TITLE = 2;

			@Override
			public int getViewTypeCount() {
				// Android needs every view type to be below this count, so with types 1 and 2 the
				// count must be at least 3.
				return 3;
			}
			@Override
			public int getItemViewType(int position) {
				return getItemViewType(getItem(position));
			}
			private int getItemViewType(Object object) {
				if (object instanceof User) {
					return VIEW_TYPE_USER;
				} else {
					return VIEW_TYPE_TITLE;
				}
			}

			@Override
			public boolean ollIsEnabled(int position) {
				// Title rows are not selectable.
				return getItemViewType(position) != VIEW_TYPE_TITLE;
			}

			@Override
			protected int getObjectId(Object object) {
				if (object instanceof User)
					return ((User) object).id;
				// Titles get id 0, but isDuplicateObject never checks them, so repeated titles are
				// not dropped as duplicates.
				return 0;
			}

			@Override
			protected boolean isDuplicateObject(Object object) {
				if (object instanceof User) {
					return super.isDuplicateObject(object);
				} else {
					return false;
				}
			}

			@Override
			protected View createView(int position, Object object, ViewGroup parent, View convertView) {

				// The type comes from the item at this position, so Users get a user row and
				// anything else is drawn as a section title from its toString.
				Object itemObject = getItem(position);
				if(getItemViewType(itemObject) == VIEW_TYPE_USER)
					return REListElementDisplay.getViewForUser(controller, convertView, parent, (User)itemObject);

				UIBListSectionTitle.Params p = new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleText(itemObject.toString());
				return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), p, convertView).getInflatedView();
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				//Adding room for the leaders and members header titles
				return super.getListRefreshMostRecentItemCount() + 2;
			}

			private boolean isObjectLeader(Object object) {
				if (object instanceof User)
					return ((User) object).isSpecialMember();
				else return false;
			}
			private boolean isObjectRegularMember(Object object) {
				if (object instanceof User)
					return !((User) object).isSpecialMember();
				else return false;
			}

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// The group id is not known yet, so the first club-type group of the store is
				// used; a null response goes straight to queryResult, and an empty list yields an
				// empty page.
				if(socialGroupId <= 0) {
					controller.getWebserviceAPISubController().getSocialGroupByStoreId(storeId, SocialGroup.SocialGroupType.TYPE_STORE_CLUB.code, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {

						@Override
						protected void requestResult(ResourcesListResource<SocialGroup> res) {
							if(res == null) {
								queryResult(start, end, preRunnable, postRunnable);
							} else {
								if(res.resourcesList.isEmpty()) {
									intermediateQueryResult(start, end, preRunnable, postRunnable, new ArrayList<Object>());
								} else {
									SocialGroup g = res.resourcesList.get(0);
									socialGroupId = g.id;

									refreshQuery2(start, end, preRunnable, postRunnable);
								}
							}
						}
					});
				} else {
					refreshQuery2(start, end, preRunnable, postRunnable);
				}
			}

			private void refreshQuery2(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {

				final int intermediateStart, intermediateCount;
				// Shifts the server offset back by the two titles that may sit ahead in the list,
				// never below 1. For start 23 and end 42 the request begins at 21 with count 42;
				// for start 1 it begins at 1.
				intermediateStart = start - 2; //Removing the leaders list header and members list header
				intermediateCount = end;

				// A non-positive end gives an empty page without any request.
				if(end > 0)
					controller.getWebserviceAPISubController().getUsersFromSocialGroupId(socialGroupId, Math.max(1, intermediateStart), intermediateCount, new GetRequestCallBack<ResourcesListResource<User>>() {
						@Override
						protected void requestResult(ResourcesListResource<User> res, int code, String msg) {
							List<Object> resources = null;
							if (UserGetRequestParamSet.isNotMemberErrorResponse(code, msg)) {
								//A single null entry marks that the list is only visible to members
								resources = new ArrayList<>();
								resources.add(null);
							} else if(res != null)
								resources = new ArrayList<Object>(res.resourcesList);

							intermediateQueryResult(start, end, preRunnable, postRunnable, resources);
						}
					});
				else
					intermediateQueryResult(start, end, preRunnable, postRunnable, new ArrayList<Object>());
			}

			/**
			 * Inserts the leaders and regular members section titles into the results on the UI thread,
			 * then hands the list over to the adapter.
			 */
			private void intermediateQueryResult(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable, final List<Object> resources) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A start of 1 means the list is loaded from the top again, so both titles
						// may be inserted afresh.
						if(start == 1) {
							leadersTitleIndex = -1;
							membersTitleIndex = -1;
						}

						if(resources == null) {
							queryResult(start, end, preRunnable, postRunnable);
							return;
						}

						//Not a member: only show that the list is visible to members
						if(resources.size() == 1 && resources.get(0) == null) {
							String regularMembersListHeader = controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(store));
							String visibleToMembers = controller.getMainActivity().getString(R.string.visible_to_members);
							resources.clear();
							resources.add(regularMembersListHeader + " - " + visibleToMembers);
							queryResult(start, end, preRunnable, postRunnable, resources);
							return;
						}

						// The leaders title goes only at the top of the first page, and only when
						// the first user is a leader.
						if(leadersTitleIndex == -1 && start == 1 && !resources.isEmpty() && isObjectLeader(resources.get(0))) {
							leadersTitleIndex = 0;
							resources.add(0, controller.getMainActivity().getString(getLeadersListHeaderTextResId(store)));
						}

						// The members title is only added once a leaders title exists, so a group
						// with no leader on the first row shows no titles at all. It goes before
						// the first regular member, and the leaders title String at index 0 never
						// matches.
						if(leadersTitleIndex != -1 && membersTitleIndex == -1) {
							for(int i = 0 ; i < resources.size() ; i++) {
								if(isObjectRegularMember(resources.get(i))) {
									membersTitleIndex = i;
									resources.add(i, controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(store)));
									break;
								}
							}
						}

						// For start 1 and end 20 the expected size is 20; if both titles were
						// inserted into 20 users, the list holds 22 and the last two users are
						// dropped.
						int expectedSize = end + 1 - start;
						//Trimming the items pushed past the requested range by the inserted titles
						while(!resources.isEmpty() && resources.size() > expectedSize)
							resources.remove(resources.size() - 1);

						queryResult(start, end, preRunnable, postRunnable, resources);
					}
				});
			}
		};
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// Reloads the newest page, which restarts at start 1 and so resets the title positions.
		listAdapter.refreshMostRecent();
	}
}
