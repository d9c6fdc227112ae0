/*
 * Shows the signed-in user's grades as one scrolling list grouped by school term. The list adapter
 * holds plain objects of three kinds: a term name string drawn as a section header, a
 * TermGradeItem row per course result, and a TermGradeSummary row closing each term.
 * getItemViewType and createView pick the row kind with instanceof checks. Each refresh, including
 * the one from viewAdded, goes through refreshMostRecent to refreshQuery, which calls
 * getGradesInformation. That fetches courses and then terms, flattens them with
 * createGradesInformationList and passes the list to queryResult. initComponents must run before
 * refreshUI, since refreshUI reads the adapter it creates.
 */
package com.jalladex.view.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.REListSectionHeader;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolTerm;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.AbstractREViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GradesPage extends SubPage {
	
	/**
	 * Created in initComponents; refreshUI dereferences it without a null check, so no refresh may
	 * happen before the page is built.
	 */
	private AbstractFeedArrayAdapter<Object> mainListAdapter;
	
	public GradesPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_GRADES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_grades;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_grades;
	}

	@Override
	protected void initComponents(View mainView) {
		final ListView listView = (ListView) findViewById(R.id.subpage_my_grades_listview);
		mainListAdapter = new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), listView) {
			// These values must stay within 0 to getViewTypeCount() - 1, as ListView requires, so
			// adding a row kind means raising that count too.
			private static final int ITEM_TYPE_TITLE         = 0;
			private static final int ITEM_TYPE_GRADE_ITEM    = 1;
			private static final int ITEM_TYPE_GRADE_SUMMARY = 2;

			@Override
			protected int getObjectId(Object object) {
				return 0;
			}
			
			@Override
			protected boolean isDuplicateObject(Object object) {
				return false;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
			
			@Override
			public int getViewTypeCount() {
				return 3; //number of element described in ITEM_TYPE_...
			}
			
			@Override
			public int getItemViewType(int position) {
				// Anything that is neither a grade item nor a summary falls through to the header
				// type, which in this list is the term name string.
				Object item = getItem(position);
				if (item instanceof TermGradeItem) {
					return ITEM_TYPE_GRADE_ITEM;
				} 
				else if (item instanceof TermGradeSummary) {
					return ITEM_TYPE_GRADE_SUMMARY;
				}
				
				return ITEM_TYPE_TITLE;
			}
			
			@Override
			protected View createView(int position, Object item, ViewGroup parent, View convertView) {
				// ListView only hands back a convertView of the same view type, so each recycled
				// view matches the holder or header it is given to.
				if (item instanceof TermGradeItem) {
					return TermGradeItemViewHolder.getViewHolder(controller.getMainView(), parent, convertView, (TermGradeItem)item).rootView;
				}
				else if (item instanceof TermGradeSummary) {
					return TermGradeSummaryViewHolder.getViewHolder(controller.getMainView(), parent, convertView, (TermGradeSummary)item).rootView;
				} 
				return getListViewItemHeader(position, convertView, item);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The fetch is asynchronous; its list, or null when either request fails, is
				// forwarded to queryResult with the original range and runnables.
				getGradesInformation(new ResultCallback<List<Object>>() {
					@Override
					public void result(@Nullable List<Object> collection) {
						queryResult(_start, _end, _preRunnable, _postRunnable, collection);
					}
				});
			}
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				return Integer.MAX_VALUE;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// Empty state shows the grades icon and the not-available message with null for
				// the last two arguments, and its background is cleared.
				View footerRow = AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(),  R.drawable.ic_grades_empty,  
						controller.getMainActivity().getString(R.string.grades_information_not_available), null, null);
				ViewUtils.setBackgroundCompat(footerRow, null);
				return footerRow;
			}
		};
		listView.setAdapter(mainListAdapter);
	}
	
	@NonNull
	private View getListViewItemHeader(int position, View view, Object obj) {
		REListSectionHeader componentView;
		if (view == null) {
			componentView = new REListSectionHeader(controller.getMainActivity());
		} else {
			componentView = (REListSectionHeader)view;
		}
		componentView.setText(obj.toString());
		componentView.setTextAllCaps(true);
		componentView.setTopSeparatorVisible(position != 0);
		componentView.setBottomSeparatorVisible(true);

		return componentView;
	}
	
	@Override
	public void refreshUI() {
		mainListAdapter.refreshMostRecent();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}
	
	/**
	 * Requests are chained: courses first, then terms, because the list needs both. A null from
	 * either ends the chain with a null result. Otherwise the combined list is built and delivered
	 * on the UI thread.
	 */
	private void getGradesInformation(@NonNull final ResultCallback<List<Object>> _gradesInfoCallback) {
		controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<SchoolCourse> schoolCoursesList) {
				if (schoolCoursesList == null) {
					_gradesInfoCallback.result(null);
					return;
				}
				controller.getWebserviceAPISubController().getSchoolTerms(new GetRequestCallBack<ResourcesListResource<SchoolTerm>>() {
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<SchoolTerm> _schoolTermsList) {
						if (_schoolTermsList == null) {
							_gradesInfoCallback.result(null);
							return;
						}
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_gradesInfoCallback.result(createGradesInformationList(schoolCoursesList.resourcesList, _schoolTermsList.resourcesList));
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Builds one section per term, in term order: the name, one item per matching course entry,
	 * then a summary. For example, term T1 holding courses A and B, then an empty term T2, gives
	 * [T1 name, A, B, T1 summary, T2 name, T2 summary].
	 */
	private ArrayList<Object> createGradesInformationList(@NonNull List<SchoolCourse> courses, @NonNull List<SchoolTerm> terms) {
		ArrayList<Object> objects = new ArrayList<>();
		for (SchoolTerm term: terms) {
			objects.add(term.name);
			for (SchoolCourse course: courses) {
				// Courses are matched to a term through extra_info.school_term_id, so a course
				// with two entries for the same term adds two rows.
				for (SchoolCourseExtraInfo extraInfo: course.extra_info) {
					if (term.id == extraInfo.school_term_id) {
						objects.add(new TermGradeItem(course.course_code, course.course_name, extraInfo.grading_mode_str, extraInfo.final_grade));
					}
				}
			}
			// Added even when no course matched, so every term section ends with its GPA and
			// cumulative GPA.
			objects.add(new TermGradeSummary(term.gpa, term.cgpa));
		}
		return objects;
	}
	
	/**
	 * Row data for one course result in a term; description may be null, and the holder still
	 * passes it to setText.
	 */
	private static final class TermGradeItem {
		@NonNull  final String title;
		@Nullable final String description;
		@NonNull  final String gradingMode;
		@NonNull  final String gradeString;
		
		TermGradeItem(@NonNull String title, @Nullable String description, @NonNull String gradingMode, @NonNull String gradeString) {
			this.title       = title;
			this.description = description;
			this.gradingMode = gradingMode;
			this.gradeString = gradeString;
		}
	}
	
	private static final class TermGradeItemViewHolder extends AbstractREViewHolder<TermGradeItem> {
		/**
		 * These initialisers read rootView, which the AbstractREViewHolder constructor must set,
		 * since a superclass constructor runs before subclass field initialisers.
		 */
		private final TextView titleTextView       = (TextView) rootView.findViewById(R.id.component_term_grade_item_row_view_title_textview);
		private final TextView descriptionTextView = (TextView) rootView.findViewById(R.id.component_term_grade_item_row_view_description_textview);
		private final TextView gradingModeTextView = (TextView) rootView.findViewById(R.id.component_term_grade_item_row_view_grading_mode_textview);
		private final TextView gradeTextView       = (TextView) rootView.findViewById(R.id.component_term_grade_item_row_view_grade_textview);
		
		TermGradeItemViewHolder(@NonNull MainViewController mainView, @Nullable ViewGroup parent) {
			super(mainView, parent);
		}
		
		/**
		 * Delegates to the generic factory with this class as the token, passing the recyclable
		 * view and the row data.
		 */
		static TermGradeItemViewHolder getViewHolder(MainViewController mainView, ViewGroup parent, View recyclableView, @Nullable TermGradeItem data) {
			return getViewHolder(TermGradeItemViewHolder.class, mainView, parent, recyclableView, data);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_term_grade_item_row_view;
		}
		
		@Override
		public void setViewHolderContent(TermGradeItem data) {
			titleTextView.setText(data.title);
			descriptionTextView.setText(data.description);
			// An empty grading mode hides its row entirely instead of showing the formatted label
			// with a blank value.
			String gradingModeString = mainView.getController().getMainActivity().getString(R.string.grading_mode_x, data.gradingMode);
			if (GeneralUtils.isEmpty(data.gradingMode)) {
				gradingModeTextView.setVisibility(View.GONE);
			} else {
				gradingModeTextView.setVisibility(View.VISIBLE);
				gradingModeTextView.setText(gradingModeString);
			}
			gradeTextView.setText(data.gradeString);
		}
	}
	
	/**
	 * Closing row of a term section; either GPA value may be null and is passed to setText as is.
	 */
	private static final class TermGradeSummary {
		@Nullable final String termGPA;
		@Nullable final String cumulativeGPA;
		
		TermGradeSummary(@Nullable String termGPA, @Nullable String cumulativeGPA) {
			this.termGPA       = termGPA;
			this.cumulativeGPA = cumulativeGPA;
		}
	}
	
	/**
	 * Same pattern as TermGradeItemViewHolder: view lookups depend on rootView being set by the
	 * superclass constructor.
	 */
	private static final class TermGradeSummaryViewHolder extends AbstractREViewHolder<TermGradeSummary> {
		private final TextView termGPATextView       = (TextView) rootView.findViewById(R.id.component_term_grade_summary_row_view_term_gpa_textview);
		private final TextView cumulativeGPATextView = (TextView) rootView.findViewById(R.id.component_term_grade_summary_row_view_cumulative_gpa_textview);
		
		TermGradeSummaryViewHolder(@NonNull MainViewController mainView, @Nullable ViewGroup parent) {
			super(mainView, parent);
		}
		
		static TermGradeSummaryViewHolder getViewHolder(MainViewController mainView, ViewGroup parent, View recyclableView, @Nullable TermGradeSummary data) {
			return getViewHolder(TermGradeSummaryViewHolder.class, mainView, parent, recyclableView, data);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_term_grade_summary_row_view;
		}
		
		@Override
		public void setViewHolderContent(TermGradeSummary data) {
			termGPATextView.setText(data.termGPA);
			cumulativeGPATextView.setText(data.cumulativeGPA);
		}
	}
	
}
