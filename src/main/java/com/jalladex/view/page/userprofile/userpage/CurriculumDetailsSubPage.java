/*
 * Shows one user curriculum as a read-only list of label/value rows. initComponents builds an
 * adapter whose rows come from REListElementDisplay, then adds rows in a fixed order: faculty,
 * degree and program; then departments, majors and minors from extra_info; then type, status and
 * year of study. Text fields and lists are skipped when they are empty. Numeric type codes and
 * letter status codes are mapped to localized strings, and unknown codes become an empty value.
 */
package com.jalladex.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserCurriculum;
import com.jalladex.studentlifemobileapi.resource.subresource.SubCurriculum;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.List;

public class CurriculumDetailsSubPage extends SubPage {
	@NonNull private final UserCurriculum curriculum;
	
	public CurriculumDetailsSubPage(MainViewController _mainView, @NonNull UserCurriculum _curriculum) {
		super(_mainView);
		curriculum = _curriculum;
	}


	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CURRICULUM_DETAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_curriculum_details;
	}
	
	@Override
	protected String getTitleString() {
		return curriculum.degree_name;
	}
	
	@Override
	protected void initComponents(View _contentView) {
		ListView resultListView = (ListView) _contentView.findViewById(R.id.subpage_curriculum_details_textview);
		ItemListAdapter<Pair<String, String>> adapter = new ItemListAdapter<Pair<String, String>>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@NonNull
			@Override
			public View getItemView(int _position, View _convertViewReuse, ViewGroup _parentForInflate) {
				Pair<String, String> currentItem = getItem(_position);
				
				ListElementData sledParamsBuilder = new ListElementData()
					.setTitle(currentItem.getFirst())
					.setLongDescription(currentItem.getSecond());
				
				ListElementViews.ElementViewHolder viewHolder = REListElementDisplay.getViewHolderForListAdapter(controller, _convertViewReuse, _parentForInflate, sledParamsBuilder);
				// Multi-line values, such as several majors joined with newlines, are shown in
				// full instead of being cut to the holder's default line count.
				viewHolder.longDescriptionText.setMaxLines(Integer.MAX_VALUE);
				
				// 8dp is converted to pixels for the top and bottom padding. For example, on a
				// density-2 screen each side gets 16px, while the left and right padding keep
				// their existing values.
				int paddingInPixels = (int) ViewUtils.dpToPx(controller.getMainActivity(), 8);
				viewHolder.rootView.setPadding(viewHolder.rootView.getPaddingLeft(), paddingInPixels, viewHolder.rootView.getPaddingRight(), paddingInPixels);

				ViewGroup.LayoutParams layoutParams = viewHolder.rootView.getLayoutParams();
				// The row height is forced to wrap content so that a tall description makes the
				// row grow instead of being clipped.
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewHolder.rootView.setLayoutParams(layoutParams);
				
				return viewHolder.rootView;
			}
			
			@Override
			protected boolean isItemEnabled(int _position) {
				// Every row is reported as disabled, so the list is display-only and rows do not
				// respond to taps.
				return false;
			}
			
		};
		
		if (!GeneralUtils.isEmpty(curriculum.faculty_name))
			adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_faculty), curriculum.faculty_name));
		if (!GeneralUtils.isEmpty(curriculum.degree_name))
			adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_degree), curriculum.degree_name));
		if (!GeneralUtils.isEmpty(curriculum.program_name))
			adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_program), curriculum.program_name));
		
		// extra_info may be null and is then skipped entirely; when it is present, each of its
		// three lists is expected to be non-null.
		if (curriculum.extra_info != null) {
			if (!curriculum.extra_info.departments.isEmpty())
				addToAdapter(adapter, R.string.curriculum_departments, curriculum.extra_info.departments);
			if (!curriculum.extra_info.majors.isEmpty())
				addToAdapter(adapter, R.string.curriculum_majors, curriculum.extra_info.majors);
			if (!curriculum.extra_info.minors.isEmpty())
				addToAdapter(adapter, R.string.curriculum_minors, curriculum.extra_info.minors);
		}
		
		// Type and status rows are always added, even when the mapping returns an empty string for
		// an unknown code.
		adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_type), getCurriculumTypeString(curriculum.curriculum_type)));
		adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_status), getCurriculumStatusString(curriculum.academic_status)));
		if (!GeneralUtils.isEmpty(Integer.toString(curriculum.year_of_study)))
			adapter.add(new Pair<String, String>(controller.getMainActivity().getString(R.string.curriculum_year_of_study), Integer.toString(curriculum.year_of_study)));
		
		resultListView.setAdapter(adapter);
	}
	
	/**
	 * Maps 1 to the primary label and 2 to the secondary label; any other value, such as 0 or 3,
	 * gives an empty string.
	 */
	private String getCurriculumTypeString(int _type) {
		if (_type == 1)
			return controller.getMainActivity().getString(R.string.curriculum_type_primary);
		if (_type == 2)
			return controller.getMainActivity().getString(R.string.curriculum_type_secondary);
		return "";
	}
	
	/**
	 * Because the constant is on the left of equals, a null status falls through to the empty
	 * string instead of throwing.
	 */
	private String getCurriculumStatusString(String _status) {
		if ("U".equals(_status))
			return controller.getMainActivity().getString(R.string.curriculum_status_undergraduate);
		if ("G".equals(_status))
			return controller.getMainActivity().getString(R.string.curriculum_status_graduate);
		if ("P".equals(_status))
			return controller.getMainActivity().getString(R.string.curriculum_status_postgraduate);
		return "";
	}
	
	/**
	 * Joins the entries with newlines and no trailing separator. For example, majors A and B with
	 * concentrations x and y on A give "A(" + join of x and y + ")\nB".
	 */
	private static void addToAdapter(ItemListAdapter<Pair<String, String>> _adapter, int _titleId, @NonNull List<SubCurriculum> _subCurriculumList) {
		StringBuilder value = new StringBuilder();
		boolean isFirst = true;
		for (SubCurriculum subCurriculum : _subCurriculumList) {
			if (isFirst)
				isFirst = false;
			else
				value.append("\n");
			value.append(toString(subCurriculum));
		}
		_adapter.add(new Pair<String, String>(_adapter.getContext().getString(_titleId), value.toString()));
	}
	
	private static String toString(SubCurriculum _subCurriculum) {
		StringBuilder result = new StringBuilder();
		
		result.append(_subCurriculum.name);
		// A concentrations list that is empty adds nothing after the name, and the parentheses
		// follow the name with no space.
		if (!_subCurriculum.concentrations.isEmpty()) {
			result.append("(");
			result.append(GeneralUtils.join(_subCurriculum.concentrations));
			result.append(")");
		}
		
		return result.toString();
	}
}
