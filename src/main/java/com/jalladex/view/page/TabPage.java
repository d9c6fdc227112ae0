package com.jalladex.view.page;

import com.jalladex.view.MainViewController;

/**
 * Class defining a root page.<br/>
 * A root page has no specific in and out animation.
 */
public abstract class TabPage extends BasePage
{
	/**
	 * Both animation getters are final, so every root page uses -1 in and out.
	 */
	protected TabPage(MainViewController _mainView) 
	{
		super(_mainView);
	}
	
	/**
	 * Final so subclasses cannot override it; -1 stands for "no specific animation" for every root
	 * page.
	 */
	@Override
	public final int getInAnimation()
	{
		return -1; //No specific in animation
	}
	
	@Override
	public final int getOutAnimation()
	{
		return -1; //No specific out animation
	}
}
