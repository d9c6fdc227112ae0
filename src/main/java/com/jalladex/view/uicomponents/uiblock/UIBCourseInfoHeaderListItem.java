/*
 * Shows a course's code, name and description in three text views. setParams hands each nullable
 * string from Params to setTextViewText with no resource id, so the base helper decides how a
 * missing value is shown. Params is a chained builder that holds the three strings until then.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

/**
 * Header of a course's information page: course code, name and description.
 */
public class UIBCourseInfoHeaderListItem extends AbstractUIB<UIBCourseInfoHeaderListItem.Params> {

	/**
	 * All three are set once in initView and used only by setParams.
	 */
	private TextView codeTextView;
	private TextView nameTextView;
	private TextView descriptionTextView;

	public UIBCourseInfoHeaderListItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_course_info_header_list_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		codeTextView = view.findViewById(R.id.component_ui_block_course_info_header_list_item_code);
		nameTextView = view.findViewById(R.id.component_ui_block_course_info_header_list_item_name);
		descriptionTextView = view.findViewById(R.id.component_ui_block_course_info_header_list_item_description);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// Passing null as the resource id means only the string is given, and the string may
		// itself be null.
		setTextViewText(codeTextView, null, params.courseCode);
		setTextViewText(nameTextView, null, params.courseName);
		setTextViewText(descriptionTextView, null, params.courseDescription);
	}

	public static final class Params extends AbstractUIBParams<UIBCourseInfoHeaderListItem> {
		@Nullable String courseCode;
		@Nullable String courseName;
		@Nullable String courseDescription;

		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * Each setter returns the same Params, so calls can be chained before setParams.
		 */
		public Params setCourseCode(@Nullable String courseCode) {
			this.courseCode = courseCode;
			return this;
		}

		public Params setCourseName(@Nullable String courseName) {
			this.courseName = courseName;
			return this;
		}

		public Params setCourseDescription(@Nullable String courseDescription) {
			this.courseDescription = courseDescription;
			return this;
		}
	}
}
