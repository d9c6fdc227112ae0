/*
 * Shows another user's profile: it binds the header, then builds a footer of friendship and chat
 * options whose contents follow a few boolean flags. refreshUIRun copies the server's friendship
 * flags from parentPage.otherUser into fields and rebuilds the footer through updateOptions. Click
 * handlers set the transient flags (isWorking, isResponding), call the web service, then update
 * the flags in each callback and rebuild through scheduleRefresh on the UI thread. initComponents
 * has to run before any rebuild, since updateOptions uses the views it looks up. The overflow menu
 * from actionContextButton offers block or unblock and report, each behind a confirmation dialog.
 */
package com.jalladex.view.page.userprofile.userpage;

import app.chat.AppController;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.ItemStyle;
import app.imaging.ViewUtils.MultiChoiceItem;
import app.imaging.ViewUtils.MultiChoiceStyle;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.user.profile.OtherProfilePage;
import com.jalladex.view.profile.ProfilePageView;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBLeftNeutralColorIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class OtherUserProfileSubPage extends AbstractUserPageDisplay {
	private ProfilePageView.ProfileHolder   profileHeader;
	
	/**
	 * Holds the accept and decline buttons; updateOptions shows it only while a received request
	 * is pending or is being answered.
	 */
	private View friendRequestContainer;
	private View acceptButton;
	private View declineButton;
	
	private LinearLayout otherOptionsContainer;
	
	/**
	 * Stays null until refreshUIRun sees a non-null user, and updateOptions does nothing while it
	 * is null, so no option row can send a request with a null id.
	 */
	private @Nullable Integer userId = null;
	private boolean isFriend = false;
	/**
	 * Both pending-request flags are copied from the server in refreshUIRun and also changed by
	 * callbacks here, so the next refresh replaces any local change with the server's values.
	 */
	private boolean friendRequestReceived;
	private boolean friendRequestSent;
	/**
	 * isWorking marks an add or remove friend call in flight, isResponding an accept or decline
	 * answer; refreshUIRun never resets them, only the request callbacks clear them.
	 */
	private boolean isWorking = false;
	private boolean isResponding = false;
	
	public OtherUserProfileSubPage(final AppController controller, final MainViewController mainViewController, final OtherProfilePage page) {
		super(controller, mainViewController, page);
	}
	
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.OTHER_USER_PROFILE;
	}
	
	/**
	 * Each row is followed by a separator, so the container holds pairs of views, and
	 * updateOptions clears both with removeAllViews before rebuilding.
	 */
	private void addOptionRow(final LinearLayout container, @StringRes final int titleResId, @DrawableRes final int iconResId, @Nullable final ClickListener clickListener) {
		container.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBLeftNeutralColorIconRowItem.Params(controller.getMainActivity()).setIconImageResId(iconResId).setTitle(titleResId).setOnClickListener(clickListener))
				.getInflatedView());
		container.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBHorizontalSeparator.Params(controller.getMainActivity()))
				.getInflatedView());
	}
	
	/**
	 * Nothing is reported unless the user taps yes; cancel just closes the dialog.
	 */
	private void confirmReportUser(@NonNull final User user) {
		final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
		builder.setMessage(controller.getMainActivity().getString(R.string.report_user_x_question, user.username));
		builder.setYesText(controller.getMainActivity().getString(R.string.report_action));
		builder.setNoText(controller.getMainActivity().getString(R.string.cancel));
		builder.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				reportUser(user);
			}
		});
		ViewUtils.showDialogAsync(builder);
	}
	
	@SuppressWarnings("ConstantConditions")
	private void addBlockOption(@NonNull final User user, final ViewUtils.MultiChoiceBuilder multiChoiceBuilder) {
		// A null is_blocked counts as not blocked, because only an explicit TRUE yields true here.
		final boolean isUserBlocked = Boolean.TRUE.equals(user.is_blocked);
		
		// The blocked state is captured when the menu is built, so the label, the confirmation
		// text and the request chosen later all follow that one value even if the user data
		// changes meanwhile.
		final MultiChoiceItem multiChoiceItem = multiChoiceBuilder.addItem(AnalyticsEvent2.DIALOG_OPTION_BLOCK);
		multiChoiceItem.setText(isUserBlocked ? R.string.unblock_this_user : R.string.block_this_user);
		multiChoiceItem.setStyle(ItemStyle.LIGHT_NO_BORDERS);
		multiChoiceItem.setAction(new Runnable() { @Override public void run() { confirmBlockToggle(user, isUserBlocked); } });
	}
	
	private void confirmBlockToggle(@NonNull final User user, final boolean isUserBlocked) {
		final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
		builder.setMessage(controller.getMainActivity().getString(isUserBlocked ? R.string.unblock_x_question : R.string.block_x_question, user.username));
		builder.setYesText(controller.getMainActivity().getString(isUserBlocked ? R.string.unblock : R.string.block));
		builder.setNoText(controller.getMainActivity().getString(R.string.cancel));
		builder.setYesRunnable(new Runnable() {
			@Override public void run() { changeBlockStatus(user, isUserBlocked); }
		});
		ViewUtils.showDialogAsync(builder);
	}
	
	/**
	 * Runs under a progress message; the task waits 300 ms and then shows a confirmation dialog
	 * naming the user.
	 */
	private void reportUser(@NonNull final User user) {
		final AppController.Builder progressTask = new AppController.Builder();
		progressTask.setMessageRes(R.string.processing);
		progressTask.setTask(new Runnable() {
			@Override
			public void run() {
				GeneralUtils.sleep(300L);
				//TODO call code to report the friend here...
				
				//show confirmation popup now
				final String message = controller.getMainActivity().getString(R.string.report_user_x_confirmation, user.username);
				final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
				builder.setMessage(message);
				ViewUtils.showDialogAsync(builder);
			}
		});
		controller.postProgressTask(progressTask);
	}
	
	@SuppressWarnings("ConstantConditions")
	private void addReportOption(@NonNull final User user, final ViewUtils.MultiChoiceBuilder multiChoiceBuilder) {
		final MultiChoiceItem multiChoiceItem = multiChoiceBuilder.addItem(AnalyticsEvent2.DIALOG_OPTION_REPORT);
		multiChoiceItem.setText(R.string.report_this_user);
		multiChoiceItem.setStyle(ItemStyle.LIGHT_NO_BORDERS);
		multiChoiceItem.setColor(user.id);
		multiChoiceItem.setAction(new Runnable() { @Override public void run() { confirmReportUser(user); } });
	}
	
	private void changeBlockStatus(@NonNull final User user, final boolean isUserBlocked) {
		// The wait view is hidden here only when a block request fails; the other outcomes either
		// refresh the parent page or close the sub-page.
		parentPage.setWaitViewVisible(true);
		
		final PutRequestCallBack<User> blockCallback = new PutRequestCallBack<User>() {
			@Override
			public void requestResult(final User updatedUser, final int statusCode, final String errorMessage) {
				// After unblocking, the page is refreshed whatever the result. After blocking, a
				// null result means the request failed: the wait view is hidden and an error is
				// shown; otherwise a notice is shown and the sub-page closes.
				if(isUserBlocked) {
					parentPage.refreshUI();
				}
				else if(updatedUser == null) {
					parentPage.setWaitViewVisible(false);
					final ViewUtils.DialogBuilder errorBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
					errorBuilder.setTitleRes(R.string.error);
					ViewUtils.showDialogAsync(errorBuilder);
				}
				else {
					final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
					builder.setTitleRes(R.string.added_to_blocklist);
					builder.setMessageRes(R.string.how_to_unblock_message);
					ViewUtils.showDialogAsync(builder);
					
					parentPage.closeSubPage();
				}
			}
		};
		// The endpoint follows the captured state: a blocked user (true) is sent to
		// putUserUnblock, any other user to blockUser, both with the same callback.
		if(isUserBlocked) {
			controller.getWebserviceAPISubController().putUserUnblock(user.id, blockCallback);
		}
		else {
			controller.getWebserviceAPISubController().blockUser(user.id, blockCallback);
		}
	}
	
	/**
	 * Rebuilds through runOnUiThread, so the view changes happen on the UI thread whichever thread
	 * a web-service callback arrives on.
	 */
	private void scheduleRefresh() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateOptions();
			}
		});
	}
	
	/**
	 * States are checked in a fixed order: isFriend, then isResponding, isWorking,
	 * friendRequestReceived, friendRequestSent, then the add-friend default. For example, with
	 * isFriend false, friendRequestReceived true and isResponding true, the accept and decline
	 * buttons are shown but disabled and no friendship row is added.
	 */
	private void updateOptions() {
		if(userId == null) {
			return;
		}
		
		// Every rebuild starts from an empty container; without this, each refresh would append
		// another set of rows.
		otherOptionsContainer.removeAllViews();
		
		if(isFriend) {
			friendRequestContainer.setVisibility(View.GONE);
			addOptionRow(otherOptionsContainer, R.string.friends, R.drawable.ic_check, new ClickListener(AnalyticsEvent2.OPEN_REMOVE_FRIEND_DIALOG) {
				@Override
				public void onClickImpl(final View clickedView, @NonNull final ClickCallback callback) {
					final User user = parentPage.otherUser;
					if(user == null) {
						return;
					}
					
					final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
					builder.setMessage(controller.getMainActivity().getString(R.string.unfriend_x_question, user.username));
					builder.setYesText(controller.getMainActivity().getString(R.string.unfriend));
					builder.setNoText(controller.getMainActivity().getString(R.string.cancel));
					builder.setYesRunnable(new Runnable() {
						@SuppressWarnings("ConstantConditions")
						@Override
						public void run() {
							isWorking = true;
							scheduleRefresh();
							
							controller.getWebserviceAPISubController().removeFriend(userId, new PutRequestCallBack<User>() {
								@Override
								protected void requestResult(@Nullable final User user) {
									// Only a non-null result clears isFriend: on success the next
									// rebuild shows the add-friend path, while on failure the
									// friends row comes back unchanged.
									if(user != null) {
										isFriend = false;
									}
									isWorking = false;
									scheduleRefresh();
								}
							});
						}
					});
					ViewUtils.showDialogAsync(builder);
					
					callback.complete();
				}
			});
		}
		else {
			if(isResponding) {
				friendRequestContainer.setVisibility(View.VISIBLE);
				acceptButton.setEnabled(false);
				declineButton.setEnabled(false);
			}
			else if(isWorking) {
				friendRequestContainer.setVisibility(View.GONE);
				addOptionRow(otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
			}
			else if(friendRequestReceived) {
				friendRequestContainer.setVisibility(View.VISIBLE);
				acceptButton.setEnabled(true);
				declineButton.setEnabled(true);
			}
			else if(friendRequestSent) {
				friendRequestContainer.setVisibility(View.GONE);
				addOptionRow(otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
			}
			else {
				friendRequestContainer.setVisibility(View.GONE);
				final ClickListener onClickListener = new ClickListener(AnalyticsEvent2.ADD_FRIEND) {
					@SuppressWarnings("ConstantConditions")
					@Override
					public void onClickImpl(final View clickedView, @NonNull final ClickCallback callback) {
						// Guards against a second tap landing before scheduleRefresh has swapped
						// the add-friend row for the working row, which would otherwise send two
						// requests.
						if(isWorking) {
							return;
						}
						
						isWorking = true;
						scheduleRefresh();
						
						controller.getWebserviceAPISubController().sendFriendRequest(userId, new PostRequestCallBack<FriendRequest>() {
							@Override
							protected void requestResult(@Nullable final FriendRequest friendRequest, final int statusCode, final String errorMessage) {
								// isWorking is cleared whatever the outcome. A 403 failure shows
								// the blocked-user error; any other failure rebuilds silently with
								// the add-friend row again, and success switches to the
								// request-sent row.
								isWorking = false;
								if(friendRequest == null) {
									if(statusCode == 403) {
										final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
										builder.setTitleRes(R.string.error);
										builder.setMessageRes(R.string.user_is_blocked_cannot_send_request);
										ViewUtils.showDialogAsync(builder);
									}
								}
								else {
									friendRequestSent = true;
								}
								scheduleRefresh();
							}
						});
					
						callback.complete();
					}
				};
				
				addOptionRow(otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, onClickListener);
			}
		}
		
		// The message row is appended after the friendship rows in every state, as long as the
		// school info has chat enabled.
		if(controller.getModel().getSchoolInfo().isChatEnabled()) {
			final ClickListener clickListener = new ClickListener(AnalyticsEvent2.OPEN_OTHER_USER_CHAT) {
				@Override
				public void onClickImpl(final View clickedView, @NonNull final ClickCallback callback) {
					OtherProfilePage.openOtherUserSubPage(mainView, userId, 1);
					callback.complete();
				}
			};
			addOptionRow(otherOptionsContainer, R.string.message, R.drawable.ic_all, clickListener);
		}
	}
	
	@Override
	public void initComponents(final View container) {
		profileHeader = new ProfilePageView.ProfileHolder(container);
		friendRequestContainer = container.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container);
		acceptButton = container.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
		declineButton = container.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
		otherOptionsContainer = (LinearLayout) container.findViewById(R.id.component_other_profile_footer_other_options_container);

		// Accepting takes two steps: the dialog's yes action sets isResponding and rebuilds
		// (buttons disabled), then the answer callback clears it.
		acceptButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ACCEPT) {
			@Override
			public void onClickImpl(final View clickedView, @NonNull final ClickCallback callback) {
				final User user = parentPage.otherUser;
				if(user == null) {
					return;
				}
				
				final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
				builder.setMessageRes(R.string.confirm_request_question);
				builder.setCancelText(R.string.cancel);
				builder.setYesText(R.string.yes);
				
				builder.setYesRunnable(new Runnable() {
					@Override
					public void run() {
						isResponding = true;
						scheduleRefresh();
						FriendshipRequestButtonManager.putFriendRequestAnswer(controller, user.id, true, new ResultCallback2<Boolean>() {
							@Override
							public void result(@NonNull final Boolean output) {
								// isFriend becomes true whatever the returned Boolean holds, so
								// the next rebuild shows the friends row even if the answer did
								// not succeed.
								isResponding = false;
								isFriend = true;
								scheduleRefresh();
							}
						});
					}
				});
				
				ViewUtils.showDialogAsync(builder);
				
				callback.complete();
			}
		});

		declineButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DECLINE) {
			@Override
			public void onClickImpl(final View clickedView, @NonNull final ClickCallback callback) {
				final User user = parentPage.otherUser;
				if(user == null) {
					return;
				}
				
				final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
				builder.setMessageRes(R.string.decline_request_question);
				builder.setCancelText(R.string.cancel);
				builder.setYesText(R.string.yes);
				
				builder.setYesRunnable(new Runnable() {
					@Override
					public void run() {
						isResponding = true;
						scheduleRefresh();
						FriendshipRequestButtonManager.putFriendRequestAnswer(controller, user.id, false, new ResultCallback2<Boolean>() {
							@Override
							public void result(@NonNull final Boolean output) {
								isResponding = false;
								// Unlike accept, decline clears the pending request only when the
								// answer reports TRUE; otherwise the buttons are enabled again for
								// another try.
								if(Boolean.TRUE.equals(output)) {
									friendRequestReceived = false;
								}
								scheduleRefresh();
							}
						});
					}
				});
				
				ViewUtils.showDialogAsync(builder);
				
				callback.complete();
			}
		});
	}
	
	@Override
	public void actionContextButton(@NonNull final User user, @NonNull final ClickCallback callback) {
		// Items appear in the order they are added: block or unblock first, then report.
		final ViewUtils.MultiChoiceBuilder multiChoiceBuilder = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT);
		addBlockOption(user, multiChoiceBuilder);
		addReportOption(user, multiChoiceBuilder);
		
		ViewUtils.showMultiChoice(multiChoiceBuilder);
		
		// The click callback completes as soon as the menu is shown, not when an option is chosen.
		callback.complete();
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
	public void refreshUIRun() {
		// The header is bound even when the user is null, but the options are then left as they
		// were and the fields keep their previous values.
		final User user = parentPage.otherUser;
		ProfilePageView.bindUserOnUiThread(controller, profileHeader, user, true);
		if(user == null) {
			return;
		}
		
		this.userId = user.id;
		// Each server flag counts as true only when it is exactly TRUE, so a missing value is read
		// as false.
		this.isFriend = Boolean.TRUE.equals(user.is_friend);
		this.friendRequestReceived = Boolean.TRUE.equals(user.pending_friend_request_received);
		this.friendRequestSent = Boolean.TRUE.equals(user.pending_friend_request_sent);
		updateOptions();
	}
}
