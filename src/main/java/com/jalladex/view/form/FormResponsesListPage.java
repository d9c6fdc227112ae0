/*
 * Subclasses set the title, the tab label and two filters, status and owner. Every refresh fetches
 * the responses again with those filters and replaces the whole list. The empty-state text shows
 * only when the result is empty. Tapping a row opens the summary page for that response id and
 * logs its form id as the analytics extra.
 */
package com.jalladex.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

/**
 * The user's form responses, filtered by the subclass (status, owner), newest data from the
 * server on every refresh; a row opens the summary of its own response.
 */
public abstract class FormResponsesListPage extends SubPage {

	private ItemListAdapter<FormResponse> adapter;
	private TextView emptyText;

	protected FormResponsesListPage(@NonNull MainViewController controller) {
		super(controller);
	}

	protected abstract @StringRes int getTitleRes();

	protected abstract @StringRes int getAllTabTextRes();

	/**
	 * May return null; the value goes unchanged to getFormResponses.
	 */
	protected abstract @Nullable Integer getStatusFilter();

	/**
	 * May return null; it is passed through to getFormResponses just like the status filter.
	 */
	protected abstract @Nullable Integer getOwnerFilter();

	@Override
	protected int getTitleStringResId() {
		return getTitleRes();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_form_responses;
	}

	@Override
	protected void initComponents(View view) {
		((TextView) view.findViewById(R.id.subpage_form_responses_tab_textview)).setText(getAllTabTextRes());
		emptyText = view.findViewById(R.id.subpage_form_responses_empty_textview);
		final ListView list = view.findViewById(R.id.subpage_form_responses_listview);
		adapter = new ItemListAdapter<FormResponse>(controller.getMainActivity(), android.R.layout.simple_list_item_2) {
			@NonNull
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused; a new two-line row is inflated only when there is none
				// to reuse.
				final View row = convertView != null ? convertView
						: ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
				final FormResponse response = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(response.form_name);
				((TextView) row.findViewById(android.R.id.text2)).setText(RETimeFormatter.dateTimeToString(controller.getMainActivity(),
						RETimeFormatter.Timestamp.fromUnixSeconds(response.response_completed_epoch)));
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View v, int position, long id, ClickCallback callback) {
				final FormResponse response = adapter.getItem(position);
				openPage(new FormResponseSummaryPage(mainView, response.id));
				// The row selection event is logged with the response's form id as its extra.
				callback.completeWithExtra(response.form_id);
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Fetches the list again every time the view is added.
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		controller.getWebserviceAPISubController().getFormResponses(getStatusFilter(), getOwnerFilter(), new GetRequestCallBack<ResourcesListResource<FormResponse>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<FormResponse> result, int statusCode, String body) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onDone runs before the result is checked. A null result closes the page
						// with the HTTP status code.
						onDone.run();
						if (result == null) {
							closeSubPageWithHttpErrorCode(statusCode);
							return;
						}
						// Clearing before addAll replaces the list instead of appending, so
						// responses are not doubled across refreshes.
						adapter.clear();
						adapter.addAll(result.resourcesList);
						adapter.notifyDataSetChanged();
						// For example, a result of zero responses shows the empty text; one or
						// more hide it.
						emptyText.setVisibility(result.resourcesList.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
	}
}
