/*
 * Builds the row views of a chat list. Each UserChatMessage becomes a ChatMessageUIInfo that puts
 * text, image and avatar on the left for the other user or on the right for the local user. That
 * info is then bound into a recycled row through a cached ChatMessageViewHolder. A time stamp
 * shows only when its formatted text differs from the previous message's. Long-pressing a message
 * offers copy and delete; delete uses the server id or first resolves one by reference id from
 * nearby messages. A separate path builds a composing row.
 */
package com.jalladex.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.LongClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;
import com.jalladex.view.page.user.profile.OtherProfilePage;

public class ChatDisplay {
	
	/**
	 * Entry point for the list adapter. A composing row ignores message, previousMessage,
	 * isSending and statusText entirely. Otherwise the previous message is wrapped with the same
	 * isMine flag, which does no harm because only its sentTime is read.
	 */
	public static View createChatMessageViewForArrayAdapter(MainViewController mainView,
	                                                        BasePage parentPage,
	                                                        int position,
	                                                        UserChatMessage message,
	                                                        @Nullable UserChatMessage previousMessage,
	                                                        View convertView,
	                                                        ViewGroup parent,
	                                                        boolean isMine,
	                                                        boolean isComposingMessage,
	                                                        String avatarUrl,
	                                                        boolean isSending,
	                                                        String statusText) {
		if (isComposingMessage) { return createViewForArrayAdapterComposing(mainView, convertView, parent, avatarUrl); }
		
		return createViewForArrayAdapter(mainView, parentPage, position,
		                                 new ChatMessageUIInfo(message, isMine, avatarUrl),
		                                 previousMessage == null ? null : new ChatMessageUIInfo(previousMessage, isMine, avatarUrl),
		                                 convertView, parent, isSending, statusText);
	}
	
	/**
	 * Holds one message already split into left and right fields. The fields for the side that
	 * does not apply are always null, and that split decides which bubble the row shows.
	 */
	private static final class ChatMessageUIInfo {
		@Nullable
		final Integer  id;
		@Nullable
		final String   messageRefId;
		final long     sentTime;
		final String   avatarURLLeft;
		final String   messageLeft;
		final String   imageLeftUrl;
		final String   messageRight;
		final String   imageRightUrl;
		final String   avatarURLRight;
		
		private ChatMessageUIInfo(int id, @Nullable String messageRefId, long sentTime, String avatarURLLeft, String messageLeft,
		                          String imageLeftUrl, String messageRight, String imageRightUrl, String avatarURLRight) {
			// An id of 0 is stored as null, so isDeletable treats it as having no server id.
			this.id = id == 0 ? null : id;
			this.messageRefId = messageRefId;
			this.sentTime = sentTime;
			// Empty URL strings become null, so later null checks alone decide between a
			// placeholder or text and loading an image.
			this.avatarURLLeft = toNullUrlIfEmpty(avatarURLLeft);
			this.messageLeft = messageLeft;
			this.imageLeftUrl = toNullUrlIfEmpty(imageLeftUrl);
			this.messageRight = messageRight;
			this.imageRightUrl = toNullUrlIfEmpty(imageRightUrl);
			this.avatarURLRight = toNullUrlIfEmpty(avatarURLRight);
		}
		
		ChatMessageUIInfo(@NonNull UserChatMessage message, boolean isMine, String avatarURL) {
			// With isMine, the message, image and avatar go to the right fields; otherwise they go
			// to the left ones. Example: isMine=false with text "hi" and no image gives
			// messageLeft="hi", imageLeftUrl=null, and all right fields null.
			this(message.id, message.message_ref_id, message.time, isMine ? null : avatarURL, isMine ? null : message.message,
			     isMine ? null : message.image_url, isMine ? message.message : null, isMine ? message.image_url : null,
			     isMine ? avatarURL : null);
		}
		
		private static String toNullUrlIfEmpty(String imageLeftUrl) {
			return GeneralUtils.isEmpty(imageLeftUrl) ? null : imageLeftUrl;
		}
		
