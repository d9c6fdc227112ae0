/*
 * Base view holder for this app's screens that keeps the main view controller and its
 * AppController for subclasses. It inflates the subclass's getLayoutResId layout with the main
 * activity's inflater, passing the parent only for layout parameters (attachToRoot false), so the
 * caller attaches the view.
 */
package com.jalladex.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.androidutils.view.uicomponents.AbstractViewHolder;
import app.chat.AppController;
import com.jalladex.view.MainViewController;

public abstract class AbstractREViewHolder<T> extends AbstractViewHolder<MainViewController, T> {
	
	protected @NonNull final MainViewController mainView;
	protected @NonNull final AppController controller;
	
	protected AbstractREViewHolder(@NonNull MainViewController mainView, ViewGroup parent) {
		super(mainView, parent);
		this.mainView = mainView;
		this.controller = mainView.getController();
	}
	
	@Override
	protected @NonNull View inflateView(MainViewController mainView, ViewGroup parent) {
		return mainView.getController().getMainActivity().getLayoutInflater().inflate(getLayoutResId(), parent, false);
	}
	
}
