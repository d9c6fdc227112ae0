package com.jalladex.androidutils.view.uicomponents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Holder built from an activity, inflating its layout with the activity's inflater.
 */
public abstract class AbstractActivityViewHolder<T> extends AbstractViewHolder<Activity, T> {

	protected AbstractActivityViewHolder(@NonNull Activity activity, ViewGroup parent) {
		super(activity, parent);
	}

	@NonNull
	@Override
	protected View inflateView(Activity activity, ViewGroup parent) {
		// attachToRoot is false, so the caller attaches the row. parent still supplies the layout
		// params.
		return activity.getLayoutInflater().inflate(getLayoutResId(), parent, false);
	}
}
