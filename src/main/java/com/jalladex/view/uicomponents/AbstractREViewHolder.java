package com.jalladex.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.androidutils.view.uicomponents.AbstractViewHolder;
import com.jalladex.controller.REController;
import com.jalladex.view.MainView;

/**
 * Holder base that keeps the main view and its controller for subclasses.
 */
public abstract class AbstractREViewHolder<T> extends AbstractViewHolder<MainView, T> {
	
	protected @NonNull final MainView mainView;
	protected @NonNull final REController controller;
	
	protected AbstractREViewHolder(@NonNull MainView mainView, ViewGroup parent) {
		super(mainView, parent);
		this.mainView = mainView;
		this.controller = mainView.getController();
	}
	
	@Override
	protected @NonNull View inflateView(MainView mainView, ViewGroup parent) {
		// Inflates with attachToRoot false so the list, not the inflater, adds the row to the
		// parent.
		return mainView.getController().getMainActivity().getLayoutInflater().inflate(getLayoutResId(), parent, false);
	}
	
}
