/*
 * Drives a paged list of social group posts with a reply form, where subclasses decide how posts
 * are fetched, turned into list items and identified. bindViews wires the views and builds a
 * UIBListAdapter whose loadItems calls fetchPage, puts an optional buildHeader item first and
 * shows an empty-state item when nothing comes back. A reply goes through the PostsConfig's
 * PostSubmitter: submit yields a placeholder that is shown at once, submitAsync reports the server
 * outcome, and onPostResult swaps the placeholder for the confirmed post or puts the text back.
 * Row states are recomputed in updateItemStates, which a PageHandler message can rerun after a
 * post. bindViews must run before refresh or any other method that touches adapter or the reply
 * views, since they stay null until then.
 */
package com.jalladex.view.socialgroup.posts;

import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.WallComment;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentRaw;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import app.chat.AppController;
import app.imaging.ViewUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SocialGroupPostsPage<P, B, C> {
	
	/**
	 * Drops a message when reference.get() returns null, meaning the page is gone; otherwise the
	 * message runs refreshIfStale.
	 */
	private static class PageHandler extends MainActivity.WeakReferenceHandler<SocialGroupPostsPage<?, ?, ?>> {
		PageHandler(SocialGroupPostsPage<?, ?, ?> pageHost) {
			super(pageHost);
		}
	
		@Override
		public void handleMessage(@NonNull Message msg) {
			SocialGroupPostsPage<?, ?, ?> pageHost = reference.get();
			if (pageHost == null) {
				return;
			}
			pageHost.refreshIfStale();
		}
	}
	
	@NonNull final AppController host;
	@NonNull final BasePage pageHost;
	/**
	 * When null, loadItems fetches nothing and shows only the empty-state item, and submitComment
	 * returns before submitting.
	 */
	@Nullable private final P parent;
	
	private PullToRefreshListViewContainer listContainer;
	// which items are fetching or displaying their children, by id
	@NonNull final Map<Integer, Boolean > fetchingChildren   = new HashMap<>();
	/**
	 * Only a TRUE value counts as displaying or fetching, and a missing id counts as not.
	 * updateItemStates, removeUnloadedChildren and onCommentUpdated read these maps, and the
	 * adapter's reset clears both.
	 */
	@NonNull final Map<Integer, Boolean > displayingChildren = new HashMap<>();
	/**
	 * Built once in the constructor through createDataSource, which subclasses may override.
	 */
	@NonNull final PostsConfig<P, B> dataSource;
	private UIBListAdapter adapter;
	
	// reply form state objects.
	private EditText replyInput;
	private View replyTextButton;
	private View replyButton;
	/**
	 * The post returned by submit while its server call is pending. onPostResult finds its row by
	 * reference identity (==) against feedPostComment, not by id.
	 */
	@Nullable private B pendingComment;
	/**
	 * Set only once the server confirms a post, then passed to buildPostParams so each built item
	 * can be compared with it.
	 */
	@Nullable private B lastPosted;
	// number of inserted child items, which are not counted as loaded items
	private int extraItemCount = 0;
	private boolean replying = false;
	/**
	 * Holds -1 when no post has been confirmed since the last reset. refreshIfStale does nothing
	 * within 5000 ms after this time.
	 */
	private long lastPostTime = -1;
	@NonNull private final PageHandler handler;
	
	/**
	 * The default one from createDataSource has no source, so the reply form stays hidden until a
	 * source is set.
	 */
	static final class PostsConfig<P, B> {
		// attributes
		@NonNull  final PageId host;
		private boolean allowChildren = false;
		/**
		 * When null, bindViews hides the reply container, and onReplyClicked and submitComment
		 * return early.
		 */
		@Nullable private PostSubmitter<P, B> source;
		// constructor
		public PostsConfig(@NonNull PageId host) {
			this.host   = host;
		}
		// setters
		public PostsConfig<P, B> setSource(@Nullable PostSubmitter<P, B> source) {
			this.source = source;
			return this;
		}
		PostsConfig<P, B> setAllowChildren(boolean allowChildren) {
			this.allowChildren = allowChildren;
			return this;
		}
	}
	
	/**
	 * bindViews uses a positive id as the reply input's maximum length.
	 */
	public static final class PageId {
		private final int id;
		public PageId(int id) {
			this.id = id;
		}
	}
	
	/**
	 * submit returns, synchronously, the item to show while the post is pending, or null to abort.
	 * submitAsync reports a Pair of status code and server post; submitComment maps a null status
	 * to -2.
	 */
	abstract static class PostSubmitter<P, B> {
		@Nullable
		abstract B submit(@NonNull P parent, @NonNull String text);
		abstract void submitAsync(@NonNull P parent, @NonNull String text, @NonNull ResultCallback2<Pair<Integer, B>> listener);
	}
	
	SocialGroupPostsPage(@NonNull AppController host, @NonNull BasePage pageHost, @Nullable P parent, @NonNull PageId pageId) {
		this.host = host;
		this.pageHost = pageHost;
		this.parent = parent;
		this.dataSource = createDataSource(pageId);
		this.handler = new PageHandler(this);
	}
	
	/**
	 * Override point for subclasses that need a configured source.
	 */
	@NonNull PostsConfig<P, B> createDataSource(@NonNull PageId pageId) {
		return new PostsConfig<>(pageId);
	}
	
	/**
	 * Goes through the overridden reset, so reply and child-display state are cleared along with
	 * the adapter's items.
	 */
	public final void refresh() {
		adapter.reset();
	}
	
	public final void bindViews(@NonNull View view) {
		listContainer = view.findViewById(R.id.subpage_social_group_posts_main_listview);
		
		View replyContainer = view.findViewById(R.id.subpage_social_group_posts_reply_container);
		replyInput = view.findViewById(R.id.subpage_social_group_posts_reply_edittext);
		// With zero or a negative id, no length filter is set and the reply length is unlimited.
		if (dataSource.host.id > 0) {
			replyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dataSource.host.id)});
		}
		replyTextButton = view.findViewById(R.id.subpage_social_group_posts_reply_text_button);
		replyButton = view.findViewById(R.id.subpage_social_group_posts_reply_button);
		
		if (dataSource.source == null) {
			replyContainer.setVisibility(View.GONE);
		} else {
			replyButton.setOnClickListener(new ClickListener(AnalyticsEvent2.POST_COMMENT) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback onComplete) {
					submitComment();
					onComplete.complete();
				}
			});
			// Starts disabled; the text watcher below enables it only while the input holds
			// non-blank text.
			replyButton.setEnabled(false);
			replyInput.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					String text = replyInput.getText().toString();
					replyButton.setEnabled(!GeneralUtils.isBlank(text));
				}
			});
			replyTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onReplyClicked();
				}
			});
		}
		
		listContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Only a touch-drag closes an open reply form; flings and idle states leave it
				// open.
				if (replying && i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hideReply();
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			}
		});
		
		adapter = new UIBListAdapter(host.getMainActivity(), listContainer,
				UIBEmptyStateListFooter.Params.class, UIBSocialGroupThreadRaw.Params.class, UIBSocialGroupThreadHTML.Params.class, UIBSocialGroupCommentRaw.Params.class, UIBSocialGroupCommentHTML.Params.class) {
			
			@Override
			protected int getItemId(AbstractUIBParams params) {
				// Threads are identified by socialGroupThread.id and comments by feedPostComment's
				// id. Every other item, such as the empty-state footer, gets 0.
				if (params instanceof AbstractUIBSocialGroupThread.Params) {
					return ((AbstractUIBSocialGroupThread.Params) params).socialGroupThread.id;
				} else if (params instanceof AbstractUIBSocialGroupComment.Params) {
					return ((AbstractUIBSocialGroupComment.Params) params).feedPostComment.getId();
				}
				return 0;
			}
			
			@Override
			protected void loadItems(final int startId, final int itemsCountToLoad, final Runnable onSuccess, final Runnable onFailure) {
				final List<AbstractUIBParams> items = new ArrayList<>();
				// With a header, the adapter's item numbers run one ahead of the backend's: the
				// header is adapter item 1, so adapter item 21 asks fetchPage for post 20.
				int pageNumber = startId;
				int countRemaining = itemsCountToLoad;
				
				// With no parent there is nothing to fetch. The first load delivers just the
				// empty-state item, and later loads deliver an empty list.
				if (parent == null) {
					if (startId == 1) {
						items.add(new UIBEmptyStateListFooter.Params(host.getMainActivity())
								.setHintTitleText(R.string.discussions_empty_placeholder_text_title)
								.setHintBodyText(R.string.discussions_empty_placeholder_text_body)
								.setIconImageResId(R.drawable.empty_discussions));
					}
					deliverItems(startId, itemsCountToLoad, onSuccess, onFailure, items);
					return;
				}
				
				// puts a (optional) header item as the first item of the list
				AbstractUIBSocialPost.Params header = buildHeader(parent);
				// The header takes one slot on every load, not just the first, so a request for 20
				// items asks fetchPage for 19.
				if (header != null) {
					if (startId == 1) {
						items.add(header);
					} else {
						pageNumber = startId - 1;
					}
					countRemaining--;
				}
				
				final int page = pageNumber;
				final int count = countRemaining;
				fetchPage(parent, pageNumber, countRemaining, new ResultCallback<List<B>>() {
					@Override
					public void result(@Nullable List<B> list) {
						// On the first load with no posts, the empty-state item follows the
						// header, if there is one. On later loads a null list is passed on to
						// deliverItems as null, not as an empty list.
						if (startId == 1 && (list == null || list.isEmpty())) {
							items.add(new UIBEmptyStateListFooter.Params(host.getMainActivity())
									.setHintTitleText(R.string.discussions_empty_placeholder_text_title)
									.setHintBodyText(R.string.discussions_empty_placeholder_text_body)
									.setIconImageResId(R.drawable.empty_discussions));
							deliverItems(page, count, onSuccess, onFailure, items);
						} else if (list == null) {
							deliverItems(page, count, onSuccess, onFailure, (List<AbstractUIBParams>) null);
						} else {
							for (B post : list) {
								AbstractUIBSocialPost.Params params = buildPostParams(post, pendingComment, lastPosted);
								// Posts that load while the reply form is open arrive grayed out,
								// as updateItemStates would make them.
								if (replying && params instanceof AbstractUIBSocialGroupComment.Params) {
									((AbstractUIBSocialGroupComment.Params) params).setGrayedOut(true);
								}
								items.add(params);
							}
							deliverItems(page, count, onSuccess, onFailure, items);
						}
					}
				});
			}
			
			@Override
			protected boolean canLoadMore(int numVisibleItems) {
				// Never stops paging by count.
				return true;
			}
			
			@Override
			protected int getTotalCount() {
				// hide extraItemCount items so itemCount is only the number of 'real' items in this list:
				return super.getTotalCount() - extraItemCount;
			}
			
			@Override
			public void reset() {
				// runOnUiThread runs the block at once when already on the UI thread, so the
				// fields clear before super.reset(). From another thread it is queued, so it may
				// run after the reset starts.
				host.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pendingComment   = null;
						lastPostTime     = -1;
						lastPosted       = null;
						extraItemCount   =  0;
						fetchingChildren.clear();
						displayingChildren.clear();
					}
				});
				super.reset();
			}
		};
		listContainer.setAdapter(adapter);
		
	}
	
	@Nullable
	protected abstract AbstractUIBSocialPost.Params buildHeader(@NonNull P parent);
	
	protected abstract void fetchPage(@NonNull P parent, int page, int count, @NonNull ResultCallback<List<B>> listener);
	
	@NonNull
	protected abstract AbstractUIBSocialPost.Params buildPostParams(@NonNull B post, @Nullable B criticalPendingPost, @Nullable B lastPostedPost);
	
	protected abstract int idOf(@NonNull B post);
	
	@UiThread
	private void insertChildren(int parentId, List<C> children) {
		// index becomes the position just after the parent's row. If postId matches no row, the
		// method returns and nothing is inserted.
		int index = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			AbstractUIBSocialPost.Params params = (AbstractUIBSocialPost.Params) adapter.getItem(i);
			Integer id = postId(params);
			if (id != null && id.equals(parentId)) {
				index = i + 1;
				break;
			}
		}
		
		if (index < 0) {
			return;
		}
		
		for (int i = children.size() - 1; i >= 0; i--) { // inserting in reverse at the same index keeps the children in order
			C child = children.get(i);
			
			AbstractUIBSocialPost.Params params = toParams(child);
			if (params != null) {
				adapter.insert(params, index);
				// Each inserted child counts in extraItemCount, so getTotalCount keeps it out of
				// the paging count.
				extraItemCount++;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@UiThread
	private void onPostResult(@Nullable B post, @Nullable UIBEmptyStateListFooter.Params footer, int statusCode, String commentText) {
		// find temp comment:
		int index = -1;
		// Removes the placeholder and remembers its position, so a confirmed post can take that
		// same position.
		for (int i = 0; i < adapter.getCount(); i++) {
			AbstractUIBParams item = (AbstractUIBParams) adapter.getItem(i);
			if (item instanceof AbstractUIBSocialGroupComment.Params) {
				AbstractUIBSocialGroupComment.Params commentItem = (AbstractUIBSocialGroupComment.Params) item;
				if (pendingComment == commentItem.feedPostComment) {
					adapter.remove(item);
					adapter.notifyDataSetChanged();
					index = i;
					break;
				}
			}
		}
		
		// Only 200 and 201 count as success. Any other code, including -1 and the -2 given for a
		// missing status, takes the failure path.
		if (statusCode != HttpURLConnection.HTTP_OK &&
			statusCode != HttpURLConnection.HTTP_CREATED
			) {
			
			// The footer is non-null only if submitComment removed the empty-state item, so a
			// failure restores it.
			if (footer != null) {
				adapter.add(footer);
				adapter.notifyDataSetChanged();
			}
			replyInput.setText(commentText);
			
			// A status of -1 restores the text without a dialog; every other failure shows the
			// generic error dialog.
			if (statusCode != -1) {
				ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(host.getMainActivity());
				builder.setTitleRes(R.string.generic_api_failure_title);
				builder.setMessageRes(R.string.generic_api_failure_message);
				ViewUtils.showDialogAsync(builder);
			}
		} else if (pendingComment != null && index > 0) {
			if (post != null) {
				lastPosted = post;
				lastPostTime = System.currentTimeMillis();
				adapter.insertItem(buildPostParams(post, null, lastPosted), index);
				adapter.notifyDataSetChanged();
				// The handler's message runs refreshIfStale, which checks lastPostTime set just
				// above.
				handler.restartDelayed(5000L);
			}
		} else {
			// event w/o a reference to the temp, re-fetch:
			refresh();
		}
		pendingComment = null;
		// Unlocks the input and reply-text button after any outcome.
		setReplyEnabled(false);
	}
	
	/**
	 * The flag is inverted: true disables the input and reply-text button while a post is in
	 * flight, and false enables them.
	 */
	private void setReplyEnabled(boolean enabled) {
		replyInput.setEnabled(!enabled);
		replyTextButton.setEnabled(!enabled);
	}
	
	/**
	 * onCommentUpdated uses this to choose which rows can match an updated comment.
	 */
	abstract boolean isCommentItem(@NonNull AbstractUIBSocialPost.Params item);
	
	@Nullable
	Integer postId(AbstractUIBSocialPost.Params post) {
		// Default hook: with null ids, insertChildren and onCommentUpdated match no rows unless a
		// subclass overrides it.
		return null;
	}
	
	@Nullable
	Integer idOfParams(@Nullable AbstractUIBSocialPost.Params post) {
		// Default hook: a null id makes removeUnloadedChildren keep every row.
		return null;
	}
	
	// DEFAULT IMPLEMENTATIONS
	
	/** Increments the comment count of a thread or the sub-comment count of a comment. */
	@NonNull
	private AbstractUIBSocialPost.Params incrementCommentCount(@NonNull AbstractUIBSocialPost.Params params) {
		// Changes the model inside params in place and returns the same instance for re-insertion.
		// A comment that is not a SocialGroupComment is left unchanged.
		if (params instanceof AbstractUIBSocialGroupThread.Params) {
			((AbstractUIBSocialGroupThread.Params) params).socialGroupThread.comment_count++;
		} else if (params instanceof AbstractUIBSocialGroupComment.Params) {
			WallComment comment = ((AbstractUIBSocialGroupComment.Params) params).feedPostComment;
			if (comment instanceof SocialGroupComment) {
				((SocialGroupComment) comment).sub_comment_count++;
			}
		}
		return params;
	}
	
	private void submitComment() {
		if (dataSource.source == null || parent == null) {
			return;
		}
		
		String commentText = replyInput.getText().toString();
		// If submit returns null, the method stops here, and the typed text and the reply form
		// stay as they are.
		B post = dataSource.source.submit(parent, commentText);
		
		if (post == null) {
			return;
		}
		
		replyInput.setText("");
		setReplyEnabled(true);
		hideReply();
		
		pendingComment = post;
		lastPosted = null;
		AbstractUIBSocialPost.Params pendingItem = buildPostParams(post, pendingComment, null);
		// find and remove the emptystate footer if necessary (only happens when this is the first comment)
		UIBEmptyStateListFooter.Params emptyStateFooter = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			AbstractUIBParams item = (AbstractUIBParams) adapter.getItem(i);
			if (item instanceof UIBEmptyStateListFooter.Params) {
				emptyStateFooter = (UIBEmptyStateListFooter.Params) item;
				adapter.remove(emptyStateFooter);
				break;
			}
		}
		// The footer is removed first, so if it was the only row the count is 0 and the
		// placeholder goes to 0. Otherwise it goes to 1, below the first row.
		adapter.insertItem(pendingItem, adapter.getCount() <= 0 ? 0 : 1);
		adapter.notifyDataSetChanged();
		
		final UIBEmptyStateListFooter.Params footerCopy = emptyStateFooter;
		dataSource.source.submitAsync(parent, commentText, new ResultCallback2<Pair<Integer, B>>() {
			@Override
			public void result(@NonNull Pair<Integer, B> error) {
				final B response         = error.getSecond();
				// A missing status becomes -2, which shows the failure dialog in onPostResult.
				final int statusCode     = error.getFirst() == null ? -2 : error.getFirst();
				final String commentCopy = commentText;
				// onPostResult is marked @UiThread and is called directly here, so submitAsync is
				// expected to deliver its callback on the UI thread.
				onPostResult(response, footerCopy, statusCode, commentCopy);
			}
		});
	}
	
	void loadChildren(@NonNull B post, @NonNull ResultCallback<List<C>> onSuccess) {
		// Default completes right away, on the calling thread, with an empty list.
		onSuccess.result(new ArrayList<C>());
	}
	
	@Nullable
	Integer idOfComment(@NonNull C comment) {
		return null;
	}
	
	@Nullable
	AbstractUIBSocialPost.Params toParams(@NonNull C comment) {
		return null;
	}
	
	@UiThread
	final void removeUnloadedChildren() {
		// Walks backwards so that removing a row doesn't shift rows not yet visited. Each removed
		// row gives back one extraItemCount.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			AbstractUIBParams params = (AbstractUIBParams) adapter.getItem(i);
			Integer postId = idOfParams((AbstractUIBSocialPost.Params) params);
			if (postId != null && !Boolean.TRUE.equals(displayingChildren.get(postId))) {
				adapter.remove(params);
				extraItemCount--;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when not replying. Otherwise it restores the reply-text button and recomputes
	 * row states so the grayed rows clear.
	 */
	private void hideReply() {
		if (!replying) {
			return;
		}
		ViewUtils.hideKeyboard(host.getMainActivity(), replyInput);
		replyInput.clearFocus();
		replying = false;
		replyTextButton.setVisibility(View.VISIBLE);
		refreshOnUiThread();
	}
	
	private void refreshOnUiThread() {
		host.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateItemStates();
			}
		});
	}
	
	private void refreshIfStale() {
		// For example, with lastPostTime at T, a message at T+3000 gives T-2000 < T, so it skips;
		// at T+6000 it refreshes. With -1, it always refreshes.
		if (System.currentTimeMillis() - 5000L < lastPostTime) {
			return;
		}
		refreshOnUiThread();
	}
	
	/**
	 * Only comment rows change. Row 0 is never grayed, and justPosted is cleared on every pass, so
	 * a "just posted" mark lasts until the next recompute.
	 */
	@UiThread
	final void updateItemStates() {
		// refresh child display state; while replying, gray out all but the first item:
		for (int i = 0; i < adapter.getCount(); i++) {
			AbstractUIBParams item = (AbstractUIBParams) adapter.getItem(i);
			if (item instanceof AbstractUIBSocialGroupComment.Params) {
				AbstractUIBSocialGroupComment.Params param = (AbstractUIBSocialGroupComment.Params) item;
				int id = param.feedPostComment.getId();
				param.setDisplayingChildren(Boolean.TRUE.equals(displayingChildren.get(id)));
				param.setFetchingChildren(Boolean.TRUE.equals(fetchingChildren.get(id)));
				param.setJustPosted(false);
				param.setGrayedOut(i != 0 && replying);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Enters reply mode only when a source exists and no reply is open. It shows the keyboard,
	 * fades the reply-text button, grays rows through updateItemStates and scrolls to the top.
	 */
	public void onReplyClicked() {
		if (dataSource.source == null) {
			return;
		}
		
		if (replying) {
			return;
		}
		
		replying = true;
		
		ViewUtils.showKeyboard(host.getMainActivity(), replyInput);
		ViewUtils.animateVisibilityFade(replyTextButton, View.INVISIBLE);
		refreshOnUiThread();
		
		// Posting the scroll lets it run after pending layout work.
		listContainer.getListView().post(new Runnable() {
			@Override
			public void run() {
				listContainer.getListView().smoothScrollToPosition(0);
			}
		});
		
	}
	
	public final void reloadPosts() {
		// Same as refresh.
		refresh();
	}
	
	/** Updates the item whose id matches the comment's and, if its children are shown,
	 *  inserts the comment below it. */
	void onCommentUpdated(@NonNull final C comment) {
		// Comments without an id are ignored.
		final Integer commentId = idOfComment(comment);
		if (commentId == null) {
			return;
		}
		host.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean modified = false;
				// go through the entire list:
				for (int i = 0; i < adapter.getCount() && !modified; i++) {
					AbstractUIBSocialPost.Params item = (AbstractUIBSocialPost.Params) adapter.getItem(i);
					if (item != null && isCommentItem(item)) {
						Integer itemId = postId(item);
						if (itemId != null && GeneralUtils.equalsNullSafe(itemId, commentId)) {
							// remove item
							adapter.remove(item);
							AbstractUIBSocialPost.Params modifiedItem = incrementCommentCount(item);
							adapter.insertItem(modifiedItem, i);
							
							if (Boolean.TRUE.equals(displayingChildren.get(itemId))) {
								AbstractUIBSocialPost.Params params = toParams(comment);
								if (params != null) {
									adapter.insertItem(params, i + 1);
									extraItemCount++;
								}
							}
							modified = true;
						}
					}
				}
				if (modified) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/** Handles a new post on the UI thread. */
	final void onNewItem(@NonNull final B item) {
		// The runnable holds the page and the post, and does the insert on the UI thread.
		host.getMainActivity().runOnUiThread(new NewItemRunnable(this, item));
	}
	
	/** Shows a post that arrived from someone else at the top of the list, below the parent. */
	private static final class NewItemRunnable<B> implements Runnable {
		private final SocialGroupPostsPage<?, B, ?> page;
		private final B item;

		NewItemRunnable(SocialGroupPostsPage<?, B, ?> page, B item) {
			this.page = page;
			this.item = item;
		}

		@Override
		public void run() {
			// Goes to 1 to stay below the first row, or to 0 on an empty list, and is not counted
			// in extraItemCount. updateItemStates then reapplies graying and child states.
			page.adapter.insertItem(page.buildPostParams(item, null, page.lastPosted), page.adapter.getCount() <= 0 ? 0 : 1);
			page.updateItemStates();
		}
	}
}
