/*
 * Turns a list of course roster entries into a read-only list page showing a section title and one
 * row per person with a generic person icon and full name. The constructor stores the entries, and
 * initComponents later converts them into list rows and hands those rows to the list. Rows are
 * disabled, and the list draws no divider.
 */
package com.jalladex.view.page.schedule.subpage.courses.details;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CourseRosterItem;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithImage;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.List;

public class SchoolCourseRosterSubPage extends AbstractSimpleListAndCloseSubPage<AbstractUIBParams> {


	/**
	 * Stored as passed, without copying; its order decides both the row order and where each
	 * section title appears.
	 */
	@NonNull
	private final List<CourseRosterItem> rosterItems;
	
	public SchoolCourseRosterSubPage(MainViewController _mainView, @NonNull List<CourseRosterItem> _rosterItems) {
		super(_mainView);
		this.rosterItems = _rosterItems;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COURSE_ROSTER;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.course_roster;
	}

	@Override
	protected boolean hasListDivider() {
		return false;
	}
	
	@Override
	protected @NonNull ItemListAdapter<AbstractUIBParams> createMainListViewAdapter() {
		return new UIBlocksAdapter(controller.getMainActivity(), UIBListSectionTitle.Params.class) {
			// Returns false for every position, so no row in this list reacts to taps.
			@Override
			protected boolean isItemEnabled(int position) {
				return false;
			}
		};
	}
	
	@Override
	protected void initComponents(View _rootView) {
		super.initComponents(_rootView);
		
		setListAdapterContent(createListAdapterContent());
	}
	
	/**
	 * A title is added only before the first faculty item and before the first non-faculty item,
	 * without regrouping. For example, [faculty A, student B, faculty C] gives [Faculty title, A,
	 * Students title, B, C], so C appears under the Students title. An empty roster gives an empty
	 * list with no titles.
	 */
	private List<AbstractUIBParams> createListAdapterContent(){
		List<AbstractUIBParams> result = new ArrayList<>();
		
		boolean isSectionFacultyAdded = false;
		boolean isSectionStudentsAdded = false;
		for(CourseRosterItem rosterItem : rosterItems) {
			if(rosterItem.is_faculty && !isSectionFacultyAdded) {
				result.add(new UIBListSectionTitle.Params(controller.getMainActivity())
						.setTitleTextResId(R.string.roster_section_title_faculty));
				isSectionFacultyAdded = true;
				
			}
			
			if(!rosterItem.is_faculty && !isSectionStudentsAdded) {
				result.add(new UIBListSectionTitle.Params(controller.getMainActivity())
						.setTitleTextResId(R.string.roster_section_title_students));
				isSectionStudentsAdded = true;
			}
			
			// First and last name are joined with one space; a null field appears as the text
			// "null" through string concatenation.
			result.add(new UIBListItemWithImage.Params(controller.getMainActivity())
				.setImage(new ImageLoader.ImageSource(R.drawable.ic_person_solid))
				.setTitleText(rosterItem.first_name + " " + rosterItem.last_name)
			);
		}
		
		return result;
	}
}
