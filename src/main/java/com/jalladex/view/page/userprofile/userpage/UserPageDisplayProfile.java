/*
 * A profile subpage for another user that fills a shared profile header and rebuilds a footer of
 * friendship and chat rows from a few boolean flags. refreshUIRun copies the friend state of
 * parentPage.otherUser into fields, then refreshUIRunLocal clears the footer and picks one
 * friendship branch, adding a message row when chat is enabled. Click handlers set a busy flag and
 * re-render through refreshUILocal. They then call the web service, and when it answers they
 * update the flags and re-render again. Rendering uses views looked up in initComponents, so that
 * method has to have run before any refresh. The context button opens a menu whose single choice
 * leads to a block or unblock confirmation.
 */
package com.jalladex.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.CallbackNN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.students.ProfilePageDisplay;

public class UserPageDisplayProfile extends AbstractUserPageDisplay {
	
	private ProfilePageDisplay.ProfileDisplay profileDisplay;
	
	/**
	 * Holds the accept and decline buttons. It is made visible only in the answering and
	 * request-received branches and hidden in every other branch.
	 */
	private View friendshipIncomingRequestContainer;
	private View acceptButton;
	private View declineButton;
	
	private LinearLayout otherOptionsContainer; // add friend, friend, message etc.
	
	/**
	 * Stays null until refreshUIRun sees a non-null otherUser. refreshUIRunLocal returns at once
	 * while it is null, so no footer rows are built before then.
	 */
	private @Nullable Integer otherUserId = null;
	private boolean isOtherUserFriend = false;
	
	//friend request post info
	private boolean friendStatusWorking = false;
	/**
	 * True while an accept or decline answer is pending. It is tested before friendStatusWorking
	 * and friendRequestReceived, so the buttons stay visible but disabled until the answer
	 * arrives. Unlike the two flags below, refreshUIRun never resets it.
	 */
	private boolean answeringFriendRequest = false;
	private boolean friendRequestReceived;
	private boolean friendRequestSent;
	
	UserPageDisplayProfile(REController controller,
			MainView mainView,
			OtherUserSubPage parentPage) {
		super(controller, mainView, parentPage);
	}

	/**
	 * Adds a medium row with a 32dp icon, then a full-width separator, so each call adds two
	 * children to the container. Only rows with a listener get the clickable background. With a
	 * null listener the row only shows a status.
	 */
	private void addSimpleRow(LinearLayout container, int textRessourceId, int iconID, @Nullable View.OnClickListener cl) { // cl can be null
		SimpleListElementDisplay.SLEDParams.Builder p = new SimpleListElementDisplay.SLEDParams.Builder().setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW)
				.setTitle(controller.getMainActivity().getString(textRessourceId)).setIconSizeDip(32)
				.setIcon(new AndroidImageLoaderUtils.RELoadableImage(iconID)).setIconBackgroundOutline(false);

