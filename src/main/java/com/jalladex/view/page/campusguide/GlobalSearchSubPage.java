/*
 * Turns the mixed results of one global search into list rows and into navigation for each row.
 * performSearch sends the query to the web service and hands the returned list, or null, to the
 * caller's callback. The other overrides then read each Search by its obj_type string to pick a
 * type label, title, description, image URL (falling back to a bundled placeholder drawable) and
 * click action. Some click actions open a page straight from the result id. Others first fetch the
 * full resource and open a page only when that fetch returns a non-null object.
 */
package com.jalladex.view.page.campusguide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.Search;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.campusdirectory.CampusServiceSubPage;
import com.jalladex.view.page.campuslinks.CampusLinksSubPage;
import com.jalladex.view.page.events.EventDetailsSubPage;
import com.jalladex.view.page.joblisting.JobListingDetailsSubPage;
import com.jalladex.view.page.locations.LocationsHomeSubPage;
import com.jalladex.view.page.search.AbstractSearchSubPage;
import com.jalladex.view.page.store.StoreHomeSubPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;
import com.jalladex.view.page.wall.comments.FeedCommentsSubPage;
import com.jalladex.view.page.wall.comments.SocialGroupThreadCommentsSubPage;

import java.util.List;

/**
 * Bound to Search, so every hook below receives the same element type that performSearch delivers.
 */
public class GlobalSearchSubPage extends AbstractSearchSubPage<Search> {
	
	public GlobalSearchSubPage(MainView mainView) {
		super(mainView);
	}
	
	/**
	 * Chooses a drawable used when a result has no usable image URL; a null result or an unmatched
	 * obj_type, including campus_poi, keeps the generic placeholder set at the start.
	 */
	private static int getSearchResultPlaceHolderImageResId(Search searchResult) {
		if (searchResult == null) {
			return R.drawable.ic_search_result_placeholder;
		}
		else {
			int searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder;
			if ("campus_service".equals(searchResult.obj_type)) {
				searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_service;
			}
			else if ("event".equals(searchResult.obj_type)) {
				searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_event;
			}
			else if ("job_listing".equals(searchResult.obj_type)) {
				searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_job;
			}
			else if ("campus_link".equals(searchResult.obj_type)) {
				searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_link;
			}
			else if ("store".equals(searchResult.obj_type)) {
				// Store results are split by category: -1 gives the campus club hint, 16 the
				// athletics club hint, any other value the store hint.
				if (searchResult.category == -1) {
					searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_campus_club;
				}
				else if (searchResult.category == 16) {
					searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_athletics_club;
				}
				else {
					searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_store;
				}
			}
			else if ("user".equals(searchResult.obj_type)) {
				searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_user;
			}
			else if ("campus_thread".equals(searchResult.obj_type)
					|| "campus_comment".equals(searchResult.obj_type)
					|| "group_thread".equals(searchResult.obj_type)
					|| "group_comment".equals(searchResult.obj_type)) {
				// Wall and group threads and comments all share the same post hint image.
				searchPlaceHolderImgResId = R.drawable.ic_search_result_placeholder_hint_post;
			}
			return searchPlaceHolderImgResId;
		}
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.GLOBAL_SEARCH;
	}
	
	@NonNull
	@Override
	protected String getSearchHintText() {
		// With no school loaded the hint is empty, so no school name is ever formatted into the
		// text.
		School currentSchool = controller.getModel().getSchoolInfo().getSchool();
		if (currentSchool == null) {
			return "";
		}
		else {
			// The search_in_x resource is filled with the school's short_name as its format
			// argument.
			return controller.getMainActivity().getString(R.string.search_in_x, currentSchool.short_name);
		}
	}

	@Nullable
	@Override
	protected String getNoResultsPlaceHolderText() {
		return controller.getMainActivity().getString(R.string.no_search_results);
	}
	
	@Override
	protected boolean passesFilter(int id, Search searchResult) {
		// Drops null results, and user results whose id equals the given id. Results of every
		// other type pass whatever their id is. For id 42, a user result with id 42 is removed,
		// but an event with id 42 is kept.
		return searchResult != null 
				&& (!"user".equals(searchResult.obj_type) || searchResult.id != id);
	}
	
	@Override
	protected void performSearch(String query, final Callback<List<Search>> callback) {
		controller.getWebserviceAPISubController().getSearch(query, new GetRequestCallBack<ResourcesListResource<Search>>() {
			@Override
			protected void requestResult(ResourcesListResource<Search> resource) {
				// A failed or empty response is passed on as a null list rather than an empty one,
				// so the callback must handle null.
				if (resource == null) {
					callback.result(null);
				}
				else {
					callback.result(resource.resourcesList);
				}
			}
		});
	}
	
