package com.jalladex.view.page;

import android.support.annotation.NonNull;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.MainViewController;

/**
 * Class defining a sub page.<br/>
 * A sub page is closed by its back button and its close button.
 */
public abstract class SubPage extends BasePage
{
	protected SubPage(@NonNull MainViewController _mainView) 
	{
		super(_mainView);
	}
	
	/**
	 * Back and close behave the same here: the page closes itself first, then reports the UI
	 * action as completed.
	 */
	@Override
	protected void actionBackButton(ClickCallback _onClosePageCallback) 
	{
		// Both buttons go through closeSubPage, so a subclass overriding it sees either way of
		// leaving.
		closeSubPage();
		_onClosePageCallback.complete();
	}
	
	@Override
	protected void actionCloseButton(ClickCallback _onClosePageCallback) 
	{
		closeSubPage();
		_onClosePageCallback.complete();
	}
}
