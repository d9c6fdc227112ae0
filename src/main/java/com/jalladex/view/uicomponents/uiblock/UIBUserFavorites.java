package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.bookstore.CampusLinksPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's favorites on the home page, in the user's order: pages of {@link #PAGE_SIZE}
 * favorites ({@link #COLUMNS} a row), at most the configured number in all, with previous/next
 * buttons when there is more than one page. A tap opens the favorite. The page keeps the shown
 * page index (given back through the callback) so a refresh stays on it.
 */
public class UIBUserFavorites extends AbstractUIB<UIBUserFavorites.Params> {

	static final int COLUMNS = 4;
	static final int ROWS = 2;
	/**
	 * 4 columns × 2 rows = 8 favorites a page.
	 */
	static final int PAGE_SIZE = COLUMNS * ROWS;

	private LinearLayout gridContainer;
	private TextView emptyTextView;
	private View pagerBar;
	private View previousButton;
	private View nextButton;
	private TextView pageTextView;

	public UIBUserFavorites(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_user_favorites;
	}

	@Override
	protected void initView(@NonNull View view) {
		gridContainer = view.findViewById(R.id.component_ui_block_user_favorites_grid);
		emptyTextView = view.findViewById(R.id.component_ui_block_user_favorites_empty_text);
		pagerBar = view.findViewById(R.id.component_ui_block_user_favorites_pager_bar);
		previousButton = view.findViewById(R.id.component_ui_block_user_favorites_previous_button);
		nextButton = view.findViewById(R.id.component_ui_block_user_favorites_next_button);
		pageTextView = view.findViewById(R.id.component_ui_block_user_favorites_page_text);
	}

	@Override
	public void setParams(@NonNull final Params params) {
		super.setParams(params);
		// The stored index may not fit the current list, for example after favorites were removed.
		// showPage clamps it.
		showPage(params, params.pageIndex);
	}

	private void showPage(@NonNull final Params params, int requestedPageIndex) {
		// The list is filtered and capped again on every page change, so the paging reflects the
		// params' current list.
		final List<UserFavorite> shown = getShownFavorites(params.userFavorites, params.maxFavoritesCount);
		final int pageCount = getPageCount(shown.size());
		final int pageIndex = clampPageIndex(requestedPageIndex, pageCount);
		// The callback fires only when the clamped index differs from the stored one. Example:
		// index 2 is stored and the list shrinks to 10 favorites, which is 2 pages, so 1 is
		// reported. The previous and next buttons reach the callback this way too.
		if (pageIndex != params.pageIndex) {
			params.pageIndex = pageIndex;
			if (params.pageIndexChangedCallback != null) params.pageIndexChangedCallback.result(pageIndex);
		}

		// The grid is rebuilt from nothing on each call, so cells from the previous page never
		// remain.
		gridContainer.removeAllViews();
		// An empty list still counts as 1 page, so the pager bar stays hidden and only this text
		// shows.
		emptyTextView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
		final List<UserFavorite> page = getPage(shown, pageIndex);
		LinearLayout row = null;
		for (int i = 0; i < page.size(); i++) {
			// A new row starts every COLUMNS favorites. When i is 0 a row is always created, so
			// row is never null below.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				gridContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Width 0 with weight 1 splits the row equally among COLUMNS cells.
			row.addView(createCell(page.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Empty cells keep the last row's favorites as wide as the others.
		for (int i = page.size(); row != null && i % COLUMNS != 0; i++)
			row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));

		// With 6 favorites, the second row gets 2 cells and 2 empty fillers.
		pagerBar.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
		// The index counts from 0 but the text counts from 1. Index 0 of 3 pages passes 1 and 3.
		pageTextView.setText(context.getString(R.string.uib_user_favorites_page, pageIndex + 1, pageCount));
		// The buttons are disabled at the first and last page. showPage would clamp an
		// out-of-range index anyway.
		previousButton.setEnabled(pageIndex > 0);
		nextButton.setEnabled(pageIndex < pageCount - 1);
		// The listeners read params.pageIndex when tapped, not a copied local, so each tap moves
		// from the page shown now.
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(params, params.pageIndex - 1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(params, params.pageIndex + 1);
			}
		});
	}

	@NonNull
	private View createCell(@NonNull final UserFavorite favorite) {
		final UIBUserFavorite cell = new UIBUserFavorite(context);
		cell.setParams(new UIBUserFavorite.Params(context).setUserFavorite(favorite));
		cell.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_GUIDE_TILE) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				// Without an AppController the tap opens nothing, but the callback still
				// completes.
				final AppController controller = AppController.fromContext(context);
				if (controller != null) CampusLinksPage.openLink(controller.getMainView(), favorite.getObjAsCampusLink());
				callback.complete();
			}
		});
		return cell.getInflatedView();
	}

	/** The favorites shown: the list's first maxCount ones (all when maxCount is not above 0). */
	@NonNull
	static List<UserFavorite> getShownFavorites(@Nullable List<UserFavorite> favorites, int maxCount) {
		// A null list shows no favorites.
		if (favorites == null) return Collections.emptyList();
		final List<UserFavorite> shown = new ArrayList<>();
		for (UserFavorite f : favorites) {
			// Null entries are skipped and do not count toward maxCount.
			if (f == null) continue;
			// The cap is checked before adding. With maxCount 3 and a list of 10, exactly 3 are
			// kept.
			if (maxCount > 0 && shown.size() >= maxCount) break;
			shown.add(f);
		}
		return shown;
	}

	/** Number of pages for the count (at least one, which may be empty). */
	static int getPageCount(int count) {
		// The division rounds up. Counts 0 → 1 page, 8 → 1, 9 → 2, 16 → 2.
		return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	/** The index as a page that exists (e.g. the last one after favorites were removed). */
	static int clampPageIndex(int pageIndex, int pageCount) {
		// The result is never below 0 or past the last page. With 2 pages, 5 → 1 and -1 → 0.
		return Math.max(0, Math.min(pageIndex, pageCount - 1));
	}

	/** The favorites of the page. */
	@NonNull
	static List<UserFavorite> getPage(@NonNull List<UserFavorite> shown, int pageIndex) {
		// from is capped, so an index past the end gives an empty page instead of an
		// IndexOutOfBoundsException.
		final int from = Math.min(shown.size(), pageIndex * PAGE_SIZE);
		// subList is a view of shown, not a copy. With 10 favorites, page 1 is items 8 and 9.
		return shown.subList(from, Math.min(shown.size(), from + PAGE_SIZE));
	}

	public static final class Params extends AbstractUIBParams<UIBUserFavorites> {
		@Nullable List<UserFavorite> userFavorites;
		int maxFavoritesCount;
		/**
		 * Starts at 0, the first page, unless the page sets a stored index.
		 */
		int pageIndex;
		@Nullable ResultCallback2<Integer> pageIndexChangedCallback;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setUserFavorites(@Nullable List<UserFavorite> userFavorites) {
			this.userFavorites = userFavorites;
			return this;
		}

		/** At most this many favorites are shown; 0 or less: all. */
		public Params setMaxFavoritesCount(int maxFavoritesCount) {
			this.maxFavoritesCount = maxFavoritesCount;
			return this;
		}

		public Params setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
			return this;
		}

		/** Gets the new page index when the user (or a shorter list) changes the page. */
		public Params setPageIndexChangedCallback(@Nullable ResultCallback2<Integer> callback) {
			this.pageIndexChangedCallback = callback;
			return this;
		}
	}
}
