/*
 * Runnable for the delete item in a conversation's overflow menu. Running it builds a yes/no
 * confirmation dialog on the main activity from string resources. It shows that dialog and sets
 * ConfirmDelete, created with this action, as the handler for the yes answer. The action keeps the
 * list controller and the chosen conversation.
 */
package com.jalladex.view.inbox;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.UserInbox;

class InboxDeleteAction implements Runnable {
  final InboxListController listController;
  final UserInbox               inbox;

  InboxDeleteAction(InboxListController listController, UserInbox inbox) {
    this.listController = listController;
    this.inbox = inbox;
  }

  @Override
  public void run() {
    final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(listController.controller.getMainActivity());
    dialogBuilder.setTitleRes(R.string.delete_conversation);
    dialogBuilder.setMessageRes(R.string.delete_conversation_confirmation_message);
    dialogBuilder.setYesText(R.string.yes);
    dialogBuilder.setNoText(R.string.no);
    dialogBuilder.setYesRunnable(new ConfirmDelete(this));
    ViewUtils.showDialogAsync(dialogBuilder);
  }
}
