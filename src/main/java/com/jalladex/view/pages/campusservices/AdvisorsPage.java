/*
 * Lists advisors grouped under the name of each semester they were returned for, and offers to
 * phone or email an advisor when a row is tapped. The adapter's refreshQuery first gets the
 * semester list from the schedule manager. It then asks for each semester's advisors in turn and
 * blocks until each request finishes, so the flat list stays in semester order: a semester name
 * string followed by that semester's advisors. Strings are drawn as title rows and advisors as
 * contact rows. advisorClickedAction is static and takes the controller as a parameter.
 */
package com.jalladex.view.pages.campusservices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Advisor;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AdvisorsPage extends SubPage {

	/**
	 * The element type is Object because the list mixes String semester headers with Advisor rows.
	 */
	private AbstractFeedArrayAdapter<Object> advisorListAdapter;
	
	public AdvisorsPage(MainViewController parent) {
		super(parent);
	}
	
	@NonNull @Override public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ADVISORS;
	}
	
	@Override protected int getLayoutID() {
		return R.layout.subpage_advisors;
	}
	
	@Override protected int getTitleStringResId() {
		return R.string.advisors;
	}
	
	@Override protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer advisorsListView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_advisors_listview);

		advisorListAdapter = new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), advisorsListView) {
			private static final int ITEM_VIEW_TYPE_TITLE = 1;
			private static final int ITEM_VIEW_TYPE_ADVISOR = 0;

			// An advisor is keyed by its id and a header string by its hash code. Any other object
			// gets 0.
			@Override protected int getObjectId(Object item) {
				if (item instanceof Advisor) {
					return ((Advisor) item).id;
				}
				if (item instanceof String) {
					return item.hashCode();
				}
				return 0;
			}
			
			// A row is enabled only for an advisor with a phone or an email. Header rows and
			// advisors with no contact details are disabled.
			@Override protected boolean ollIsEnabled(int position) {
				Object item = getItem(position);
				if (item instanceof Advisor) {
					Advisor advisor = (Advisor) item;
					return !GeneralUtils.isEmpty(advisor.phone) || !GeneralUtils.isEmpty(advisor.email);
				}
				return false;
			}
			
			// The same from and count are sent for every semester, so each semester is paged
			// separately. With 3 semesters, from 0 and count 20, queryResult can get up to 60
			// advisors plus 3 headers.
			@Override protected void refreshQuery(final int from, final int count, final Runnable preRunnable, final Runnable postRunnable) {
				controller.getScheduleManager().getSemestersList(new ResultCallback2<List<UserCalendar>>() {
					@Override public void result(@NonNull List<UserCalendar> semesters) {
						List<Object> advisorsBySemesters = new ArrayList<>();
						
						for (final UserCalendar semester: semesters) {
							// Each semester gets a fresh list, and that semester's request
							// callback fills it.
							final List<Advisor> subList = new ArrayList<>();
							GetRequestCallBack<ResourcesListResource<Advisor>> callback = new GetRequestCallBack<ResourcesListResource<Advisor>>() {
								@Override protected void requestResult(@Nullable ResourcesListResource<Advisor> resource) {
									if (resource != null) {
										subList.addAll(resource.resourcesList);
									}
								}
							};
							// The thread that delivers the semester list blocks here once per
							// semester, so the requests run one after another.
							controller.getWebserviceAPISubController().getAdvisors(from, count, semester.id, callback);
							// waiting for completion, before adding items in the final list. 
							callback.waitForRequestCompletion();
							
							// A semester with no advisors gets no header. This includes a failed
							// request, since a null resource adds nothing.
							if (!subList.isEmpty()) {
								advisorsBySemesters.add(semester.name);
								advisorsBySemesters.addAll(subList);
							}
						}
						
						// The combined list goes to queryResult with the original from and count.
						queryResult(from, count, preRunnable, postRunnable, advisorsBySemesters);
					}
				});
			}

			@Override protected View createView(int position, Object val, ViewGroup parent, View convertView) {
				Object elt = getItem(position);
				if (elt instanceof Advisor) {
					Advisor advisor = (Advisor) elt;
					
					List<String> contacts = new ArrayList<>();
					if (!GeneralUtils.isEmpty(advisor.phone)) {
						contacts.add(advisor.phone);
					}
					if (!GeneralUtils.isEmpty(advisor.email)) {
						contacts.add(advisor.email);
					}
					
					// Phone comes before email, joined by a newline. With neither, the description
					// is null.
					String contactDisplay = contacts.isEmpty() ? null : GeneralUtils.join(contacts, "\n");
					
					ListElementData builder = new ListElementData();
					builder.setTitle(advisor.name).setLongDescription(contactDisplay);

					return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, builder) ;
				}else {
					// Any other element, which here is a semester name, is drawn as a title row
					// from its toString.
					return ListElementViews.bindTitleDisplay(new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity()).
							setTitle(elt.toString()), convertView, parent);
				}
			}
			
			// The two view types are 0 and 1, so they match the count of 2 below, as the Android
			// adapter requires.
			@Override public int getItemViewType(int position) {
				return getItem(position) instanceof Advisor ? ITEM_VIEW_TYPE_ADVISOR : ITEM_VIEW_TYPE_TITLE;
			}
			
			@Override public int getViewTypeCount() {
				return 2;
			}
			
			@Override protected int getListRefreshMostRecentItemCount() {
				return Integer.MAX_VALUE;
			}

		};

		advisorsListView.setAdapter(advisorListAdapter);
		
		advisorsListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback listenerCallback) {
			    // Header rows are ignored, and the click callback is not completed for them.
			    Object item = advisorsListView.getListView().getItemAtPosition(position);
			    if (!(item instanceof Advisor)) return;
			    
			    Advisor clickedAdvisor = (Advisor) item;
			    advisorClickedAction(controller, clickedAdvisor);

			    listenerCallback.completeWithExtra(clickedAdvisor.id);
			}
		});

		refreshUI();
	}
	
	/**
	 * The dialog gets one entry for each contact detail the advisor has, phone first and then
	 * email. If there is neither, it shows only its title.
	 */
	public static void advisorClickedAction(final AppController controller, @NonNull final Advisor advisor) {
		ViewUtils.MultiChoiceBuilder params =  new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		params.setTitleRes(R.string.contact_by);

		if (!GeneralUtils.isEmpty(advisor.phone)) {
			params.addItem(AnalyticsEvent2.ADVISOR_CONTACT_PHONE).setText(R.string.advisor_phone_contact_choice_label).setAction(new Runnable() {
				@Override public void run() {
					controller.dialPhone(advisor.phone);
				}
			});
		}
		if (!GeneralUtils.isEmpty(advisor.email)) {
			params.addItem(AnalyticsEvent2.ADVISOR_CONTACT_EMAIL).setText(R.string.advisor_email_contact_choice_label).setAction(new Runnable() {
				@Override public void run() {
					controller.sendEmailTo(advisor.email);
				}
			});
		}
		ViewUtils.showMultiChoice(params);
	}

	@Override public void refreshUI() {
		advisorListAdapter.refreshMostRecent();
	}
}
