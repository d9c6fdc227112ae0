package com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.chat.AppController;
import app.imaging.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The list part of a course discussion page: the parent item on top (a group, a thread or a
 * comment), then its items (B), each optionally followed by its own children (C) once expanded, and
 * a text field to post a new item when the params have a poster. A posted item shows at once as a
 * temporary local item and is replaced by the server's copy on the next load.
 *
 * @param <P> the parent of the listed items
 * @param <B> the listed (base) items
 * @param <C> the children of a base item
 */
public abstract class AbstractSocialPostUIHandler<P, B, C> {
	/** How many base items one load asks for */
	static final int PAGE_SIZE = 50;

	/** Settings shared by the pages of one discussion group */
	public static final class SocialPostGlobalParams {
		/** Longest message the group accepts (0 or less: no limit) */
		public final int maxMessageLength;

		public SocialPostGlobalParams(int maxMessageLength) {
			this.maxMessageLength = maxMessageLength;
		}
	}

	/** Sends new base items under a parent */
	public abstract static class SocialPostUIHandlerPoster<P, B> {
		/** The item to show while the post is on its way, null when none can be made */
		@Nullable
		abstract B createTmpLocalMessage(@NonNull P parentBaseItem, @NonNull String content);

		/** Posts the content; the callback gets the HTTP code and the posted item (null on failure) */
		abstract void postMessage(@NonNull P parentBaseItem, @NonNull String content, @NonNull ResultCallback2<Pair<Integer, B>> callback);
	}

	public static final class SocialPostUIHandlerParams<P, B> {
		@NonNull
		public final SocialPostGlobalParams socialPostGlobalParams;
		/**
		 * Off by default: rows are not clickable unless a page turns this on; it applies to all
		 * rows at once.
		 */
		boolean rowClicksAllowed = false;
		@Nullable
		SocialPostUIHandlerPoster<P, B> poster;

		public SocialPostUIHandlerParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {
			this.socialPostGlobalParams = socialPostGlobalParams;
		}

		// The setters take their types from the poster or from where the result goes, so a chain
		// started with new SocialPostUIHandlerParams<>(...) ends with the handler's types.
		@SuppressWarnings("unchecked")
		public <P2, B2> SocialPostUIHandlerParams<P2, B2> setRowClicksAllowed(boolean allowed) {
			this.rowClicksAllowed = allowed;
			// Only the static type changes; the same object is returned.
			return (SocialPostUIHandlerParams<P2, B2>) this;
		}

		@SuppressWarnings("unchecked")
		public <P2, B2> SocialPostUIHandlerParams<P2, B2> setUiHandlerPoster(@Nullable SocialPostUIHandlerPoster<P2, B2> poster) {
			SocialPostUIHandlerParams<P2, B2> params = (SocialPostUIHandlerParams<P2, B2>) this;
			params.poster = poster;
			return params;
		}
	}

	@NonNull
	protected final AppController controller;
	@NonNull
	protected final BasePage parentPage;
	@NonNull
	protected final P parentBaseItem;
	@NonNull
	protected final SocialPostUIHandlerParams<P, B> handlerParams;

	/**
	 * The last loaded page plus any local items posted since.
	 */
	private final List<B> baseItems = new ArrayList<>();
	/** Children of the expanded base items, by base item id */
	private final Map<Integer, List<C>> expandedChildren = new HashMap<>();
	/**
	 * Ids the user expanded; kept across reloads so refreshUI loads their children again.
	 */
	private final Set<Integer> expandedIds = new TreeSet<>();
	/**
	 * The latest posted item, local or the server's copy, handed to the row builder.
	 */
	@Nullable
	private B recentlyAdded;
	@Nullable
	private ItemListAdapter<AbstractUIBParams> adapter;
	@Nullable
	private EditText inputText;

	protected AbstractSocialPostUIHandler(@NonNull AppController controller, @NonNull BasePage parentPage, @NonNull P parentBaseItem, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		this.controller = controller;
		this.parentPage = parentPage;
		this.parentBaseItem = parentBaseItem;
		// Called from this constructor, before a subclass's own fields are set, so an
		// implementation must not rely on them.
		this.handlerParams = createParams(socialPostGlobalParams);
	}