	@Override
	protected int getSearchResultId(@NonNull Search searchResult) {
		return searchResult.id;
	}
	
	@Override
	protected String getSearchResultShortDescription(@NonNull Search searchResult) {
		// -1 marks "no label found"; obj_type values outside the branches below leave it unchanged
		// and yield an empty string.
		int shortDescResId = -1;
		
		if (searchResult.obj_type.equals("campus_service")) {
			shortDescResId = R.string.search_result_type_campus_service;
		}
		else if (searchResult.obj_type.equals("event")) {
			shortDescResId = R.string.search_result_type_event;
		}
		else if (searchResult.obj_type.equals("job_listing")) {
			shortDescResId = R.string.search_result_type_job_opportunity;
		}
		else if (searchResult.obj_type.equals("campus_link")) {
			shortDescResId = R.string.search_result_type_link;
		}
		else if (searchResult.obj_type.equals("store")) {
			if (searchResult.category == -1) {
				shortDescResId = R.string.search_result_type_campus_club;
			}
			else if (searchResult.category == 16) {
				shortDescResId = R.string.search_result_type_athletics_club;
			}
			else {
				shortDescResId = R.string.search_result_type_store;
			}
		}
		else if (searchResult.obj_type.equals("campus_poi")) {
			// Points of interest with category 3 are labelled as bus routes; every other category
			// is labelled as a location.
			if (searchResult.category == 3) {
				shortDescResId = R.string.search_result_type_bus_route;
			}
			else {
				shortDescResId = R.string.search_result_type_location;
			}
		}
		else if (searchResult.obj_type.equals("user")) {
			shortDescResId = R.string.search_result_type_profile;
		}
		else if (searchResult.obj_type.equals("campus_thread")
				|| searchResult.obj_type.equals("group_thread")) {
			shortDescResId = R.string.search_result_type_wall_post;
		}
		else if (searchResult.obj_type.equals("campus_comment")
				|| searchResult.obj_type.equals("group_comment")) {
			shortDescResId = R.string.search_result_type_wall_post_comment;
		}
		
		if (shortDescResId == -1) {
			return "";
		}
		else {
			return controller.getMainActivity().getString(shortDescResId);
		}
	}
	
	@Override
	protected String getSearchResultTitle(@NonNull Search searchResult) {
		return searchResult.name;
	}
	
	@Override
	protected String getSearchResultLongDescription(@NonNull Search searchResult) {
		return searchResult.description;
	}
	
	@Override
	protected String getSearchResultImgUrl(@NonNull Search searchResult) {
		// A null, empty or whitespace-only img_url falls through to the placeholder. For example,
		// a store with category 16 and img_url "  " gets the internal URL of the athletics club
		// drawable.
		if (! Utils.isTrimmedStringNullOrEmpty(searchResult.img_url)) {
			return searchResult.img_url;
		}
		else {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(getSearchResultPlaceHolderImageResId(searchResult));
		}
	}
	
