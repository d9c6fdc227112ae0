package com.jalladex.view.inbox;

/**
 * The confirmed delete of a conversation: removes it on the backend, which reloads the inbox.
 */
class ConfirmDelete implements Runnable {
  private final InboxDeleteAction action;

  ConfirmDelete(InboxDeleteAction action) {
    this.action = action;
  }

  @Override
  public void run() {
    // The inbox is read from the action when this runs, not when built.
    action.listController.deleteConversation(action.inbox);
  }
}
