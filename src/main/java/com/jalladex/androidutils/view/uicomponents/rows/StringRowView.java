/*
 * Builds a row showing one string as a section title through the shared title builder, passing
 * convertView and parent on to ListElementViews.bindTitleDisplay.
 */
package com.jalladex.androidutils.view.uicomponents.rows;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;

/** A list row that shows one string as a section title */
public final class StringRowView {

	/**
	 * Holds only a static method, so it is never instantiated.
	 */
	private StringRowView() {
	}

	@NonNull
	public static View createView(@NonNull Context context, @Nullable View convertView, @NonNull ViewGroup parent, @Nullable String text) {
		ListElementViews.TitleViewHolder.TitleBuilder builder = new ListElementViews.TitleViewHolder.TitleBuilder(context);
		builder.setTitle(text);
		return ListElementViews.bindTitleDisplay(builder, convertView, parent);
	}
}
