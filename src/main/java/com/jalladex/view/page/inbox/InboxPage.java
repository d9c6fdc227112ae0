/*
 * Root page that shows the current user's conversation inbox. Its builder creates the page from
 * parameters rebuilt from JSON. initComponents adds a title header with a new-message button, then
 * hands the list container to an InboxDisplay that handles loading, row binding and row actions.
 */
package com.jalladex.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.AbstractRootPage;

import org.json.JSONObject;

public final class InboxPage extends AbstractRootPage {
	
	/**
	 * Factory entry used to create this page and to rebuild its parameters from JSON.
	 */
	public static final PageFactory.AbstractPageBuilder<InboxPage> BUILDER = new PageFactory.AbstractPageBuilder<InboxPage>() {
		@Override public InboxPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<InboxPage> _params) {
			return new InboxPage(_mainView, (InboxPage.PageParams) _params);
		}
		
		@Override public PageFactory.AbstractPageParams<InboxPage> buildPageParams(JSONObject json) {
			return new InboxPage.PageParams(json);
		}
	};
	
	/**
	 * Adds no fields of its own; both constructors defer to the base parameters.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<InboxPage> {
		
		PageParams() {
		}
		
		PageParams(JSONObject json) {
			super(json);
		}
	}
	
	private InboxDisplay inboxDisplay;
	
	public InboxPage(MainView mainView) {
		super(mainView, new InboxPage.PageParams());
	}
	
	public InboxPage(MainView _mainView, PageParams _param) {
		super(_mainView, _param);
	}
	
	@Override public int getLayoutID() {
		return R.layout.page_inbox;
	}
	
	@Override public void initComponents(View _rootView) {
		inboxDisplay = new InboxDisplay(mainView, this);
		
		PullToRefreshListViewContainer listView = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.page_inbox_list);
		
		// The header is added before InboxDisplay attaches its adapter, so the list positions that
		// the display's click listeners receive count this header row first.
		listView.getListView().addHeaderView(SimpleListElementDisplay.createTitleHeaderViewWithIconButton(controller.getMainActivity(), R.string.messages, R.drawable.ic_newmessage, new REAOnClickListener(AppAction.COMMUNITY_MESSAGES_NEW) {
			@Override public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				// The new-message button opens a recipient-selection sub-page and then completes
				// the UI action.
				controller.getMainView().openPage(new SelectMessageRecipientSubPage(controller.getMainView()));
				callback.onUIActionCompleted();
			}
		}));
		
		inboxDisplay.initComponents(listView);
		
		// Registered after inboxDisplay.initComponents, so the display's adapter already exists
		// when this listener refreshes it.
		addSessionManagerListener(new RESessionManagerAdapter() {
			@Override public void currentUserChanged() {
				inboxDisplay.refreshUI();
			}
		});
	}
	
	/**
	 * Valid only after initComponents has created inboxDisplay; earlier calls throw
	 * NullPointerException.
	 */
	public void openChatSubPageWithUser(final int userId) {
		inboxDisplay.openChatSubPageWithUser(userId);
	}
	
	@NonNull @Override public AppContext getAnalyticsCurrentContext() {
		return AppContext.INBOX;
	}
	
	@Override protected int getTitleStringResId() {
		return R.string.inbox;
	}
	
	/**
	 * Adjust-pan keeps the window size fixed when the soft keyboard opens and pans the content
	 * instead.
	 */
	@Override protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
}