		boolean isDeletable() {
			// A message can be deleted when it has a server id, or a reference id that
			// actionDeleteChatMessage can resolve to one.
			return id != null || messageRefId != null;
		}
		
	}
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups. It is stored as
	 * the row view's tag.
	 */
	final static class ChatMessageViewHolder {
		final TextView _timeStampTextView;
		final View     _leftContainer;
		final WebRoundImageView _leftAvatarImageView;
		final TextView      _leftTextView;
		final WebImageView  _leftImageView;
		final View     _rightContainer;
		final TextView _rightTextView;
		final WebImageView _rightImageView;
		final WebRoundImageView _rightAvatarImageView;
		
		final View     _messageStatusContainer;
		final TextView _messageStatusTextView;
		final View     _messageStatusCheckmark;
		final View     _messageSendProgressBar;
		
		ChatMessageViewHolder(View view) {
			_timeStampTextView = (TextView) view.findViewById(R.id.component_chat_list_element_timestamp_textview);
			_leftContainer = view.findViewById(R.id.component_chat_list_element_left_container);
			_leftAvatarImageView = (WebRoundImageView) view.findViewById(R.id.component_chat_list_element_left_avatar_imageview);
			_leftTextView = (TextView) view.findViewById(R.id.component_chat_list_element_left_textview);
			_leftImageView = (WebImageView) view.findViewById(R.id.component_chat_list_element_left_imageView);
			_rightContainer = view.findViewById(R.id.component_chat_list_element_right_container);
			_rightTextView = (TextView) view.findViewById(R.id.component_chat_list_element_right_textview);
			_rightImageView = (WebImageView) view.findViewById(R.id.component_chat_list_element_right_imageView);
			_rightAvatarImageView = (WebRoundImageView) view.findViewById(R.id.component_chat_list_element_right_avatar_imageview);
			
			_messageStatusContainer = view.findViewById(R.id.component_chat_list_element_message_status_container);
			_messageStatusTextView = (TextView) view.findViewById(R.id.component_chat_list_element_read_message_status);
			_messageStatusCheckmark = view.findViewById(R.id.component_chat_list_element_read_message_status_check);
			_messageSendProgressBar = view.findViewById(R.id.component_chat_list_element_send_message_progressbar);
		}
		
	}
	
