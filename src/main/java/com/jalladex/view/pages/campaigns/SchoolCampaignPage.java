/*
 * Shows one school campaign: its name, its description, a block of link texts and a swipeable
 * pager of video thumbnails and images. The page is built either from an id, in which case
 * refreshUI fetches the campaign from the web service, or from a campaign already loaded, which is
 * shown directly. In both cases updateViewWithCampaign moves the rendering onto the UI thread.
 * There updateViewWithCampaignRun fills the views found in initComponents. Tapping a video opens
 * its URL, and tapping an image opens it full screen with its caption.
 */
package com.jalladex.view.pages.campaigns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;

public class SchoolCampaignPage extends SubPage {

	private TextView nameTextView;
	private TextView descriptionTextView;
	private REViewPagerWrapper pager;
	private TextView linksTitleTextView;
	private TextView linksTextView;
	
	/**
	 * Both constructors set campaignId. campaign is null only when the page is built from an id,
	 * and that null is what makes refreshUI fetch the campaign.
	 */
	private final int campaignId;
	private final SchoolCampaign campaign;

	public SchoolCampaignPage(MainViewController mainview, int campaignId) {
		super(mainview);
		
		this.campaignId = campaignId;
		this.campaign = null;
	}
	
	public SchoolCampaignPage(MainViewController mainview, SchoolCampaign campaign) {
		super(mainview);
		
		// campaign must not be null, because its id is read here.
		this.campaignId = campaign.id;
		this.campaign = campaign;
	}
	
	/**
	 * This can be reached from a web-service callback, so the view updates are posted to the UI
	 * thread.
	 */
	private void updateViewWithCampaign(final SchoolCampaign campaign) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateViewWithCampaignRun(campaign);
			}
		});
	}
	
	private void updateViewWithCampaignRun(SchoolCampaign campaign) {
		// A title is written only when none is set yet, so an existing title is kept.
		if (GeneralUtils.isEmpty(getTitleString())) {
			setTitleComponentText(campaign.name);
		}

		nameTextView.setText(campaign.name);
		descriptionTextView.setText(campaign.description);
		
		// Links are shown only when link_count is non-zero and link_data is not empty; otherwise
		// both link views are hidden. Only the first value of each pair is shown. Each link is
		// followed by a blank line, so links "a" and "b" give "a\n\nb\n\n".
		if (campaign.link_count != 0 && !campaign.link_data.isEmpty()) {
			linksTitleTextView.setVisibility(View.VISIBLE);
			linksTextView.setVisibility(View.VISIBLE);
			
			StringBuilder content = new StringBuilder();
			for (Pair<String, Integer> link_data: campaign.link_data) {
				content.append(link_data.getFirst());
				content.append("\n\n");
			}
			linksTextView.setText(content.toString());
		}else {
			linksTitleTextView.setVisibility(View.GONE);
			linksTextView.setVisibility(View.GONE);
		}

		// The tabs are cleared first so that a repeated refresh does not add the same videos and
		// images again.
		pager.clearAllTabViews();
		
		// Whether the pager is hidden depends on img_count and vid_count. The tabs themselves come
		// from vid_data and img_data.
		if (campaign.img_count + campaign.vid_count == 0) {
			pager.setVisibility(View.GONE);
		}else {
			for (final String vidUrl: campaign.vid_data) {
				// The play icon is decoded once for each video and captured by that view's draw
				// override.
				final Bitmap playBitmap = BitmapFactory.decodeResource(controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
				WebImageView videoView = new WebImageView(pager.getContext()) {
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						// play icon centered over the video thumbnail
						canvas.drawBitmap(playBitmap, (getWidth() - playBitmap.getWidth()) / 2.0f, (getHeight() - playBitmap.getHeight()) / 2.0f, null);
					}
				};
				// This makes the view call draw, so the play-icon overlay is painted.
				videoView.setWillNotDraw(false);
				videoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pager.addTabView(videoView);
				// The tab shows a YouTube thumbnail derived from the video URL. A tap opens the
				// video URL itself.
				videoView.setBitmapUrl(GeneralUtils.youtubeThumbnailUrl(vidUrl));
				videoView.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPAIGN_DETAILS_VIDEO_CLICK) {
					@Override public void onClickImpl(View v, ClickCallback listenerCallback) {
						controller.openUri(vidUrl);
						listenerCallback.complete();
					}
				});
			}
			
			// Each raw pair holds the image URL first and the caption second, and both are cast to
			// String.
			for (final Pair imgUrl: campaign.img_data) {
				WebImageView imageView = new WebImageView(pager.getContext());
				
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pager.addTabView(imageView);
				imageView.setBitmapUrl((String) imgUrl.getFirst());
				imageView.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPAIGN_DETAILS_IMAGE_CLICK) {
					@Override public void onClickImpl(View v, ClickCallback listenerCallback) {
						String captionTxt = (String) imgUrl.getSecond();
						// An empty caption is turned into null, so the full-image page gets no
						// caption.
						if ("".equals(captionTxt)) {
							captionTxt = null;
						}
						parent.openPage(new FullImageDisplaySubPage(mainView, (String) imgUrl.getFirst(), captionTxt));
						listenerCallback.complete();
					}
				});
			}
		}
	}

	@Override 
	@NonNull public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPAIGN_DETAILS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_campaign_info;
	}
	
	@Override
	public void initComponents(View rootView) {
		pager = (REViewPagerWrapper) rootView.findViewById(R.id.subpage_school_campaign_info_pager);
		
		nameTextView = (TextView) rootView.findViewById(R.id.subpage_school_campaign_info_name_textview);
		descriptionTextView = (TextView) rootView.findViewById(R.id.subpage_school_campaign_info_description_textview);
		linksTitleTextView = (TextView) rootView.findViewById(R.id.subpage_school_campaign_info_links_title_textview);
		linksTextView = (TextView) rootView.findViewById(R.id.subpage_school_campaign_info_links_textview);
		
		// refreshUI runs only after every view field is assigned, because the campaign update
		// writes into those views.
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// A failed fetch hides the wait view and leaves the page empty.
		setWaitViewVisible(true);
		if (campaign == null) {
			controller.getWebserviceAPISubController().getSchoolCampaign(campaignId, new GetRequestCallBack<SchoolCampaign>() {
				@Override protected void requestResult(SchoolCampaign resource) {
					if (resource == null) {
						setWaitViewVisible(false);
						return;
					}
					
					// The wait view is hidden right after the update is posted, so it may
					// disappear before the posted update has filled the views.
					updateViewWithCampaign(resource);
					setWaitViewVisible(false);
				}
			});
		}else {
			updateViewWithCampaign(campaign);
			setWaitViewVisible(false);
		}
	}
}
