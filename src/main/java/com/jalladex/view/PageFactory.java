/*
 * Turns a list of pages into a JSON array of objects holding page_id and an optional page_params,
 * and rebuilds pages from such a string. Ids are given by registration order in the static block,
 * and each id maps to a class and then a builder. The builder first parses the params and then
 * constructs the page. Stored strings depend on that order, so reordering or inserting
 * registrations changes what saved ids mean.
 */
package com.jalladex.view;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.home.HomePage;
import com.jalladex.view.page.inbox.InboxPage;
import com.jalladex.view.page.inbox.NotificationCenterPage;
import com.jalladex.view.page.schedule.ScheduleSubPage;
import com.jalladex.view.page.students.ProfilePage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;
import com.jalladex.view.page.wall.CommunityPage;
import com.jalladex.view.page.wall.comments.FeedCommentsSubPage;
import com.jalladex.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.jalladex.view.page.wall.createmessage.CreateCWTSubPage;
import com.jalladex.view.page.wall.createmessage.CreateSGTSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFactory {
	
	private static final String PAGE_ID = "page_id", PAGE_PARAMS = "page_params";
	
	private static final Map<Integer, Class<? extends AbstractPage>> PAGE_ID_TO_CLASS_MAP = new HashMap<Integer, Class<? extends AbstractPage>>();
	private static final Map<Class<? extends AbstractPage>, Integer> PAGE_CLASS_TO_ID_MAP = new HashMap<Class<? extends AbstractPage>, Integer>();
	
	private static final Map<Class<? extends AbstractPage>, AbstractPageBuilder> PARAMS_BUILDERS_MAP = new HashMap<Class<? extends AbstractPage>, PageFactory.AbstractPageBuilder>();
	
	static {
		// Ids run from 0 to 11 in the order of the calls below.
		int pageId = 0;
		
		addPageParamsBuilder(pageId++, HomePage.class, HomePage.BUILDER);
		addPageParamsBuilder(pageId++, CampusGuidePage.class, CampusGuidePage.BUILDER);
		addPageParamsBuilder(pageId++, ScheduleSubPage.class, ScheduleSubPage.BUILDER);
		addPageParamsBuilder(pageId++, CommunityPage.class, CommunityPage.BUILDER);
		addPageParamsBuilder(pageId++, InboxPage.class, InboxPage.BUILDER);
		addPageParamsBuilder(pageId++, NotificationCenterPage.class, NotificationCenterPage.BUILDER);
		addPageParamsBuilder(pageId++, ProfilePage.class, ProfilePage.BUILDER);
		addPageParamsBuilder(pageId++, CreateCWTSubPage.class, CreateCWTSubPage.BUILDER);
		addPageParamsBuilder(pageId++, CreateSGTSubPage.class, CreateSGTSubPage.BUILDER);
		addPageParamsBuilder(pageId++, FeedCommentsSubPage.class, FeedCommentsSubPage.BUILDER);
		addPageParamsBuilder(pageId++, SocialGroupThreadCommentsSubPage.class, SocialGroupThreadCommentsSubPage.BUILDER);
		addPageParamsBuilder(pageId++, OtherUserSubPage.class, OtherUserSubPage.BUILDER);
	}
	
	/**
	 * Writes the same id and class into all three maps; registering a class or id twice overwrites
	 * the earlier entry.
	 */
	private static <T extends AbstractPage> void addPageParamsBuilder(int pageId, Class<T> pageClass, AbstractPageBuilder<T> builder) {
		PAGE_ID_TO_CLASS_MAP.put(pageId, pageClass);
		PAGE_CLASS_TO_ID_MAP.put(pageClass, pageId);
		PARAMS_BUILDERS_MAP.put(pageClass, builder);
	}
	
	public static abstract class AbstractPageParams<T extends AbstractPage> extends AbstractResource {
		public AbstractPageParams() {}
		/**
		 * The base constructor ignores the JSON, so subclasses must read their own fields.
		 */
		public AbstractPageParams(JSONObject pageParamsObject) {}
	}
	
	public abstract static class AbstractPageBuilder<T extends AbstractPage> {
		public abstract AbstractPageParams<T> buildPageParams(JSONObject pageParamsObject) throws JSONException;
		public abstract T buildPage(MainView mainView, AbstractPageParams<T> pageParams);
	}
	
	/**
	 * An unknown id gives a null class and then a null builder, so the call throws;
	 * getPagesListFromString catches this. pageParamsObject is null when the saved entry had no
	 * params.
	 */
	private static AbstractPage buildPageFromString(MainView mainView, int pageId, JSONObject pageParamsObject) throws JSONException {
		AbstractPageBuilder builder = PARAMS_BUILDERS_MAP.get(PAGE_ID_TO_CLASS_MAP.get(pageId));
		AbstractPageParams<? extends AbstractPage> pageParams = builder.buildPageParams(pageParamsObject);
		return builder.buildPage(mainView, pageParams);
	}
	
	/**
	 * Any failure on any entry discards every page already built and returns only a
	 * CampusGuidePage. An empty array returns an empty list.
	 */
	public static List<AbstractPage> getPagesListFromString(MainView mainView, String recoveryContentString) {
		List<AbstractPage> pagesList = new ArrayList<>();
		try {
			JSONArray pagesArray = new JSONArray(recoveryContentString);
			for (int i = 0; i < pagesArray.length(); i++) { //iterate over all pages
				JSONObject currentPageObject = pagesArray.getJSONObject(i);
				pagesList.add(buildPageFromString(mainView, currentPageObject.getInt(PAGE_ID), 
						currentPageObject.has(PAGE_PARAMS) ? currentPageObject.getJSONObject(PAGE_PARAMS) : null));
			}
			
		}catch(Throwable t) {
			t.printStackTrace();
			pagesList.clear();
			pagesList.add(new CampusGuidePage(mainView)); //add CampusGuidePage for safety
		}
		return pagesList;
	}
	
	/**
	 * Returns "" on failure; passing that back to getPagesListFromString fails to parse and yields
	 * the CampusGuidePage fallback.
	 */
	public static String pagesListToString(List<AbstractPage> pagesList) {
		try {
			return pagesListToStringRun(pagesList);
		}catch (Throwable t) {
			t.printStackTrace();
			return "";
		}
	}
	
	private static String pagesListToStringRun(List<AbstractPage> pagesList) throws JSONException {
		JSONArray pagesArray = new JSONArray();
		for (AbstractPage page : pagesList) { //iterate over all pages
			// The class is first passed through Utils.getNonAnonymousClass. Classes with no
			// registered id are skipped, so they drop out of the saved list.
			Integer pageId = PAGE_CLASS_TO_ID_MAP.get(Utils.getNonAnonymousClass(page.getClass()));
			if (pageId == null) continue;
			
			JSONObject pageObject = new JSONObject();
			pageObject.put(PAGE_ID, pageId);
			
			AbstractPageParams<?> pageParams = page.getPageParams();
			// page_params is written only when the page has params, which matches the
			// has(PAGE_PARAMS) check on reading.
			if (pageParams != null) {
				pageObject.put(PAGE_PARAMS, pageParams.toJSONObject(true));
			}
			
			pagesArray.put(pageObject);
		}
		return pagesArray.toString();
	}
	
	
}
