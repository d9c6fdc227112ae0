/*
 * Builds the campus guide tab, a list whose header is a swipeable banner and whose body is a
 * two-column sectioned grid of tiles taken from the school's app configuration. initComponents
 * wires the banner pager, the grid adapter and listeners for model, settings, session and size
 * changes; most of these end in refreshUI, and refreshUIRun rebuilds the banner tabs and grid
 * sections from the current model. Banner and tile heights come from the page's measured width and
 * are recomputed in posted runnables when the view is added or resized. Clicks on grid tiles and
 * on featured banner tiles both go through onTileClickAction.
 */
package com.jalladex.view.page.campusguide;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.pages.activities.QrScannerPage;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public final class CampusGuidePage extends TabPage {
	
	/**
	 * Logo page of the banner pager, kept here because refreshUIRun clears every tab and must
	 * re-add this page first each time.
	 */
	private View bannerFirstPage;
	private REViewPagerWrapper bannerViewPager;
	private ImageView brandingImageView;
	/**
	 * Created in initComponents; refreshUIRun replaces its sections and updateTileHeight changes
	 * its element height.
	 */
	private AbstractSectionnedGridArrayAdapter<CampusGuideTile> gridviewAdapter;
	/**
	 * Pixel padding used as each tile's left and right padding, as the bottom margin under section
	 * headers and in calculateTileHeight.
	 */
	private final int tilesPadding;
	
	public CampusGuidePage(MainViewController mainView) {
		super(mainView);
		
		// Read in the constructor because the field is final and the adapter overrides in
		// initComponents depend on it.
		tilesPadding = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_padding);
	}
	
	@Override @NonNull public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.CAMPUS_GUIDE; }
	@Override public int getLayoutID() { return R.layout.page_campus_guide2; }
	@Override protected int getSoftInputMode() { return android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
	
	@Override public void initComponents(View pageView) {
		ViewUtils.setShadowColor((TextView) pageView.findViewById(R.id.header_title_textview), Color.WHITE);

		View topBannerView = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.page_campus_guide_top_banner, null);
		
		bannerViewPager = (REViewPagerWrapper) topBannerView.findViewById(R.id.page_campus_guide_banner_view_pager);
		bannerViewPager.setTabsColors(Color.WHITE, Color.WHITE);
		// Taken before any refresh, since refreshUIRun calls clearAllTabViews and would otherwise
		// lose this page.
		bannerFirstPage = bannerViewPager.getInflatedPageView(0);
		brandingImageView = (ImageView) bannerFirstPage.findViewById(R.id.page_campus_guide_branding_imageview);
		
		// The manager registers its listeners on this page, so no reference to it is kept.
		new CampusGuidePageHeaderManager(mainView, this);
		
		REAListView listView = (REAListView) pageView.findViewById(R.id.page_campus_guide_listview);
		listView.addHeaderView(topBannerView);
		
		// spacing below the last row of tiles
		final int bottomPadding = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_tile_padding);
		// Spacer footer that ignores the measure specs and always reports 1 px wide by
		// bottomPadding tall.
		listView.addFooterView(new View(controller.getMainActivity()) {
			@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				setMeasuredDimension(1, bottomPadding);
			}
			
		});
		
		// The first height is computed before layout, so it may be based on a zero measured width;
		// updateTileHeight corrects it once the page is measured.
		gridviewAdapter =
				new AbstractSectionnedGridArrayAdapter<CampusGuideTile>(controller.getMainActivity(), calculateTileHeight()) { // we have to set a height for our view, otherwise it will expand to align the one next to the largest one
			
					@Override protected View createGridElementView() {
						return new TileOptionView(getContext());
					}
					
					// A section label of "" gets a 5 dp invisible spacer. Other labels get a
					// height equal to the first child's height plus the second child's height and
					// its tilesPadding bottom margin, e.g. 30 + 2 + 10 = 42 px.
					@Override public View getHeaderView(final View header, final ViewGroup parent, final String sectionLabel) {
						final ViewGroup vg = (ViewGroup) super.getHeaderView(header, parent, sectionLabel);
						
						View child1 = vg.getChildAt(0);
						
						View view2 = vg.getChildAt(1);
						LinearLayout.LayoutParams view2LayoutParam = (LinearLayout.LayoutParams) view2.getLayoutParams();
						view2LayoutParam.bottomMargin = tilesPadding;
						int vgVisibility = View.VISIBLE;
						
						ViewGroup.LayoutParams vgLayoutParam = vg.getLayoutParams();

						// An empty label comes from refreshUIRun for categories whose id is 0.
						if (GeneralUtils.isEmpty(sectionLabel)) {
							vgLayoutParam.height = (int) ViewUtils.dpToPx(getContext(), 5);
							vgVisibility = View.INVISIBLE;
							
						} else {
							// Assumes both children carry fixed pixel heights in their layout
							// params.
							vgLayoutParam.height = child1.getLayoutParams().height + view2LayoutParam.height + view2LayoutParam.bottomMargin;
						}
						
						vg.setVisibility(vgVisibility);
						vg.setLayoutParams(vgLayoutParam);
						
						return vg;
					}
					
					@NonNull @Override public View getItemView(int position, View convertView, ViewGroup parent) {
						final View retView = super.getItemView(position, convertView, parent);
						// Only horizontal padding is set here; vertical spacing comes from the
						// tilesPadding * 2 term in calculateTileHeight.
						retView.setPadding(tilesPadding, 0, tilesPadding, 0);
						return retView;
					}
					
					@Override protected boolean isItemEnabled(int position) { return false; } // so there is no highlighting when u click on the tiles

					@Override
					protected void updateViewWithItem(View view, final CampusGuideTile tile) {
						// A cell without a tile keeps whatever the view already shows.
						if (tile == null) { return; }
						final TileOptionView tileOptionView = (TileOptionView) view;
						
						tileOptionView.setTileViewBackgroundColor(getTileColor(tile));
						tileOptionView.setTileViewBackgroundImageBitmapURL(getTileImageURL(controller, tile));
						tileOptionView.setTileViewTitleText(tile.name);
						// The listener is replaced on every bind, so a recycled view always opens
						// the tile it currently shows.
						tileOptionView.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_GUIDE_TILE) {
							
							@Override
							public void onClickImpl(View v, ClickCallback oll) {
								onTileClickAction(mainView, tile, oll);
							}
							
						});
					}
				};
				
		// calculateTileHeight divides the width by 2, so it relies on this column count.
		gridviewAdapter.setColumnsNumber(2);
		listView.setAdapter(gridviewAdapter);
		
		addModelListener(new ModelListener() {
			
			@Override public void onSchoolInfoChanged() { refreshUI(); }
			@Override public void onModelChanged() { refreshUI(); }
			
		});
		
		addSettingsListener(new SandboxListener() {
			
			@Override public void onServiceUpdated() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						// Full screen applies only when the school forbids persona login and
						// nobody is signed in. The change runs on the UI thread because it touches
						// views.
						setFullScreen(controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && controller.getSessionManager().getCurrentUser() == null);
					}
				});
			}
			
		});
		
		addSessionManagerListener(new ConnectionListener2() {
			
			@Override public void onSessionChanged() {
				// The settings button is shown only to guests.
				setSettingsButtonVisible(controller.getSessionManager().getCurrentUser() == null);
			}
			
		});
		// Applies the current settings and session state now, because the listeners above react
		// only to later changes.
		setFullScreen(controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && controller.getSessionManager().getCurrentUser() == null);
		setSettingsButtonVisible(controller.getSessionManager().getCurrentUser() == null); // refresh ui

		// A new size changes the width that both height formulas use, so both are recomputed
		// before refreshing.
		new ViewSizeChangeListener(pageView) {
			@Override protected void viewSizeChanged(int r, int b) {
					updateBrandingImageHeight();
					updateTileHeight();
					refreshUI();
			}
		};
		refreshUI();
	}
	
	@Override // here only for click listener
	protected void actionQRButton(ClickCallback oll) {
		// The scanner opens only when checkVisitorAccess returns false, but the click callback is
		// completed either way.
		if (!controller.checkVisitorAccess()) {
			mainView.showPage(new QrScannerPage(mainView));
		}
		oll.complete();
	}

	@Override // here only for click listener
	protected void actionSearchButton(ClickCallback oll) {
		openPage(new SearchResultsPage(mainView));
		oll.complete();
	}
	
	@Override // here only for click listener
	protected void actionSecurityButton(ClickCallback oll) {
		// The security button only asks the controller to show its current page.
		controller.showCurrentPage();
		oll.complete();
	}

	@Override // here only for click listener
	protected void actionSettingsButton(ClickCallback oll) {
		openPage(new UserSettingsSubPage(mainView));
		oll.complete();
	}
	
	@Override protected void refreshUIRun() {
		super.refreshUIRun();

		School school = controller.getModel().getSchoolInfo().getSchool();
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		// Until both school and configuration are loaded, the wait view shows and the grid is
		// emptied.
		if (school == null || appConfiguration == null) {
			setWaitViewVisible(true);
			gridviewAdapter.setContent(new ArrayList<Pair<String, List<CampusGuideTile>>>());
			return;
		}
		
		bannerViewPager.setTabsColors(BrandingStore.getBrandingColor(controller.getMainActivity()), 0);
		
		// add our header tabs on top of the view. Some will be persisted, some will be added/removed (featured tiles)
		setTitleComponentBackgroundColor(BrandingStore.getTitleBarBackgroundColor(controller.getMainActivity()));
		setTitleComponentText(school.short_name);
		
		String logoUrl = school.logo_url;
		if (!GeneralUtils.isEmpty(logoUrl)) {
			// The logo URL is swapped for its cached form before loading; an empty URL leaves the
			// previous image in place.
			ImageLoader.setImageUrl(controller.getMainActivity(), brandingImageView, controller.getCachedTileImagesSubController().getCachedImageUrl(logoUrl));
		}
		
		List<Pair<String, List<CampusGuideTile>>> sections = new ArrayList<>();
		
		// The selected banner index is saved before the tabs are rebuilt and restored afterwards,
		// so a refresh keeps the user's place.
		int currentBannerViewPagerTab = bannerViewPager.getCurrentPageByIndex();
		bannerViewPager.clearAllTabViews();
		bannerViewPager.addTabView(bannerFirstPage); // first tab is always the logo
		List<CampusGuideTile> featuredTiles = new ArrayList<>();
		
		if (appConfiguration.personalized_guide != null) {
			setWaitViewVisible(false);
			for (CampusGuideCategory cat : appConfiguration.personalized_guide) {
				List<CampusGuideTile> guideTitles = new ArrayList<>();
				// Categories with id 0 get an empty label, which getHeaderView turns into an
				// invisible spacer.
				sections.add(new Pair<>(cat.id == 0 ? "" : cat.name, guideTitles)); // "" string matches default section header (ie: when there's no header)
				
				for (CampusGuideTile tile : cat.tiles) {
					// A rank of -1 hides the tile from the grid only; a hidden tile can still be
					// featured. Featured tiles that have a security service link are left out of
					// the banner.
					if (tile.rank != -1) { // if not hidden
						guideTitles.add(tile);
					}
					if (tile.featured_rank != -1) { // if featured and not campus security link
						if (AppConfiguration.getSecurityServiceLink(tile) == null) {
							featuredTiles.add(tile);
						}
					}
				}
			}
		}
		// With no personalized guide the wait view stays up, the grid gets no sections and the
		// banner shows only the logo.
		if (appConfiguration.personalized_guide == null) {
			setWaitViewVisible(true);
		}
		// With only the logo page left, the tab indicators are hidden.
		if (featuredTiles.isEmpty()) {
			bannerViewPager.setTabsVisible(false);
			
		} else {
			bannerViewPager.setTabsVisible(true);
			Collections.sort(featuredTiles, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);
			for (CampusGuideTile tile : featuredTiles) {
				bannerViewPager.addTabView(createFeaturedTileView(tile));
			}
		}
		bannerViewPager.setCurrentPageByIndex(currentBannerViewPagerTab);
		
		gridviewAdapter.setContent(sections);
	}
	
	private View createFeaturedTileView(final CampusGuideTile tile) {
		final View v = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_campus_guide_featured_tile, null);
		
		final WebImageView imageView = (WebImageView) v.findViewById(R.id.component_campus_guide_featured_tile_imageview);
		final TextView titleTextView = (TextView) v.findViewById(R.id.component_campus_guide_featured_tile_titleview);
		final TextView descriptionTextView = (TextView) v.findViewById(R.id.component_campus_guide_featured_tile_descriptionview);
		RERFBGDrawable.createSquareDarkBgNoBorder(v.findViewById(R.id.component_campus_guide_featured_tile_foreground_view));
		
		int color = getTileColor(tile);
		// Alpha 180 of 255 makes the text backgrounds about 70% opaque in the tile's color.
		int bgColor = Color.argb(180, Color.red(color), Color.green(color), Color.blue(color)); // semi-transparent tile color behind the texts
																														
		// Title and description are hidden when empty, so a featured tile may show only its image.
		if (GeneralUtils.isEmpty(tile.name)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(tile.name);
			titleTextView.setBackgroundColor(bgColor);
		}
		
		if (GeneralUtils.isEmpty(tile.description)) {
			descriptionTextView.setVisibility(View.GONE);
		} else {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(tile.description);
			descriptionTextView.setBackgroundColor(bgColor);
		}
		
		imageView.setBitmapUrl(getTileImageURL(controller, tile));
		
		v.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_GUIDE_FEATURED_TILE) {
			
			@Override
			public void onClickImpl(View v, ClickCallback oll) {
				onTileClickAction(mainView, tile, oll);
			}
			
		});
		
		return v;
	}
	
	private int getTileColor(final CampusGuideTile tile) {
		// An empty color uses the branding color; ViewUtils.parseColor is also given the branding
		// color as its fallback value.
		return GeneralUtils.isEmpty(tile.color) ? BrandingStore.getBrandingColor(controller.getMainActivity())
				: ViewUtils.parseColor(tile.color, BrandingStore.getBrandingColor(controller.getMainActivity()));
	}
	
	/**
	 * Resolves the image source: null for no image, a resource key as it is, otherwise the cached
	 * form of the remote URL.
	 */
	@Nullable private static String getTileImageURL(AppController controller, final CampusGuideTile tile) {
		if (GeneralUtils.isEmpty(tile.img_url)) { return null; }
		if (ImageLoader.isResourceKey(tile.img_url)) { return tile.img_url; }
		return controller.getCachedTileImagesSubController().getCachedImageUrl(tile.img_url);
	}
	
	/**
	 * Shared by grid and banner tiles. It opens the tile's single campus link if it has one, and
	 * always completes the callback with the tile id.
	 */
	public static void onTileClickAction(@NonNull MainViewController mainView, @NonNull CampusGuideTile tile, ClickCallback oll) {
		CampusLink l = tile.getSingleCampusLinkFromExtraInfo();
		if (l != null) {
			CampusLinksPage.openLink(mainView, l);
		}
		
		oll.completeWithExtra(tile.id);
	}
	
	private void updateBrandingImageHeight() {
		// For example, a 1080 px wide page gives a pager height of 1080 / 1.8 = 600 px.
		getView().post(new Runnable() { // the code needs to be run on a view thread to force a possibly updated measured width
			
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParam = bannerViewPager.getLayoutParams();
				if (layoutParam != null) {
					// the pager's view is the branding's image. The pager is full width and set to have 1.8 aspect ratio
					layoutParam.height = (int) (getView().getMeasuredWidth() / 1.8f);
					bannerViewPager.setLayoutParams(layoutParam);
				}
			}
		});
	}
	
	// tile height = half of the remaining width (after horizontal paddings) divided by the image's 1.8 width/height ratio,
	// plus the textbox height and the vertical paddings
	private int calculateTileHeight() {
		// Example with width 1080, padding 10 and textbox 60: (1080 − 60) / 2 = 510, 510 / 1.8 ≈
		// 283.3, plus 60 + 20 gives 363 px. The padding is counted six times across the row.
		int height = (int) (((getView().getMeasuredWidth() - (tilesPadding * 3 * 2)) / 2f) / 1.8f +
							(controller.getMainActivity().getResources().getDimension(R.dimen.campus_guide_tile_textbox_height)) + tilesPadding * 2);
		// Clamped to at least 1 px, because an unmeasured or very narrow page can make the formula
		// zero or negative.
		return height < 1 ? 1 : height;
	}
	
	private void updateTileHeight() {
		getView().post(new Runnable() { // the code needs to be run on a view thread to force a possibly updated measured width
			@Override
			public void run() {
				gridviewAdapter.setGridElementHeight(calculateTileHeight());
			}
		});
	}
	
	/**
	 * Recomputed here because a measured width may only exist once the page is attached.
	 */
	@Override public void viewAdded() {
		super.viewAdded();
		
		updateBrandingImageHeight();
		updateTileHeight();
	}
	
}
