/*
 * Drives the inbox list, whose rows come from a paginated adapter that loads inbox pages from the
 * web service and binds each UserInbox to a recycled row view. A row click opens the conversation,
 * a long click opens a delete menu, and the floating button starts a new message. Session changes
 * reload the list. Page and model notifications either reload the first page or refetch the single
 * row for one other user, on the UI thread. The constructor must call setupViews, because adapter
 * stays null until then and every handler uses it.
 */
package com.jalladex.view.inbox;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ItemLongClickHandler;
import com.jalladex.androidutils.view.uicomponents.listview.PaginatedListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserInbox;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.page.user.profile.OtherProfilePage;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import app.ui.LayoutUtils;
import app.chat.AppController;
import app.core.model.listener.ModelListener;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;

public class InboxListController {
  private final MainViewController mainView;
  /**
   * Package-private because InboxDeleteAction reads it to reach the main activity for its dialog.
   */
  final AppController controller;
  private final BasePage page;

  private final PullToRefreshListViewContainer listContainer;
  private final FloatingActionButton          newMessageFab;

  public InboxListController(MainViewController mainView, BasePage page, View pageView, @IdRes int listContainerId, @IdRes int newMessageFabId) {
    this.mainView = mainView;
    this.controller = mainView.getController();
    this.page = page;

    // The list container comes from the page view passed in, while the button below is looked up
    // through the page itself.
    this.listContainer = (PullToRefreshListViewContainer) pageView.findViewById(listContainerId);
    this.newMessageFab = (FloatingActionButton) page.findViewById(newMessageFabId);

    // setupViews assigns adapter, so every handler that uses it relies on this call finishing
    // inside the constructor.
    setupViews();
  }

  /**
   * Null until setupViews runs. It is shared by the list view, the event handlers,
   * deleteConversation and refreshInboxItem.
   */
  private PaginatedListAdapter<Object> adapter;

  /**
   * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
   * findViewById lookups.
   */
  private static class InboxItemHolder {
    final WebRoundImageView avatarView;
    final View badgeView;
    final View messageContainer;
    final TextView userNameView;
    final TextView lastMessageView;
    final TextView lastMessageDateView;
    final TextView unreadCounterView;

