package com.jalladex.view.page;

import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;

/**
 * Class defining a root page.<br/>
 * A root page has no specific in and out animation.
 */
public abstract class AbstractRootPage extends AbstractPage
{
	/**
	 * Convenience constructor for root pages that take no page parameters; the params are passed
	 * on as null.
	 */
	protected AbstractRootPage(MainView _mainView) 
	{
		this(_mainView, null);
	}
	
	protected AbstractRootPage(MainView _mainView, PageFactory.AbstractPageParams _params) 
	{
		super(_mainView, _params);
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
