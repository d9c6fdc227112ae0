/*
 * Loads a single campus link by id and shows it. viewAdded triggers refreshUI, and refreshUIImpl
 * fetches the link; a failed fetch closes the page with its HTTP status code. A successful fetch
 * fills the title, text and open button on the UI thread, and only then is the button enabled.
 */
package com.jalladex.view.pages.resources;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.page.SubPage;

/**
 * One entry of the school's resources (a campus link by id, as search results and resource links
 * name it): its name and description, and a button that opens it the way a campus link opens.
 */
public class ResourcePage extends SubPage {

	private final int resourceId;
	/**
	 * Null until the fetch succeeds; it is set in the same UI-thread step that enables the open
	 * button.
	 */
	@Nullable private CampusLink resource;
	private TextView titleText;
	private TextView descriptionText;
	private Button openButton;

	public ResourcePage(@NonNull MainViewController mainView, int resourceId) {
		super(mainView);
		this.resourceId = resourceId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_resource;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.resource;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.RESOURCE_DETAILS;
	}

	@Override
	protected void initComponents(View view) {
		titleText = view.findViewById(R.id.subpage_resource_title_textview);
		descriptionText = view.findViewById(R.id.subpage_resource_description_textview);
		openButton = view.findViewById(R.id.subpage_resource_open_button);
		// Starts disabled, so a click normally reaches openLink only after the link has loaded.
		openButton.setEnabled(false);
		openButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				CampusLinksPage.openLink(mainView, resource);
				// The analytics event carries the resource id as its extra value.
				callback.completeWithExtra(resourceId);
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		controller.getWebserviceAPISubController().getCampusLink(resourceId, new GetRequestCallBack<CampusLink>() {
			@Override
			protected void requestResult(@Nullable final CampusLink link, int statusCode, String body) {
				// Called before the result is checked, so the refresh ends on both the failure
				// path and the success path.
				onDone.run();
				if (link == null) {
					closeSubPageWithHttpErrorCode(statusCode);
					return;
				}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resource = link;
						setTitleComponentText(link.name);
						titleText.setText(link.name);
						descriptionText.setText(link.description);
						openButton.setEnabled(true);
					}
				});
			}
		});
	}
}