    InboxItemHolder(View view) {
      this.avatarView = (WebRoundImageView) view.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
      this.badgeView = view.findViewById(R.id.component_inbox_list_element_display_avatar_badge);
      this.messageContainer = view.findViewById(R.id.component_inbox_list_element_display_message_container);
      this.userNameView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_user_name);
      this.lastMessageView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
      this.lastMessageDateView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
      this.unreadCounterView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
    }
  }

  /**
   * The delete item only opens a confirmation dialog; clickCallback.complete() runs at once and does
   * not wait for the user's choice.
   */
  private void showOverflowMenu(final @NonNull ClickCallback clickCallback, final @NonNull UserInbox inbox) {
    final ViewUtils.MultiChoiceBuilder builder = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);

    final ViewUtils.MultiChoiceItem delete = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_DELETE);
    delete.setText(R.string.delete_conversation);
    delete.setStyle(ViewUtils.ItemStyle.LIGHT_RED_ROUNDED);
    delete.setAction(new InboxDeleteAction(this, inbox));

    ViewUtils.showMultiChoice(builder);

    clickCallback.complete();
  }

  /**
   * Code -1 fetches the changed conversation's row again. Code 201 reloads the list. Any other code is
   * ignored.
   */
  private void handleModelEvent(NotificationMeta meta) {
    // Arrow cases do not fall through, so a return inside the -1 case ends the method without
    // reaching the 201 case.
    switch (meta.code) {
      case -1 -> {
        final BasePage topPage = mainView.getPagesContainer().getTopPage();
        Integer otherUserId = meta.targetId;
        // Without a target user no row can be matched.
        if (otherUserId == null) return;
        if (topPage instanceof OtherProfilePage) {
          final int pageUserId = ((OtherProfilePage) topPage).getUserId();
          // targetId was checked for null above, so unboxing it here cannot throw.
          if (pageUserId == meta.targetId) {
            /* The change is about the page we are viewing. */
            return;
          }
          /* The change is about another page. */
          otherUserId = meta.targetId;
        }
        // Example: targetId 42 with user 7's profile on top, or with any non-profile page on top,
        // refreshes the row for user 42. With user 42's profile on top, nothing happens.
        refreshInboxItem(otherUserId);
      }
      case 201 -> adapter.loadFirstPage(null);
    }
  }

  void deleteConversation(final @NonNull UserInbox inbox) {
    // Deletion is keyed by the other user's id, not by the inbox row id.
    int targetUserId = inbox.other_user_id;

    controller.getWebserviceAPISubController().deleteChatWithUser(targetUserId, new DeleteRequestCallBack<UserChatMessage>() {
      @Override
      public void requestResult(boolean success) {
        if (success) {
          // On success the whole list reloads from its first page rather than dropping the one
          // row. On failure the list stays as it was and a short toast is shown.
          adapter.loadFirstPage(null);
        } else {
          ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.could_not_delete_chat_message);
        }
      }
    });
  }

  /**
   * Only profile pages matter here. A chat fetch of the newest message (offset 0, size 1) must return a
   * non-null result before that user's row is refreshed.
   */
  private void handlePageEvent(BasePage modifiedPage) {
    if (!(modifiedPage instanceof OtherProfilePage)) return;
    final int userId = ((OtherProfilePage) modifiedPage).getUserId();

    final int offset = 0;
    final int pageSize = 1;

    controller.getWebserviceAPISubController().getChatMessages(userId, offset, pageSize, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
      @Override
      protected void requestResult(ResourcesListResource<UserChatMessage> result) {
        if (result != null) {
          // The returned messages are not read, and only a non-null result gates the refresh.
          // refreshInboxItem moves its work onto the UI thread itself.
          refreshInboxItem(userId);
        }
      }
    });

  }

  /**
   * Follows the convertView pattern: a null view is inflated and given a new holder as its tag,
   * and a recycled view reuses the holder it already carries. The row is then filled from
   * userInbox, whose other_user is dereferenced without a null check.
   */
  private static View bindInboxView(final AppController controller, View view, ViewGroup parent, UserInbox userInbox) {
    if (view == null) {
      // attachToRoot is false because the ListView adds the row itself, and the parent only
      // supplies layout parameters.
      view = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);

      final InboxItemHolder holder = new InboxItemHolder(view);
      view.setTag(holder);
    }

    final InboxItemHolder holder = (InboxItemHolder) view.getTag();

    holder.avatarView.setBitmapUrl(userInbox.other_user.avatar_thumb_url);
    holder.badgeView.setVisibility(userInbox.other_user.hasCCUserBadge() ? View.VISIBLE : View.GONE);
    holder.userNameView.setText(userInbox.other_user.username);
    holder.messageContainer.setVisibility(View.VISIBLE);

    // A last_message_time of -1 is treated as no message yet. The row then shows a chat-with
    // prompt built from the other user's first name and hides the date.
    if (userInbox.last_message_time == -1) {
      holder.lastMessageView.setText(controller.getMainActivity().getString(R.string.chat_with, userInbox.other_user.firstname));
      holder.lastMessageDateView.setVisibility(View.GONE);
    } else {
      // Image messages show a fixed placeholder string instead of their text.
      holder.lastMessageView.setText(userInbox.last_message_is_image? "\ud83d\udcf7" : userInbox.last_message);
      holder.lastMessageDateView.setVisibility(View.VISIBLE);
      // The stored time is in Unix seconds, so it is wrapped as a Timestamp before formatting.
      holder.lastMessageDateView.setText(RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(userInbox.last_message_time)));
    }
    // A TextView hint is drawn only while its text is empty, so this unread suffix appears only
    // when the message text is empty.
    holder.lastMessageView.setHint(LayoutUtils.getNewItemsSuffix(controller.getMainActivity(), userInbox.num_unread));

    // The counter is filled only for a positive count, and zero or a negative count hides it.
    if (userInbox.num_unread > 0) {
      ViewUtils.setTextAsync(controller.getMainActivity(), holder.unreadCounterView, userInbox.num_unread);
    } else {
      holder.unreadCounterView.setVisibility(View.GONE);
    }

    return view;
  }

  @NonNull
  private PaginatedListAdapter<Object> createAdapter() {
    // The anonymous adapter loads pages and single rows through the web service API and builds row
    // views with bindInboxView.
    return new PaginatedListAdapter<Object>(controller.getMainActivity(), listContainer) {
      @Override
      protected int getObjectId(Object item) {
        // Items that are not UserInbox all share id 0.
        return item instanceof UserInbox ? ((UserInbox) item).id : 0;
      }

      @Override
      protected View createEmptyView() {
        return UIBlocksContainer.createUIBlock(controller.getMainActivity(),
            new UIBEmptyStateListFooter.Params(controller.getMainActivity())
                .setIconImageResId(R.drawable.empty_discussions)
                .setHintTitleText(R.string.no_messages)
                .setHintBodyText(R.string.send_private_messages_to_other_students)
        ).getInflatedView();
      }

      @Override
      protected View getItemView(int position, Object item, ViewGroup parent, View convertView) {
        return bindInboxView(controller, convertView, parent, (UserInbox) item);
      }

      @Override
      protected void loadPosts(final int offset, final int pageSize, final Runnable onSuccess, final Runnable onError) {
        // offset is treated as a 1-based page number and converted to an item offset: page 1 with
        // size 20 asks for items from 0, and page 3 asks from 40.
        controller.getWebserviceAPISubController().getInboxPage((offset - 1) * pageSize, pageSize, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
          @Override
          protected void requestResult(ResourcesListResource<UserInbox> result) {
            // The raw result goes to the adapter's onPageLoaded together with both continuations.
            onPageLoaded(offset, pageSize, onSuccess, onError, result);
          }
        });
      }

      @Override
      protected void refreshPost(final int itemId, @NonNull Object item) {
        // Refetches one conversation by its inbox id and hands the result to updatePost under the
        // same id.
        controller.getWebserviceAPISubController().getInbox(itemId, new GetRequestCallBack<UserInbox>() {
          @Override
          public void requestResult(UserInbox result) {
            updatePost(itemId, result);
          }
        });
      }

      @Override
      protected boolean acceptsItem(Object item) {
        // User items are accepted as well, but every item must still pass the base adapter's own
        // check.
        return (item instanceof UserInbox || item instanceof User) && super.acceptsItem(item);
      }

      @Override
      protected View createRefreshView() {
        return createMessageView(controller.getMainActivity(), controller.getMainActivity().getString(R.string.refresh));
      }
    };
  }

  /**
   * Runs on the UI thread because it may be called from request callbacks. It fetches the first
   * inbox row whose other user matches again, and does nothing when none does.
   */
  private void refreshInboxItem(int otherUserId) {
    controller.getMainActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Scans the adapter attached to the list view and skips entries that are not UserInbox.
        ListAdapter adapter = listContainer.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
          Object item = adapter.getItem(i);
          if (!(item instanceof UserInbox)) continue;
          UserInbox inbox = (UserInbox) item;
          if (inbox.other_user_id != otherUserId) continue;
          // The refresh goes through the paginated adapter by inbox id, not by list position.
          InboxListController.this.adapter.refreshItem(inbox.id);
          break;
        }
      }
    });
  }

  /**
   * Order matters here. The adapter is created and attached first, then the row, long-press and
   * button handlers and the page listeners are wired, and the first page is requested last.
   */
  private void setupViews() {
    this.adapter = createAdapter();
    listContainer.setAdapter(adapter);

    listContainer.getListView().setDivider(new ColorDrawable(ViewUtils.getColor(controller.getMainActivity(), R.color.separator_color)));
    // Divider height is in pixels, so rows are separated by a 1-pixel line in the separator color.
    listContainer.getListView().setDividerHeight(1);

    listContainer.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
      @Override
      protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
        final Object item = listContainer.getListView().getAdapter().getItem(position);
        // Rows that are not conversations do nothing on click.
        if (!(item instanceof UserInbox)) return;
        final UserInbox inbox = (UserInbox) item;
        final int otherUserId = inbox.other_user_id;
        openConversation(otherUserId);
        // The click callback is completed with the other user's id as its extra.
        clickCallback.completeWithExtra(otherUserId);
      }
    });
    
    listContainer.getListView().setOnItemLongClickListener(new ItemLongClickHandler(AnalyticsEvent2.ROW_LONG_CLICK) {
      @Override
      protected boolean onItemLongClickImpl(AdapterView<?> adapterView, View view, int position, long l, @NonNull ClickCallback clickCallback) {
        final Object item = listContainer.getListView().getItemAtPosition(position);
        if (!(item instanceof UserInbox)) return false;
        final UserInbox inbox = (UserInbox) item;
        // Conversations without a last message get no overflow menu, and returning false leaves
        // the long press unconsumed.
        if (inbox.last_message_time == -1) {
          return false;
        }
        showOverflowMenu(clickCallback, inbox);
        return true;
      }
    });

    newMessageFab.setOnClickListener(new ClickListener(AnalyticsEvent2.COMMUNITY_MESSAGES_NEW) {
      @Override
      public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
        // A new message starts from RecipientSelectPage, whose selection calls
        // ChannelPermissions.show the same way openConversation does.
        controller.getMainView().showPage(new RecipientSelectPage(controller.getMainView()));
        clickCallback.complete();
      }
    });
    
    // The button is tinted with the branding color, with white as the second color.
    ViewUtils.tintFab(newMessageFab, BrandingStore.getBrandingColor(controller.getMainActivity()), ViewUtils.getColor(controller.getMainActivity(), R.color.white));

    page.addSessionManagerListener(new ConnectionListener2() {
      @Override
      public void onSessionChanged() {
        // Any session change reloads the list from the first page.
        refresh();
      }
    });
    page.addModelListener(new ModelListener() {
      @Override
      public void onPageEvent(BasePage modifiedPage) {
        handlePageEvent(modifiedPage);
      }

      @Override
      public void onModelEvent(NotificationMeta meta) {
        handleModelEvent(meta);
      }
    });

    // The first page is requested only after all listeners are in place.
    adapter.loadFirstPage(null);
  }

  public void refresh() {
    adapter.loadFirstPage(null);
  }

  public void openConversation(int otherUserId) {
    ChannelPermissions.show(mainView, otherUserId, 1);
  }
}
