/*
 * Builds the header shown above a campus POI's list and fills it with the POI's name, a paged
 * strip of video and image tabs, a description and merged tips. The constructor inflates the
 * layout and fills it from the POI it is given; CampusPOISubPage calls updateContentWithBuilding
 * again once the full POI arrives, so that method sets each part's visibility each time and clears
 * old tabs before adding new ones. Each part is hidden when its data is missing or blank.
 */
package com.jalladex.view.page.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusTourData;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;

class CampusPOIHeader {

	private final MainViewController mainView;
	private final AppController controller;
	private final View tourHeaderView;
	
	private final REViewPagerWrapper pager;
	private final TextView nameTextView;
	private final TextView descriptionTextView;
	private final View tipsTitleTextView;
	private final TextView tipsTextView;
	private final TextView floorsListTitleTextView;
	
	public CampusPOIHeader(MainViewController _mainView, ListView rootViewParent, CampusPOI areaCampusPOI) {
		mainView = _mainView;
		controller = mainView.getController();
		
		// Inflated against the list so it gets list layout params, but not attached; the caller
		// adds it as a list header.
		tourHeaderView = ViewUtils.getLayoutInflater(mainView.getController().getMainActivity()).inflate(R.layout.subpage_campus_poi_tour_header, rootViewParent, false);
		pager = tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_viewpager);
		pager.setTabsColors(BrandingStore.getBrandingColor(controller.getMainActivity()), Color.GRAY);
		nameTextView = tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_name_textview);
		descriptionTextView = tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_description_textview);
		tipsTitleTextView = tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_title_textview);
		tipsTextView = tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_textview);
		floorsListTitleTextView = tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_floors_list_title_textview);
		
		updateContentWithBuilding(areaCampusPOI);
	}
	
	public TextView getFloorsListTitleTextView() {
		return floorsListTitleTextView;
	}

	@NonNull
	public View getTourHeaderView() {
		return tourHeaderView;
	}

	public final void updateContentWithBuilding(CampusPOI campusPOI) {
		nameTextView.setText(campusPOI.name);
		
		CampusTourData campusTourData = campusPOI.tour_data;
		
		// Without tour data only the name remains visible.
		if (campusTourData == null) {
			pager.setVisibility(View.GONE);
			descriptionTextView.setVisibility(View.GONE);
			tipsTitleTextView.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.GONE);
			
		} else {
			
			// With no videos and no images the strip is hidden rather than shown empty.
			if (campusTourData.vid_count + campusTourData.img_count == 0) {
				pager.setVisibility(View.GONE);
				
			} else {
				
				pager.setVisibility(View.VISIBLE);
				// A refill with the full POI replaces the tabs of the first fill.
				pager.clearAllTabViews();
				for (final String url : campusTourData.vid_data) {
					// Play icon painted over each video thumbnail to mark it as a video.
					final Bitmap playButtonImage = BitmapFactory.decodeResource(controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
					WebImageView imageView = new WebImageView(pager.getContext()) {
						@Override
						public void draw(Canvas canvas) {
							super.draw(canvas);
							// Centers the icon: a 400-pixel-wide view and a 96-pixel icon give x =
							// (400 - 96) / 2 = 152.
							canvas.drawBitmap(playButtonImage, (this.getWidth() - playButtonImage.getWidth()) / 2.0f, (this.getHeight() - playButtonImage.getHeight()) / 2.0f, null);
						}
					};
					imageView.setWillNotDraw(false);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					pager.addTabView(imageView);
					// The thumbnail URL is derived from the video URL, while a tap opens the video
					// URL itself.
					imageView.setBitmapUrl(GeneralUtils.youtubeThumbnailUrl(url));
					imageView.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_TOUR_BUILDING_DETAILS_VIDEO) {
						@Override
						public void onClickImpl(View v, ClickCallback callback) {
							controller.openUri(url);
							callback.complete();
						}
					});
				}
				
				// Image tabs come after all video tabs; each pair holds the image URL first and
				// its caption second.
				for (final Pair<String, String> tuple : campusTourData.img_data) {
					WebImageView imageView = new WebImageView(pager.getContext());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					pager.addTabView(imageView);
					imageView.setBitmapUrl(tuple.getFirst());
					imageView.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_TOUR_BUILDING_DETAILS_IMAGE) {
						@Override
						public void onClickImpl(View v, ClickCallback callback) {
							String description = tuple.getSecond();
							// An empty caption is passed on as null rather than as an empty
							// string.
							if ("".equals(description)) {
								description = null;
							}
							mainView.showPage(new FullImageDisplaySubPage(mainView, tuple.getFirst(), description));
							callback.complete();
						}
					});
				}
			}
			
			if (GeneralUtils.isBlank(campusTourData.description)) {
				descriptionTextView.setVisibility(View.GONE);
			} else {
				descriptionTextView.setVisibility(View.VISIBLE);
				descriptionTextView.setText(campusTourData.description);
			}
			
			// Tips are joined with a blank line between them, e.g. tips A and B become A, two
			// newlines, then B.
			String mergedTips = null;
			if (!campusTourData.txt_data.isEmpty()) {
				StringBuilder tipsBuilder = new StringBuilder();
				tipsBuilder.append(campusTourData.txt_data.get(0));
				for (int i=1; i<campusTourData.txt_data.size(); i++) {
					String tip = campusTourData.txt_data.get(i);
					tipsBuilder.append("\n\n").append(tip);
				}
				mergedTips = tipsBuilder.toString();
				tipsTextView.setText(mergedTips);
			}
			// Stays null when there are no tips; the old tip text is then only hidden, not
			// cleared, and blank tips are hidden the same way.
			if (GeneralUtils.isBlank(mergedTips)) {
				tipsTitleTextView.setVisibility(View.GONE);
				tipsTextView.setVisibility(View.GONE);
			} else {
				tipsTitleTextView.setVisibility(View.VISIBLE);
				tipsTextView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
}
