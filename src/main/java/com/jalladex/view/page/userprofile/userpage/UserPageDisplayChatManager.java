/*
 * Runs the chat section of a profile page for one other user: it loads the conversation into an
 * inverted, bottom-stacked ListView, sends text and image messages, and reacts to live chat
 * events. Outgoing messages go from the text box or an uploaded image through
 * performSendChatMessage to the chat sub-controller, then are inserted at the adapter start, which
 * the inverted list shows at the bottom. Incoming messages, receipts and composing events update
 * the adapter, a placeholder "composing" row and the status line under the newest own message.
 * Messages that fail to send are queued and resent after a reconnect or a blocked event. kill must
 * be called to unregister the chat and activity listeners.
 */
package com.jalladex.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.InvertedListAdapter;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.ResizeListenableFrameLayout;
import com.jalladex.androidutils.view.uicomponents.ResizeListenableFrameLayoutListener;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import app.chat.AppController;
import app.chat.xml.ChatEventAdapter;
import app.chat.xml.ChatEventListener;
import app.chat.xml.messages.ChatMessage;
import app.chat.xml.messages.BlockedMessage;
import app.chat.xml.messages.ReceivedMessage;
import app.chat.xml.messages.ReadMessage;
import app.chat.xml.messages.BodyMessage;
import app.chat.xml.messages.ComposingMessage;
import app.chat.xml.messages.PausedMessage;
import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.notification.NotificationMeta;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.KillableResource;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.inbox.ChatDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the chat list, the input box and the listeners for one conversation; the fields below are
 * shared by the event callbacks, the UI-thread runnables and the send path.
 */
class UserPageDisplayChatManager implements KillableResource {
	
	@NonNull private final AppController controller;
	@NonNull private final MainViewController mainView;
	@NonNull private final BasePage parentPage;
	@NonNull private final AppConfiguration appConfiguration;
	@NonNull private final User currentUser;
	@NonNull private final User otherUser;
	
	private final ListView chatList; 
	private final View chatEmptyMessageContainer;
	private final EditText inputTextView;
	private final AbstractFeedArrayAdapter<UserChatMessage> chatMessageListViewAdapter;
	private final ChatEventListener chatEventsListener;
	private final PendingAction activityListener;
	/**
	 * Messages whose send callback reported false; the resend runnables drain this list while
	 * synchronized on it.
	 */
	private final List<UserChatMessage> unsentChatMessages = new ArrayList<>();
	/**
	 * While true, every newly inserted message is followed by re-inserting the composing row, so
	 * that row stays in the newest position.
	 */
	private boolean otherUserComposing = false;
	/**
	 * Read by createView to draw the sending state on the newest row; set in
	 * performSendChatMessage and cleared once a send succeeds.
	 */
	private boolean sendingMessage = false;
	/**
	 * Status line drawn under the newest row only when that row was sent by the current user; null
	 * draws none.
	 */
	private String currentMessageStatusText = null;
	/**
	 * Placeholder row for "other user is typing"; createView recognises it only by its id of -1,
	 * so real messages must never use that id.
	 */
	private static final UserChatMessage COMPOSING_MESSAGE = new UserChatMessage(
		-1, null, 0, 0, null, 0, false, null, true
	);

