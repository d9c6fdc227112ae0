/*
 * Tab page for the inbox. Its overrides give the base TabPage the layout, title, analytics context
 * and adjust-pan soft-input mode. initComponents builds the InboxListController on the inflated
 * view with the list and button ids. openConversation forwards to that controller, so it needs
 * initComponents to have run, or inboxList is still null.
 */
package com.jalladex.view.inbox;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.TabPage;

public final class InboxPage extends TabPage {
  private InboxListController inboxList;

  public InboxPage(MainViewController mainView) {
    super(mainView);
  }
  
  public void openConversation(int otherUserId) {
    inboxList.openConversation(otherUserId);
  }

  @Override
  public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
    return AnalyticsContext.INBOX;
  }

  @Override
  public int getLayoutID() {
    return R.layout.page_inbox;
  }

  @Override
  protected int getSoftInputMode() {
    return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.inbox;
  }

  @Override
  public void initComponents(View view) {
    inboxList = new InboxListController(mainView, this, view, R.id.page_inbox_list, R.id.page_inbox_fab_menu_overlay);
  }
}