	@Override
	protected void actionClickOnSearchResult(@NonNull final Search searchResult) {
		// Routes by obj_type. Services, stores, locations and users open directly from the result
		// id. The other types first fetch the full resource, and their callbacks return without
		// opening anything when that fetch yields null. An unmatched obj_type does nothing.
		if (searchResult.obj_type.equals("campus_service")) {
			openPage(new CampusServiceSubPage(mainView, searchResult.id));
		}
		else if (searchResult.obj_type.equals("event")) {
			GetRequestCallBack<Event> eventCallback = new GetRequestCallBack<Event>() {
				@Override
				protected void requestResult(Event event) {
					if (event == null) {
						return;
					}
					// The fetched event only decides whether to open; the page itself is built
					// from the search result's id, not from the event object.
					openPage(new EventDetailsSubPage(mainView, searchResult.id));
				}
			};
			controller.getWebserviceAPISubController().getEvent(searchResult.id, eventCallback);
			// Each fetch branch calls waitForRequestCompletion on the same callback instance it
			// passed to the request.
			eventCallback.waitForRequestCompletion();
		}
		else if (searchResult.obj_type.equals("job_listing")) {
			GetRequestCallBack<JobListing> jobListingCallback = new GetRequestCallBack<JobListing>() {
				@Override
				protected void requestResult(JobListing jobListing) {
					if (jobListing == null) {
						return;
					}
					// Unlike the event branch, the fetched JobListing object itself is handed to
					// the details page.
					openPage(new JobListingDetailsSubPage(mainView, jobListing));
				}
			};
			controller.getWebserviceAPISubController().getCampusJobListing(searchResult.id, jobListingCallback);
			jobListingCallback.waitForRequestCompletion();
		}
		else if (searchResult.obj_type.equals("campus_link")) {
			GetRequestCallBack<CampusLink> campusLinkCallback = new GetRequestCallBack<CampusLink>() {
				@Override
				protected void requestResult(CampusLink campusLink) {
					if (campusLink == null) {
						return;
					}
					// Links are not opened as a sub page here; the fetched link is passed to
					// CampusLinksSubPage.openCampusLink.
					CampusLinksSubPage.openCampusLink(mainView, campusLink);
				}
			};
			controller.getWebserviceAPISubController().getCampusLink(searchResult.id, campusLinkCallback);
			campusLinkCallback.waitForRequestCompletion();
		}
		else if (searchResult.obj_type.equals("store")) {
			// Stores and locations are opened through mainView directly, with no prior fetch, so
			// an id the server no longer knows still opens its page.
			mainView.openPage(new StoreHomeSubPage(mainView, searchResult.id));
		}
		else if (searchResult.obj_type.equals("campus_poi")) {
			mainView.openPage(new LocationsHomeSubPage(mainView, Integer.valueOf(searchResult.id)));
		}
		else if (searchResult.obj_type.equals("user")) {
			OtherUserSubPage.openOtherUserSubPage(mainView, searchResult.id);
		}
		else if (searchResult.obj_type.equals("campus_thread")) {
			GetRequestCallBack<CampusWallThread> campusWallThreadCallback = new GetRequestCallBack<CampusWallThread>() {
				@Override
				protected void requestResult(CampusWallThread campusThread) {
					if (campusThread == null) {
						return;
					}
					// The page is opened with the id read from the fetched thread rather than with
					// the search result id.
					openPage(new FeedCommentsSubPage(mainView, campusThread.id));
				}
			};
			controller.getWebserviceAPISubController().getCampusWallThread(searchResult.id, campusWallThreadCallback);
			campusWallThreadCallback.waitForRequestCompletion();
		}
		else if (searchResult.obj_type.equals("campus_comment")) {
			GetRequestCallBack<CampusWallComment> campusWallCommentCallback = new GetRequestCallBack<CampusWallComment>() {
				@Override
				protected void requestResult(CampusWallComment campusWallComment) {
					if (campusWallComment == null) {
						return;
					}
					// A comment result opens its parent thread, not a page of its own:
					// campus_thread_id selects the thread and the comment's own id is passed as
					// the entry to scroll to.
					int campusWallThreadId = campusWallComment.campus_thread_id;
					int campusWallCommentIdToScrollTo = campusWallComment.id;
					openPage(new FeedCommentsSubPage(mainView, campusWallThreadId, Integer.valueOf(campusWallCommentIdToScrollTo)));
				}
			};
			controller.getWebserviceAPISubController().getCampusWallComment(searchResult.id, campusWallCommentCallback);
			campusWallCommentCallback.waitForRequestCompletion();
		}
		else if (searchResult.obj_type.equals("group_thread")) {
			GetRequestCallBack<SocialGroupThread> socialGroupThreadCallback = new GetRequestCallBack<SocialGroupThread>() {
				@Override
				protected void requestResult(SocialGroupThread socialGroupThread) {
					if (socialGroupThread == null) {
						return;
					}
					// Group threads follow the same fetch-then-open pattern as campus threads,
					// using SocialGroupThreadCommentsSubPage.
					openPage(new SocialGroupThreadCommentsSubPage(mainView, socialGroupThread.id));
				}
			};
			controller.getWebserviceAPISubController().getSocialGroupThread(searchResult.id, socialGroupThreadCallback);
			socialGroupThreadCallback.waitForRequestCompletion();
		}
		else if (searchResult.obj_type.equals("group_comment")) {
			GetRequestCallBack<SocialGroupComment> socialGroupThreadCommentCallback = new GetRequestCallBack<SocialGroupComment>() {
				@Override
				protected void requestResult(SocialGroupComment socialGroupThreadComment) {
					if (socialGroupThreadComment == null) {
						return;
					}
					// As with campus comments, group_thread_id selects the thread to open and the
					// comment id is passed as the scroll target.
					int socialGroupThreadId = socialGroupThreadComment.group_thread_id;
					int socialGroupCommentIdToScrollTo = socialGroupThreadComment.id;
					openPage(new SocialGroupThreadCommentsSubPage(mainView, socialGroupThreadId, Integer.valueOf(socialGroupCommentIdToScrollTo)));
				}
			};
			controller.getWebserviceAPISubController().getSocialGroupThreadComment(searchResult.id, socialGroupThreadCommentCallback);
			socialGroupThreadCommentCallback.waitForRequestCompletion();
		}
	}
	
}
