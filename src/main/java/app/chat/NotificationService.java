package app.chat;

import app.school.cache.AppContext;

/**
 * Holds the activity's chat connection, whose incoming messages, composing and read receipts reach
 * the open conversation and the inbox notifications. It is shut down when the activity goes or the
 * user signs out.
 */
class NotificationService extends BasePage {
	private final ChatController chatController;

	NotificationService(AppController appController, AppContext model) {
		super(appController, model);
		// One chat controller per service. It is created here and unbound only through reset.
		chatController = new ChatController(appController, model);
	}

	ChatController getChatController() {
		return chatController;
	}

	/**
	 * The logout flag is passed unchanged to the chat controller's unbind.
	 */
	void reset(boolean isKillForUserLogout) {
		chatController.unbind(isKillForUserLogout);
	}
}