	UserPageDisplayChatManager(@NonNull AppController controller, @NonNull MainViewController mainView, @NonNull BasePage parentPage,
			@NonNull AppConfiguration appConfiguration, @NonNull User currentUser,
			@NonNull User otherUser, View view, @Nullable Bitmap sharedImage) {
		
		this.controller = controller;
		this.mainView = mainView;
        this.parentPage = parentPage;
        this.appConfiguration = appConfiguration;
        this.currentUser = currentUser;
        this.otherUser = otherUser;
        
        final View waitView = view.findViewById(R.id.page_wait_component);
        chatList = (ListView) view.findViewById(R.id.page_component_chat_list);
        chatList.setDivider(null);
	    chatList.setDividerHeight(0);
        
        chatEmptyMessageContainer = view.findViewById(R.id.page_component_chat_empty_message_content);
        
        //actionPickPicture
        view.findViewById(R.id.page_component_chat_send_image_button).setOnClickListener(new ClickListener(AnalyticsEvent2.CHAT_PICTURE_SEND) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				controller.showDefaultPhotoPicker(3);
				callback.complete();
			}
		});
        //actionSendMessage
        final View sendTextButton = view.findViewById(R.id.page_component_chat_send_text_button);
        sendTextButton.setEnabled(false);
        sendTextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CHAT_MESSAGE_SEND) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				actionSendTextMessage();
				callback.complete();
			}
		});
        
        
        inputTextView = (EditText) view.findViewById(R.id.page_component_chat_input_textview);
        // Caps typed input at the configured limit; actionSendTextMessage still checks the length
        // again before sending.
        inputTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(this.appConfiguration.chat_char_limit)});
        
        //allows to listen for "composing" gesture
        inputTextView.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*not implemented*/}
			@Override public void afterTextChanged(Editable s) {/*not implemented*/}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { //text changed : notify our user is composing to the other user :
				// Enables the send button only while the box holds text, then reports composing to
				// the other user on every change.
				sendTextButton.setEnabled(!"".equals(inputTextView.getText().toString()));
				UserPageDisplayChatManager.this.controller.getChatSubController().sendComposing(otherUser);
			}
        });
   
		chatMessageListViewAdapter = new AbstractFeedArrayAdapter<UserChatMessage>(this.controller.getMainActivity(), chatList) {
			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				
				// Loads the page of messages between start and end from the web service; a null
				// resource still calls queryResult so the adapter can finish the refresh.
				UserPageDisplayChatManager.this.controller.getWebserviceAPISubController().getUserChatMessages(
					otherUser.id, start, end,
					new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
						@Override
						protected void requestResult(final ResourcesListResource<UserChatMessage> resource) {
					
							if(resource == null) {
								queryResult(start, end, preRunnable, postRunnable);
							}else {
								
								// A page that begins at start 1 holds the newest message first, so
								// its read state sets the status line: "read", or "sent at" plus
								// its formatted unix time.
								if(start == 1 && !resource.resourcesList.isEmpty()) {
									UserChatMessage lastMessage = resource.resourcesList.get(0);
									if(lastMessage.is_read){
										currentMessageStatusText = controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
									}else{
										currentMessageStatusText = controller.getMainActivity().getString(
											R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(
												controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(lastMessage.time)
											)
										);
									}
								}
								
								queryResult(start, end, preRunnable, postRunnable, resource);
							}
						};
				});
			};
			
			@Override protected Integer getPositionAfterClearRefresh() {return getCount() - 1;}
			@Override protected void setSelectionAfterAdding(int nbAdded, int insertedIndex) {
				// The list is inverted, so the adapter index is shifted by the number added; e.g.
				// 3 rows inserted at 0 selects 3 and smooth-scrolls to 2.
				insertedIndex += nbAdded; //to counter the effect of inverse list view
				listView.setSelection(insertedIndex);
				listView.smoothScrollToPosition(insertedIndex - 1);
			}
			@Override protected int getListRefreshOlderItemCount() {return 100;}
			@Override protected int getListRefreshMostRecentItemCount() {return 40;}
			@Override protected int getObjectId(UserChatMessage item) {return item.id;}
			@Override protected int getListWaitViewPosition() {return -1;}
			// Shows the empty-conversation view when the adapter has no rows, and hides the wait
			// view after the first content change; this runs on the UI thread because it may be
			// called from a request callback.
			@Override protected void listContentChanged() {
            	controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						if(getCount() == 0) {
							chatEmptyMessageContainer.setVisibility(View.VISIBLE);
						}else {
							chatEmptyMessageContainer.setVisibility(View.GONE);
						}
						if(waitView.getVisibility() == View.VISIBLE) {
							waitView.setVisibility(View.GONE);
						}
					}
				});
	        }
			@Override
			protected View createView(int position, UserChatMessage item, ViewGroup parent, View recycle) {
				
				// Adapter position 0 is the newest message, shown at the bottom by the inverted
				// list. The sending state and the status line are drawn only on that row, and the
				// next item gives the row its older neighbour.
				boolean isComposeMessage = item.id == COMPOSING_MESSAGE.id;
				boolean fromCurrentUser = !isComposeMessage && currentUser.id == item.from_user_id;
				boolean wasFirstVisible = position == 0;
				UserChatMessage nextItem = null;
				if(position+1 < getCount()) {
					nextItem = getItem(position + 1);
				}
				
				return ChatDisplay.createChatMessageViewForArrayAdapter(
					mainView, parentPage, position, item, nextItem, recycle, parent,
					fromCurrentUser, isComposeMessage,
					(fromCurrentUser ? currentUser.avatar_thumb_url : otherUser.avatar_thumb_url),
					sendingMessage && wasFirstVisible,
					fromCurrentUser && wasFirstVisible?currentMessageStatusText:null
				);		
			}
			// Returns false for every position, so no chat row can be selected or clicked as a
			// list item.
			@Override public boolean ollIsEnabled(int position) {return false;}
        };
        
        // Stacking from the bottom together with the inverted adapter puts the newest message at
        // the bottom of the screen.
        chatList.setStackFromBottom(true);
        chatList.setAdapter(new InvertedListAdapter(chatMessageListViewAdapter)); //we invert list so that new items go from bottom to top.
        
        ((ResizeListenableFrameLayout) view.findViewById(R.id.page_component_chat_list_container)).setOnResizeListener(
    		new ResizeListenableFrameLayoutListener() {
    			@Override
    			public void sizeChanged(int w, int h, int oldw, int oldh) {
    				// A smaller height, for example when the soft keyboard opens, could hide the
    				// newest row, so the list is moved back to it if the user was already at the
    				// bottom.
    				if(oldh > h) { //we resized, so we probably went up, and text cannot be colliding (we have either fixed layout on resize (full layout), or we can still scroll down) 
    					scrollToBottomIfOnLastElement();
    				}
    			}
    		});

        parentPage.addModelListener(new ModelListener() {
        	@Override
        	public boolean onNotification(NotificationMeta pushNotification) {
        		// Acts only on notifications of type -1, and only while this page is on top; any
        		// other case returns false.
        		if(pushNotification.type == -1 && mainView.getPagesContainer().getTopPage() == parentPage) {
        			//check if this notification fits our current page user: if so, don't show it, if not let it be shown.
        			return Integer.valueOf(otherUser.id).equals(pushNotification.entityId);
        		}
        		return false;
        	}
        });
        

        // Chat events can arrive off the UI thread, so each handler that touches views or the
        // adapter posts its work to the UI thread. Handlers first drop events that do not come
        // from the other user.
        chatEventsListener = new ChatEventAdapter() {
			
			@Override
			public void connectionStateChanged(boolean connected) {
				
				// On reconnect the newest messages are refreshed, the queued unsent messages are
				// resent through the runnable passed to refreshMostRecent, and a read receipt is
				// sent for anything that arrived while offline.
				if(connected) {
					//we retry sending all unsent chat messages
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							synchronized (unsentChatMessages) {
								// The loop runs over a copy and the list is cleared first, so a
								// message that fails again can be re-queued by its send callback
								// without changing the list being iterated.
								List<UserChatMessage> toResend = new ArrayList<>(unsentChatMessages);
								unsentChatMessages.clear();
								for(UserChatMessage message : toResend) {
									performSendChatMessage(message);
								}
							}
						}
					};
					chatMessageListViewAdapter.refreshMostRecent(runnable);
					
					//we send message read in case we where not connected and had unreads
					controller.getChatSubController().sendReadReceipt("", otherUser);
				}
			}
			@Override
			public void regularChatMessageReceived(@Nullable final BodyMessage chatMessage) {
				if(chatMessage == null) {return;}
				if(!isMessageFromCurrentOtherUser(chatMessage)) {return;}
				
				// Builds a local message from the incoming event, timestamped with the device
				// clock in unix seconds, with the image flag set when an image URL is present.
				final UserChatMessage userChatMessage = new UserChatMessage(
					0, chatMessage.messageId, otherUser.id, currentUser.id,
					chatMessage.body, System.currentTimeMillis() / 1000, chatMessage.image != null, chatMessage.image, true
				);
				
				// A read receipt is sent only while the activity is resumed. Otherwise the
				// activity listener sends one when the app returns to the foreground.
				if(controller.getMainActivity().isResumed()){
					//since we received message, we send message read to user
					controller.getChatSubController().sendReadReceipt(chatMessage.messageId, otherUser);
				}
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						chatMessageListViewAdapter.insertAtStart(userChatMessage);
						// The new message takes position 0, so the composing row is moved back in
						// front of it.
						if(otherUserComposing) {
							insertComposingMessageAtStart();
						}
					}
				});
			}
			
			@Override
			public void messageDeliveryReceiptReceived(final ReceivedMessage receipt) {
				if(!isMessageFromCurrentOtherUser(receipt)) {return;}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The delivery time from the receipt is read as unix seconds and becomes
						// the "sent at" status under the newest own message.
						currentMessageStatusText = controller.getMainActivity().getString(
							R.string.sent_at_time, 
							RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(receipt.received))
						);
						
						notifyDataSetChanged();
						scrollToBottomIfOnLastElement();
					}
				});
			}
			
			@Override
			public void messageReadReceiptReceived(final ReadMessage receipt) {
				if(!isMessageFromCurrentOtherUser(receipt)) {return;}
				// Unlike the delivery handler, this updates the status and then relies on
				// notifyDataSetChanged to post the redraw to the UI thread.
				currentMessageStatusText = controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
				notifyDataSetChanged();
				scrollToBottomIfOnLastElement();
			}
			
			@Override
			public void messageBlockedMessageReceived(final BlockedMessage messageBlocked) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a blocked event that carries a uniqueId triggers the refresh,
						// resend and read receipt; the toast below is shown in every case.
						if(messageBlocked != null && messageBlocked.uniqueId != null) { //careful, uniqueId should not be null, but any event received can be null actually
							//we retry sending all queued chat messages
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									synchronized (unsentChatMessages) {
										List<UserChatMessage> toResend = new ArrayList<>(unsentChatMessages);
										unsentChatMessages.clear();
										for(UserChatMessage message : toResend) {
											performSendChatMessage(message);
										}
									}
								}
							};
							chatMessageListViewAdapter.refreshMostRecent(runnable);
							
							//we send message read
							controller.getChatSubController().sendReadReceipt("", otherUser);
						}
						
						ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.chat_message_blocked_toast_message);
					}
				});
			}
			
			
			@Override
			public void userComposingMessageReceived(ComposingMessage userComposing) {
				if(!isMessageFromCurrentOtherUser(userComposing)) {return;}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Sets the flag before inserting, so later inserts keep the composing row
						// at the front.
						otherUserComposing = true;
						insertComposingMessageAtStart();
						parentPage.getView().requestLayout();
						
						//scroll to the end if we were at the end :
						if(chatList.getLastVisiblePosition() == chatList.getCount() - 1) {
							chatList.post(new Runnable() {
								@Override
					            public void run() {
									chatList.setSelection(chatList.getLastVisiblePosition());
								}
							});
						}
					}
				});
			}
			
			@Override
			public void userStoppedComposingMessageReceived(PausedMessage userStoppedComposing) {
				if(!isMessageFromCurrentOtherUser(userStoppedComposing)) {return;}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						otherUserComposing = false;
						// Removal is matched against the shared placeholder instance.
						chatMessageListViewAdapter.remove(COMPOSING_MESSAGE);
						parentPage.getView().requestLayout();
					}
				});
			}
		};
        controller.getChatSubController().addEventListener(chatEventsListener);
        
        //we add a main activity listener so that when activity comes in foreground we notify user read chat messages
        activityListener = new ActivityListener() {
			@Override
			public void onResumeStateChanged(boolean isInForeground) {
				if(isInForeground){
					controller.getChatSubController().sendReadReceipt("", otherUser);
				}
			};
		};
		// When the activity comes back to the foreground, a read receipt is sent for messages that
		// arrived while it was in the background.
		controller.getMainActivity().addPendingAction(activityListener);
		
		//sending shared image :
		if(sharedImage != null) {
			actionImageMessage(sharedImage);
		}
        
	}

	/**
	 * Posts the redraw to the UI thread, so it can be called from chat or network callbacks.
	 */
	private void notifyDataSetChanged() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatMessageListViewAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private boolean isMessageFromCurrentOtherUser(ChatMessage message) {
		// Compares by prefix, so a sender value that starts with the other user's jid followed by
		// more characters still matches.
		return message != null && message.from != null && message.from.startsWith(otherUser.jid);
	}
	
	/**
	 * Uploads the bitmap first and sends a chat message holding the returned image URL. A null
	 * bitmap or a failed upload sends nothing, and no error is shown.
	 */
	void actionImageMessage(Bitmap bitmap) {
		if(bitmap == null) {return;}
		controller.getWebserviceAPISubController().postImage(
			2, bitmap, 1,
			new PostRequestCallBack<UploadedImage>() {
				@Override
				public void requestResult(final UploadedImage resource, int errorType, String errorMessage) {
					if(resource == null) {
						return;
					}
					final UserChatMessage message = new UserChatMessage(
						0, null, currentUser.id, otherUser.id,
						"", System.currentTimeMillis() / 1000, true, resource.image_url, false
				    );
					performSendChatMessage(message);
				}
			}
		);
	}
	private void actionSendTextMessage() {
		String messageInput = inputTextView.getText().toString();
		// Empty input is ignored. Text over the limit shows a dialog and keeps the input so the
		// user can edit it.
		if(GeneralUtils.isEmpty(messageInput)) {return;}
		if(messageInput.length() > appConfiguration.chat_char_limit){
			ViewUtils.showDialogAsync(
				new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.cannot_send_chat_message_too_long)
			);
			return;
		}
		
		// Clears the box before sending, which also triggers the text watcher and disables the
		// send button. The send itself is posted to a Handler so it runs on a later pass of the
		// current looper.
		inputTextView.setText("");
		final UserChatMessage message = new UserChatMessage(
			0, null, currentUser.id, otherUser.id,
			messageInput, System.currentTimeMillis() / 1000, false, null, false
	    );
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				performSendChatMessage(message);
			}
		});
	}
	/**
	 * Marks the send as in progress and hides the status line. Sending returns a reference id at
	 * once and reports the outcome later through the callback.
	 */
	private void performSendChatMessage(final UserChatMessage userChatMessage) {
		sendingMessage = true;
		currentMessageStatusText = null;
		String messageRefId = controller.getChatSubController().sendChatMessage(userChatMessage.message, userChatMessage.image_url, otherUser, new ResultCallback<Boolean>() {
			@Override public void result(@Nullable Boolean result) {
				// An explicit false queues the message for resending and leaves sendingMessage
				// true. true or null clears the flag and redraws the list.
				if(Boolean.FALSE.equals(result)) {
					unsentChatMessages.add(userChatMessage);
				}else {
					sendingMessage = false;
					notifyDataSetChanged();
				}
			}
		});
		
		// A null reference id means the message was not handed off, so it is neither inserted nor
		// queued.
		if(messageRefId == null) {
			sendingMessage = false;
			return;
		}
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatMessageListViewAdapter.insertAtStart(userChatMessage);
				if(otherUserComposing) {
					insertComposingMessageAtStart();
				}
			}
		});
		// The reference id is set on the message after the UI insertion has been posted.
		userChatMessage.message_ref_id = messageRefId;
	}
	private void insertComposingMessageAtStart() {
		// Removing first guarantees at most one composing row. The visibility check uses the
		// wrapped list adapter's count, so it is measured in screen positions.
		chatMessageListViewAdapter.remove(COMPOSING_MESSAGE); //clean up from any existing ones.
		if(chatList.getLastVisiblePosition() == chatList.getAdapter().getCount() - 1) {
			chatMessageListViewAdapter.insertAtStart(COMPOSING_MESSAGE);
		}else {
			chatMessageListViewAdapter.insertAtStartWithoutScrolling(COMPOSING_MESSAGE); //We do not update to the bottom in case user scrolled upper, as it is too disturbing
		}
	}
	private void scrollToBottomIfOnLastElement() {
		// Scrolls only when the last row is visible. For example, with 10 rows and row 9 visible
		// it selects row 9 after the pending layout.
		if(chatList.getLastVisiblePosition() == chatList.getAdapter().getCount() - 1) {
			chatList.post(new Runnable() {
				@Override
	            public void run() {
					chatList.setSelection(chatList.getAdapter().getCount() - 1);
				}
			});
		}
	}
	
	//KillableResource
	//--------
	@Override
	public void kill() {
		// Unregisters both listeners added in the constructor. Without this, chat events and
		// foreground changes would keep reaching a page that is gone.
		controller.getChatSubController().removeEventListener(chatEventsListener);
		controller.getMainActivity().removePendingAction(activityListener);
	}
	
	//UI
	//--
	void refreshUI() {
	    // Refreshes the header avatar and the newest messages, then sends the other user a read
	    // receipt for the messages now on screen.
	    parentPage.setHeaderAvatarButtonImage(otherUser.avatar_thumb_url);
	    
	    chatMessageListViewAdapter.refreshMostRecent();
	    controller.getChatSubController().sendReadReceipt("", otherUser);
	}
	
}