	private static View createViewForArrayAdapter(MainViewController mainView,
	                                              BasePage parentPage,
	                                              int position,
	                                              ChatMessageUIInfo chatMessage,
	                                              ChatMessageUIInfo previousMessage, View convertView, ViewGroup parent, boolean isSending,
	                                              String statusText) {
		AppController controller = mainView.getController();
		// Only a fresh inflation creates a holder. A recycled convertView is cast on the
		// assumption that this method or the composing variant already tagged it with one.
		if (convertView == null) {
			convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
			convertView.setTag(new ChatMessageViewHolder(convertView));
		}
		
		ChatMessageViewHolder holder = (ChatMessageViewHolder) convertView.getTag();
		
		// The comparison is on formatted strings, so consecutive messages whose times format to
		// the same text share one visible stamp. Example: if both format identically, the second
		// row hides its stamp, while a row with no previous message always shows its stamp.
		String _timeStr = chatTimeStampToString(controller.getMainActivity(), chatMessage.sentTime);
		if (previousMessage != null) {
			String _previousTimeStr = chatTimeStampToString(controller.getMainActivity(), previousMessage.sentTime);
			if (_previousTimeStr.equals(_timeStr)) {
				holder._timeStampTextView.setVisibility(View.GONE);
			}
			else {
				holder._timeStampTextView.setVisibility(View.VISIBLE);
				holder._timeStampTextView.setText(_timeStr);
			}
		}
		else {
			holder._timeStampTextView.setVisibility(View.VISIBLE);
			holder._timeStampTextView.setText(_timeStr);
		}
		
		// A null messageRight with a null imageRightUrl marks a message from the other user. My
		// image-only messages keep imageRightUrl set, so they take the other branch.
		if (chatMessage.messageRight == null && chatMessage.imageRightUrl == null) {
			// Visibilities are set explicitly in both branches because the row may be a recycled
			// view last bound to a message on the opposite side.
			holder._leftContainer.setVisibility(View.VISIBLE);
			holder._leftContainer.setBackgroundResource(R.drawable.oll4chatbubble);
			holder._leftAvatarImageView.setVisibility(View.VISIBLE);
			
			holder._rightContainer.setVisibility(View.GONE);
			holder._rightTextView.setVisibility(View.GONE);
			holder._rightAvatarImageView.setVisibility(View.GONE);
			
			// No avatar URL (null or empty, see toNullUrlIfEmpty) falls back to a generic person
			// icon.
			if (chatMessage.avatarURLLeft == null) { holder._leftAvatarImageView.setImageResource(R.drawable.ic_person_solid); }
			else { holder._leftAvatarImageView.setBitmapUrl(chatMessage.avatarURLLeft); }
			
			if (chatMessage.imageLeftUrl == null) {
				holder._leftTextView.setVisibility(View.VISIBLE);
				holder._leftImageView.setVisibility(View.GONE);
				setChatTextViewText(holder._leftTextView, chatMessage.messageLeft);
				holder._leftTextView.setTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.default_text_color));
			}
			else {
				holder._leftTextView.setVisibility(View.GONE);
				holder._leftImageView.setVisibility(View.VISIBLE);
				holder._leftImageView.setBitmapUrl(chatMessage.imageLeftUrl);
				// Tapping the image opens it full screen and passes the message id, which may be
				// null, to the click callback as extra data.
				holder._leftImageView.setOnClickListener(new ClickListener(AnalyticsEvent2.CHAT_PICTURE_CLICK) {
					@Override
					public void onClickImpl(View v, ClickCallback _callbacks) {
						parentPage.openPage(new FullImageDisplaySubPage(mainView, chatMessage.imageLeftUrl));
						_callbacks.completeWithExtra(chatMessage.id);
					}
				});
			}
		}
		else {
			holder._leftContainer.setVisibility(View.GONE);
			holder._leftAvatarImageView.setVisibility(View.GONE);
            holder._leftTextView.setVisibility(View.GONE);
			
			holder._rightContainer.setVisibility(View.VISIBLE);
			holder._rightAvatarImageView.setVisibility(View.VISIBLE);
			
			if (chatMessage.imageRightUrl == null) {
				holder._rightTextView.setVisibility(View.VISIBLE);
				holder._rightImageView.setVisibility(View.GONE);
				setChatTextViewText(holder._rightTextView, chatMessage.messageRight);
				holder._rightAvatarImageView.setBitmapUrl(chatMessage.avatarURLRight);
			}
			else {
				holder._rightTextView.setVisibility(View.GONE);
				holder._rightImageView.setVisibility(View.VISIBLE);
				holder._rightImageView.setBitmapUrl(chatMessage.imageRightUrl);
				holder._rightImageView.setOnClickListener(new ClickListener(AnalyticsEvent2.CHAT_PICTURE_CLICK) {
					@Override
					public void onClickImpl(View v, ClickCallback _callbacks) {
						parentPage.openPage(new FullImageDisplaySubPage(mainView, chatMessage.imageRightUrl));
						_callbacks.completeWithExtra(chatMessage.id);
					}
				});
				
			}
		}
		
		// While sending, the progress bar takes the place of the check mark. The text is INVISIBLE
		// rather than GONE, so it keeps its space in the strip.
		if (isSending) {
			holder._messageStatusContainer.setVisibility(View.VISIBLE);
			holder._messageSendProgressBar.setVisibility(View.VISIBLE);
			holder._messageStatusCheckmark.setVisibility(View.GONE);
			holder._messageStatusTextView.setVisibility(View.INVISIBLE);
		}
		else {
			if (statusText == null) {
				// With no status text and nothing sending, the whole status strip is hidden.
				holder._messageStatusContainer.setVisibility(View.GONE);
				holder._messageStatusCheckmark.setVisibility(View.GONE);
			}
			else {
				holder._messageStatusContainer.setVisibility(View.VISIBLE);
				holder._messageSendProgressBar.setVisibility(View.GONE);
				holder._messageStatusTextView.setVisibility(View.VISIBLE);
				holder._messageStatusTextView.setText(statusText);
				holder._messageStatusCheckmark.setVisibility(View.VISIBLE);
			}
		}
		
		// The message is stored as the tag of all four content views. The long-click listener
		// reads it back at press time, which is how it finds the message this recycled row
		// currently shows.
		holder._leftTextView.setTag(chatMessage);
		holder._leftImageView.setTag(chatMessage);
		holder._rightTextView.setTag(chatMessage);
		holder._rightImageView.setTag(chatMessage);
		
		// Listeners are replaced on every bind, so the captured position matches the row's current
		// position.
		setChatMessageLongClickListener(controller, parentPage, holder._leftTextView, position);
		setChatMessageLongClickListener(controller, parentPage, holder._leftImageView, position);
		setChatMessageLongClickListener(controller, parentPage, holder._rightTextView, position);
		setChatMessageLongClickListener(controller, parentPage, holder._rightImageView, position);
		
		return convertView;
	}
	
	private static void setChatMessageLongClickListener(final AppController controller, final BasePage parentPage, final View view, final int position) {
		view.setOnLongClickListener(new LongClickListener(AnalyticsEvent2.ROW_LONG_CLICK) {
			@Override
			public boolean onLongClickImpl(View v1, final ClickCallback _callbacks) {
				// A view whose tag is not a ChatMessageUIInfo returns false, leaving the long
				// press unconsumed.
				Object tag = view.getTag();
				if (tag instanceof ChatMessageUIInfo) {
					final ChatMessageUIInfo chatMessageUIInfo = (ChatMessageUIInfo) tag;
					
					String selectedText;
					if (!(view instanceof TextView)) { selectedText = null; } //We can't select text not in a TextView
					else { selectedText = ((TextView) view).getText().toString(); }
					
					ViewUtils.MultiChoiceBuilder params = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
					
					// The menu can end up with no items. For example, an image whose message has
					// neither id nor reference id offers neither copy nor delete.
					if (!GeneralUtils.isEmpty(selectedText)) { //If there is selected text...
						final String _selectedText = selectedText;
						params.addItem(AnalyticsEvent2.COPY_TO_CLIPBOARD).setText(R.string.copy_to_clipboard).setAction(new Runnable() {
							public void run() { ViewUtils.copyToClipboard(controller.getMainActivity(), _selectedText); }
						});
					}
					if (chatMessageUIInfo.isDeletable()) {
						params.addItem(AnalyticsEvent2.DELETE_CHAT_MESSAGE).setText(R.string.delete_chat_message).setAction(new Runnable() {
							@Override
							public void run() {
								// Deletion runs only after the user confirms in a yes/no dialog.
								ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity()).
										setTitleRes(R.string.delete_chat_message).
										setMessageRes(R.string.delete_chat_message_confirmation).
										setYesText(R.string.yes).
										setNoText(R.string.no).
										setYesRunnable(new Runnable() {
											@Override
											public void run() {
												actionDeleteChatMessage(controller, parentPage, position, chatMessageUIInfo);
											}
										})
								                         );
							}
						});
					}
					ViewUtils.showMultiChoice(params);
					_callbacks.complete();
					// Returning true consumes the long press once the menu is shown.
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Half-width of the window of messages fetched to find a message by its reference id; see
	 * actionDeleteChatMessage.
	 */
	private static final int REFRESH_ON_DELETE_RANGE_INTERVAL = 10;
	
	/**
	 * Deletes one message on the server, then refreshes the parent page on success or shows a
	 * toast on failure. Only an OtherProfilePage supplies the user id this needs; on any other
	 * page the callback gets a null result with code -1 at once. The menu offers this only for
	 * deletable messages, so id or messageRefId is set.
	 */
	private static void actionDeleteChatMessage(final AppController controller, final BasePage parentPage, int position, final ChatMessageUIInfo chatMessageUIInfo) {
		final DeleteRequestCallBack<UserChatMessage> callBack = new DeleteRequestCallBack<UserChatMessage>() {
			@Override
			public void requestResult(boolean success) {
				if (success) { parentPage.refreshUI(); }
				else { ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.could_not_delete_chat_message); }
			}
		};
		
		Integer messageId;
		// The profile's user id is the id that getUserChatMessages is queried with below.
		if (parentPage instanceof OtherProfilePage) { messageId = ((OtherProfilePage) parentPage).getUserId(); }
		else { messageId = null; }
		
		if (messageId == null) { callBack.requestCompleted(null, -1, null); }
		else {
			if (chatMessageUIInfo.id != null) { controller.getWebserviceAPISubController().deleteChatMessage(chatMessageUIInfo.id, callBack); }
			else if (chatMessageUIInfo.messageRefId != null) {
				// Without a server id, the messages around the row's position are fetched, with
				// the start clamped to 1. Example: position 3 asks for 1 to 14; position 25 asks
				// for 16 to 36.
				controller.getWebserviceAPISubController().getUserChatMessages(messageId,
				                                                               Math.max(1, position + 1 - REFRESH_ON_DELETE_RANGE_INTERVAL),
				                                                               position + 1 + REFRESH_ON_DELETE_RANGE_INTERVAL, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<UserChatMessage> result, int httpCode, String error) {
							if (result == null) { callBack.requestCompleted(null, -1, null); }
							else {
								//Search for the actual message id
								for (UserChatMessage msg : result.resourcesList) {
									// The first message with a matching reference id supplies the
									// id to delete. If none of the fetched messages matches, the
									// callback gets a null result with code -1.
									if (GeneralUtils.equalsNullSafe(msg.message_ref_id, chatMessageUIInfo.messageRefId)) {
										controller.getWebserviceAPISubController().deleteChatMessage(msg.id, callBack);
										return;
									}
								}
								callBack.requestCompleted(null, -1, null);
							}
						}
					});
			}
		}
	}
	
	/**
	 * The message time is given in Unix seconds.
	 */
	private static String chatTimeStampToString(@NonNull Context context, long epochSeconds) {
		return RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromUnixSeconds(epochSeconds));
	}
	
	private static void setChatTextViewText(TextView textView, String message) {
		// EmojiParser replaces emoji aliases in the text with their Unicode characters before
		// display.
		textView.setText(EmojiParser.parseToUnicode(message));
	}
	
	/**
	 * Reuses the same layout and holder as message rows, so a recycled row can switch between the
	 * two kinds. It shows a left bubble with its own background and the given avatar. The time
	 * stamp, text, image, right side and status strip are hidden.
	 */
	private static View createViewForArrayAdapterComposing(MainViewController mainView, View convertView, ViewGroup parent, String avatarURL) {
		
		AppController controller = mainView.getController();
		if (convertView == null) {
			convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
			convertView.setTag(new ChatMessageViewHolder(convertView));
		}
		
		ChatMessageViewHolder holder = (ChatMessageViewHolder) convertView.getTag();
		
		holder._timeStampTextView.setVisibility(View.GONE);
		holder._leftContainer.setVisibility(View.VISIBLE);
		holder._leftContainer.setBackgroundResource(R.drawable.oll4inputcomposing);
		holder._leftAvatarImageView.setVisibility(View.VISIBLE);
		
		holder._rightContainer.setVisibility(View.GONE);
		holder._rightTextView.setVisibility(View.GONE);
		holder._rightAvatarImageView.setVisibility(View.GONE);
		
		holder._leftAvatarImageView.setBitmapUrl(avatarURL);
		
		holder._leftTextView.setVisibility(View.GONE);
		holder._leftImageView.setVisibility(View.GONE);

		holder._messageStatusContainer.setVisibility(View.GONE);
		
		return convertView;
		
	}
	
}