		View row = SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), null, container, p);
		container.addView(row);

		if (cl != null) {
			AndroidUtils.setBackgroundDrawable(row, RERFBGDrawable.createSquareLightBgNoBorder(row));
			row.setOnClickListener(cl);
		}

		container.addView(
				controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, container, false));

	}

	/**
	 * Posting through runOnUiThread lets the web service callbacks below re-render from whatever
	 * thread they run on.
	 */
	private void refreshUILocal() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRunLocal();
			}
		});
	}

	private void refreshUIRunLocal() {
		if (otherUserId == null)
			return;

		// Each render rebuilds the rows from scratch. Without this, every refresh would stack
		// another set of rows.
		otherOptionsContainer.removeAllViews();

		// The first true condition wins. For example, if friendStatusWorking and
		// friendRequestReceived are both true, the working row shows and the accept/decline
		// container stays hidden.
		if(isOtherUserFriend) {
			friendshipIncomingRequestContainer.setVisibility(View.GONE);
			addSimpleRow(otherOptionsContainer, R.string.friends, R.drawable.ic_check, new REAOnClickListener(AppAction.OPEN_REMOVE_FRIEND_DIALOG) {
				@Override
				public void onClickImpl(View clickedView, final REAUIActionListenerCallback completionCallback) {
					final User otherUser = parentPage.otherUser;
					if(otherUser == null)
						return;
					
					AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(controller.getMainActivity().getString(R.string.unfriend_x_question, otherUser.username))
							.setYesOptionText(controller.getMainActivity().getString(R.string.unfriend)).setNoOptionText(controller.getMainActivity().getString(R.string.cancel))
							.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									// The friend branch is tested first, so the friends row stays
									// in place while this call runs. The working flag only matters
									// once isOtherUserFriend turns false.
									friendStatusWorking = true;
									refreshUILocal();
									
									controller.getWebserviceAPISubController().putUserUnfriend(otherUserId, new PutRequestCallBack<User>() {
										@Override
										protected void requestResult(@Nullable User result) {
											// A null result leaves isOtherUserFriend true, so the
											// next render shows the friends row again.
											if(result != null) {
												isOtherUserFriend = false;
											}
											
											friendStatusWorking = false;
											refreshUILocal();
										}
									});
								}
							}));
					
					// Completion is signalled as soon as the dialog is shown, not when the
					// unfriend call finishes.
					completionCallback.onUIActionCompleted();
				}
			});
		} else if(answeringFriendRequest) {
			friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
			acceptButton.setEnabled(false);
			declineButton.setEnabled(false);
		} else if (friendStatusWorking) {
			friendshipIncomingRequestContainer.setVisibility(View.GONE);
			addSimpleRow(otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
		} else if (friendRequestReceived){
			friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
			acceptButton.setEnabled(true);
			declineButton.setEnabled(true);
		} else if (friendRequestSent){
			friendshipIncomingRequestContainer.setVisibility(View.GONE);
			addSimpleRow(otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
		} else {
			friendshipIncomingRequestContainer.setVisibility(View.GONE);
			
			REAOnClickListener addFriendListener = new REAOnClickListener(AppAction.ADD_FRIEND) {
				@Override
				public void onClickImpl(View clickedView, REAUIActionListenerCallback completionCallback) {
					// Ignores taps while a friend request post is already pending.
					if(friendStatusWorking) {
						return;
					}
					
					friendStatusWorking = true;
					refreshUILocal();
					
					controller.getWebserviceAPISubController().postFriendRequest(otherUserId, new PostRequestCallBack<FriendRequest>() {
						@Override
						protected void requestResult(@Nullable FriendRequest result) {
							// On success friendRequestSent makes the next render show the
							// request-sent row. On a null result the add-friend row comes back.
							friendStatusWorking = false;
							
							if(result != null) {
								friendRequestSent = true;
							}
							
							refreshUILocal();
						}
					});
					completionCallback.onUIActionCompleted();
				}
			};
			
			addSimpleRow(otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, addFriendListener);
		}
		
		// The message row is appended after whichever friendship branch ran. In the answering and
		// request-received branches it is the only row in the container.
		if(controller.getModel().getSchoolInfo().isChatEnabled()) {
			REAOnClickListener chatListener = new REAOnClickListener(AppAction.OPEN_OTHER_USER_CHAT) {
				@Override
				public void onClickImpl(View clickedView, REAUIActionListenerCallback completionCallback) {
					OtherUserSubPage.openOtherUserSubPage(mainView, otherUserId.intValue(), 1);
					completionCallback.onUIActionCompleted();
				}
			};
			
			addSimpleRow(otherOptionsContainer, R.string.message, R.drawable.ic_all, chatListener);
		}

	}

	@Override
	protected void actionContextButton(final @NonNull User selectedUser, final @NonNull REAUIActionListenerCallback completionCallback) {
		// Only an explicit TRUE counts as blocked; a null is_blocked is treated as not blocked,
		// so the menu offers block.
		boolean isBlocked = Boolean.TRUE.equals(selectedUser.is_blocked);
		// The menu label and the whole confirmation dialog below follow this one flag.
		int blockTitleResId = isBlocked ? R.string.unblock_this_user : R.string.block_this_user;

		// Declared final so the anonymous runnables can capture them. The dialog text and action
		// are chosen once, before the menu is built.
		final String dialogMessage, dialogYesText, dialogNoText;
		final Runnable dialogYesActionRunnable;

		if (isBlocked) {
			dialogMessage = controller.getMainActivity().getString(R.string.unblock_x_question, selectedUser.username);
			dialogYesText = controller.getMainActivity().getString(R.string.unblock);
			dialogNoText = controller.getMainActivity().getString(R.string.cancel);
			dialogYesActionRunnable = new Runnable() {
				@Override
				public void run() {
					// The unblock callback calls parentPage.refreshUI for every result, success or
					// not.
					parentPage.setWaitViewVisible(true);
					controller.getWebserviceAPISubController().putUserUnblock(selectedUser.id, new PutRequestCallBack<User>() {
						@Override
						public void requestResult(User result, int resultStatus, String resultMessage) {
							parentPage.refreshUI();
						}
					});
				}
			};
		} else {
			dialogMessage = controller.getMainActivity().getString(R.string.block_x_question, selectedUser.username);
			dialogYesText = controller.getMainActivity().getString(R.string.block);
			dialogNoText = controller.getMainActivity().getString(R.string.cancel);
			dialogYesActionRunnable = new Runnable() {
				@Override
				public void run() {
					parentPage.setWaitViewVisible(true);
					controller.getWebserviceAPISubController().putUserBlock(selectedUser.id, new PutRequestCallBack<User>() {
						@Override
						public void requestResult(User result, int resultStatus, String resultMessage) {
							// A null result means the block failed: the wait view is hidden and
							// an error is shown instead of the confirmation.
							if (result == null) {
								parentPage.setWaitViewVisible(false);
								AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setTitle(R.string.error));
								return;
							}
							// After a successful block, the confirmation names how to unblock and
							// the subpage is closed.
							AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setTitle(R.string.added_to_blocklist)
									.setMessage(R.string.how_to_unblock_message));
							parentPage.closeSubPage();
						}
					});
				}
			};
		}

		// A menu with a single choice. Picking it opens a second yes/no dialog, so blocking or
		// unblocking always takes two confirmations.
		AndroidUtils.REMultiChoiceDialogParams p = new AndroidUtils.REMultiChoiceDialogParams(controller.getMainActivity(), 1);
		p.addChoice(AppAction.DIALOG_OPTION_BLOCK).setName(blockTitleResId).setRunnable(new Runnable() {
			@Override
			public void run() {
				AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(dialogMessage)
						.setYesOptionText(dialogYesText).setNoOptionText(dialogNoText).setYesActionRunnable(dialogYesActionRunnable));
			}
		});
		AndroidUtils.showMultiChoiceDialog(p);

		// Signalled once the menu is shown, before any choice or network call.
		completionCallback.onUIActionCompleted();
	}

	@Override
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.OTHER_USER_PROFILE;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_other_user_profile;
	}

	@Override
	public int getTitleStringResId() {
		return R.string.profile;
	}
	

	@Override
	public void initComponents(View mainContentView) {
		// Creates the header views here; refreshUIRun fills them on every refresh.
		profileDisplay  = ProfilePageDisplay.createProfileHeaderView(mainContentView);
		
		friendshipIncomingRequestContainer = mainContentView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container);
		acceptButton = mainContentView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
		declineButton = mainContentView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
		
		otherOptionsContainer = (LinearLayout) mainContentView.findViewById(R.id.component_other_profile_footer_other_options_container);
		
		// Accept asks for confirmation, then marks the answer as pending and sends true. On
		// success isOtherUserFriend turns the footer into the friends row. On failure the pending
		// flag clears while friendRequestReceived stays true, so the buttons are enabled again.
		acceptButton.setOnClickListener(new REAOnClickListener(AppAction.ACCEPT_FRIENDSHIP) {
			@Override
			public void onClickImpl(View clickedView, final REAUIActionListenerCallback completionCallback) {
				final User otherUser = parentPage.otherUser;
				if(otherUser == null)
					return;
				
				AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.confirm_request_question).setCancelOptionText(R.string.cancel).setYesOptionText(R.string.yes)
						.setYesActionRunnable(new Runnable() {
							@Override
							public void run() {
								answeringFriendRequest = true;
								refreshUILocal();
								
								FriendshipRequestButtonManager.putFriendRequestAnswer(controller, otherUser.id, true, new CallbackNN<Boolean>() {
									@Override
									public void result(@NonNull Boolean success) {
										answeringFriendRequest = false;
										if(Boolean.TRUE.equals(success))
											isOtherUserFriend = true;
										refreshUILocal();
									}
								});
							}
						}));
				
				// Signalled right after the confirmation dialog opens; the answer itself completes
				// later in the callback.
				completionCallback.onUIActionCompleted();
			}
		});
		
		declineButton.setOnClickListener(new REAOnClickListener(AppAction.REJECT_FRIENDSHIP) {
			@Override
			public void onClickImpl(View clickedView, final REAUIActionListenerCallback completionCallback) {
				final User otherUser = parentPage.otherUser;
				if(otherUser == null)
					return;
				
				AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.decline_request_question).setCancelOptionText(R.string.cancel).setYesOptionText(R.string.yes)
						.setYesActionRunnable(new Runnable() {
							@Override
							public void run() {
								answeringFriendRequest = true;
								refreshUILocal();
								
								// Decline sends false. On success friendRequestReceived is
								// cleared, so the next render falls through to the add-friend row
								// unless a sent request is pending. On failure the enabled buttons
								// return.
								FriendshipRequestButtonManager.putFriendRequestAnswer(controller, otherUser.id, false, new CallbackNN<Boolean>() {
									@Override
									public void result(@NonNull Boolean operationSuccess) {
										answeringFriendRequest = false;
										
										if(Boolean.TRUE.equals(operationSuccess))
											friendRequestReceived = false;
										refreshUILocal();
									}
								});
							}
						}));
				
				completionCallback.onUIActionCompleted();
			}
		});
	}
	
	@Override
	public void refreshUIRun() {
		User otherUser = parentPage.otherUser;
		
		// The header is updated even when otherUser is null, before the early return. The title
		// and footer then keep their previous state.
		ProfilePageDisplay.updateHeaderView(controller, profileDisplay, parentPage.otherUser, true);
		
		if(otherUser == null)
			return;
		
		TextView titleView = parentPage.getTitleView();
		if(titleView != null) {
			titleView.setText(otherUser.username);
		}
		
		// These fields are overwritten from the server user on every refresh, and only an explicit
		// TRUE counts. For example, after adding a friend sets friendRequestSent locally, a
		// refresh whose pending_friend_request_sent is null resets it to false.
		otherUserId = otherUser.id;
		isOtherUserFriend = Boolean.TRUE.equals(otherUser.is_friend);
		
		friendRequestReceived = Boolean.TRUE.equals(otherUser.pending_friend_request_received);
		friendRequestSent = Boolean.TRUE.equals(otherUser.pending_friend_request_sent);
		
		// Called directly rather than through refreshUILocal, so this render happens without a
		// thread hop.
		refreshUIRunLocal();
	}
	
}