	// ---- what each kind of list says ----

	@NonNull
	protected abstract AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull B baseItem, @Nullable B selectedItem, @Nullable B recentlyAddedItem);

	@Nullable
	protected abstract AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull P parentItem);

	@NonNull
	protected abstract SocialPostUIHandlerParams<P, B> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams);

	protected abstract void fetchBaseItems(@NonNull P parentItem, int offset, int rowsToFetch, @NonNull ResultCallback<List<B>> callback);

	protected abstract int getBaseItemId(@NonNull B baseItem);

	abstract boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params params);

	/** The id of the base item the row shows, null for other rows */
	@Nullable
	Integer getBaseItemId(AbstractUIBSocialPost.Params params) {
		return null;
	}

	/** The row of a child (lists whose items have no children never get here) */
	@Nullable
	protected AbstractUIBSocialPost.Params childItemToUIBParams(@NonNull C childItem) {
		return null;
	}

	protected void fetchChildrenItems(@NonNull B baseItem, @NonNull ResultCallback<List<C>> callback) {
		callback.result(new ArrayList<C>());
	}

	/** The id of the base item a child belongs to */
	@Nullable
	Integer getChildItemParentId(@NonNull C childItem) {
		return null;
	}

	@Nullable
	Integer getChildItemParentId(@Nullable AbstractUIBSocialPost.Params params) {
		return null;
	}

	// ---- the page's calls ----

	public void initComponents(@NonNull View rootView) {
		final PullToRefreshListViewContainer container = rootView.findViewById(R.id.subpage_social_group_posts_main_listview);
		final ListView listView = container.getListView();
		adapter = new ItemListAdapter<AbstractUIBParams>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// Each row view is built anew; convertView is not reused.
				return UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), getItem(position), null).getInflatedView();
			}

			@Override
			protected boolean isItemEnabled(int position) {
				return handlerParams.rowClicksAllowed;
			}
		};
		listView.setAdapter(adapter);

		View replyContainer = rootView.findViewById(R.id.subpage_social_group_posts_reply_container);
		inputText = rootView.findViewById(R.id.subpage_social_group_posts_reply_edittext);
		// Hidden when there is no poster; postInput also does nothing then.
		replyContainer.setVisibility(handlerParams.poster == null ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.subpage_social_group_posts_reply_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postInput();
			}
		});
	}

	/** Shows the rows held so far and loads the first page (the thread and reply pages leave loading to this) */
	public void viewAdded() {
		// Shows the parent row and any items already held before the load answers.
		rebuildRows();
		refreshUI();
	}

	public void showSoftKeyboardOnTextInput() {
		if (inputText != null) {
			inputText.requestFocus();
			ViewUtils.showKeyboard(controller.getMainActivity(), inputText);
		}
	}

	/** Loads the first page of base items again, and the children of the expanded ones */
	public void refreshUI() {
		// Always offset 0: only the first PAGE_SIZE (50) base items are loaded.
		fetchBaseItems(parentBaseItem, 0, PAGE_SIZE, new ResultCallback<List<B>>() {
			@Override
			public void result(@Nullable final List<B> items) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed load (null) keeps the previous items; a successful one replaces
						// them, dropping local items posted in the meantime.
						if (items != null) {
							baseItems.clear();
							baseItems.addAll(items);
						}
						rebuildRows();
						for (B item : baseItems) {
							if (expandedIds.contains(getBaseItemId(item))) {
								loadChildren(item);
							}
						}
					}
				});
			}
		});
	}

	/** A child was posted elsewhere: its base item's children are loaded again if shown */
	protected void handleChildItemAdded(@NonNull C childItem) {
		Integer baseId = getChildItemParentId(childItem);
		if (baseId != null) {
			handleChildrenChanged(baseId);
		}
	}

	protected void handleChildrenChanged(int baseItemId) {
		for (B item : baseItems) {
			// Children of a collapsed item are not fetched; they load on its next expansion.
			if (getBaseItemId(item) == baseItemId && expandedIds.contains(baseItemId)) {
				loadChildren(item);
			}
		}
	}

	/** Shows the children under the item, or hides them when shown */
	protected void toggleChildrenVisible(@NonNull B baseItem) {
		int id = getBaseItemId(baseItem);
		// remove returns true when the item was expanded, so one call both tests and collapses;
		// dropping the children makes the next expansion load them fresh.
		if (expandedIds.remove(id)) {
			expandedChildren.remove(id);
			rebuildRows();
		} else {
			// Marked first, so the load's result is kept when it arrives.
			expandedIds.add(id);
			loadChildren(baseItem);
		}
	}

	private void loadChildren(@NonNull final B baseItem) {
		fetchChildrenItems(baseItem, new ResultCallback<List<C>>() {
			@Override
			public void result(@Nullable final List<C> children) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int id = getBaseItemId(baseItem);
						// The item may have been collapsed while the load ran; then the result is
						// dropped. A null result counts as no children.
						if (expandedIds.contains(id)) {
							expandedChildren.put(id, children == null ? new ArrayList<C>() : children);
							rebuildRows();
						}
					}
				});
			}
		});
	}

	private void rebuildRows() {
		// Null before initComponents; the rows are built once the adapter exists.
		if (adapter == null) {
			return;
		}
		adapter.clear();
		// Row order: parent, B1, B1's children, B2, and so on; a parent with two items, the first
		// expanded with 3 children, gives 6 rows.
		AbstractUIBSocialPost.Params parentRow = parentItemToUIBParams(parentBaseItem);
		if (parentRow != null) {
			adapter.add(parentRow);
		}
		for (B item : baseItems) {
			adapter.add(baseItemToUIBParams(item, null, recentlyAdded));
			List<C> children = expandedChildren.get(getBaseItemId(item));
			if (children != null) {
				for (C child : children) {
					AbstractUIBSocialPost.Params childRow = childItemToUIBParams(child);
					if (childRow != null) {
						adapter.add(childRow);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Posts the typed text: shown at once as a local item, replaced by the server's copy */
	private void postInput() {
		final SocialPostUIHandlerPoster<P, B> poster = handlerParams.poster;
		if (poster == null || inputText == null) {
			return;
		}
		final String content = inputText.getText().toString().trim();
		int max = handlerParams.socialPostGlobalParams.maxMessageLength;
		// Trimmed text that is empty or, with a limit of 200, 201 characters long is not sent and
		// stays in the field.
		if (content.isEmpty() || (max > 0 && content.length() > max)) {
			return;
		}
		B local = poster.createTmpLocalMessage(parentBaseItem, content);
		// Without a local item nothing is posted and the text stays in the field.
		if (local == null) {
			return;
		}
		// The field is cleared only once the post is going out.
		inputText.setText("");
		ViewUtils.hideKeyboard(controller.getMainActivity(), inputText);
		baseItems.add(local);
		recentlyAdded = local;
		rebuildRows();
		poster.postMessage(parentBaseItem, content, new ResultCallback2<Pair<Integer, B>>() {
			@Override
			public void result(@NonNull Pair<Integer, B> posted) {
				// On success the server's copy becomes the recently added item; the local one
				// stays until a reload replaces the list.
				if (posted.getSecond() != null) {
					recentlyAdded = posted.getSecond();
				} else {
					// Code 403 gets the not-allowed message; any other failure gets the generic
					// one.
					ViewUtils.showShortToastResAsync(controller.getMainActivity(), posted.getFirst() == 403 ? R.string.error_posting_not_allowed : R.string.generic_api_failure_message);
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The text is put back only if nothing new was typed meanwhile.
							if (inputText != null && inputText.getText().length() == 0) {
								inputText.setText(content);
							}
						}
					});
				}
				// Reloads after success and failure alike; a successful reload removes the local
				// item.
				refreshUI();
			}
		});
	}
}
