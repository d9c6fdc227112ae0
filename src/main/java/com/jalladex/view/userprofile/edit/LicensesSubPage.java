/*
 * Lists the licenses bundled in a raw JSON resource, as a title row followed by a body row for
 * each entry. When the view is added, populateLicenses reads and parses the resource through
 * loadLicenses and hands the rows to the list adapter. Any failure on that path closes the page
 * with a not-found code instead.
 */
package com.jalladex.view.userprofile.edit;

import android.content.Context;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicensesSubPage extends AbstractSimpleListAndCloseSubPage<AbstractUIBParams> {

	public LicensesSubPage(MainViewController mainView) {
		super(mainView);
	}

	// ---------------------
	// Override
	// ---------------------

	@NonNull
	@Override
	protected UIBlocksAdapter createMainListViewAdapter() {
		// The adapter is given the two row types it can receive, matching the two Params classes
		// populateLicenses creates.
		return new UIBlocksAdapter(controller.getMainActivity(), UIBListSectionTitle.Params.class, UIBDescription.Params.class);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.LICENSES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.licenses;
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Catches Throwable, so a missing resource, malformed JSON or an entry without a key all
		// end in the same close.
		try {
			populateLicenses();
		} catch (Throwable e) {
			e.printStackTrace();
			// HTTP_NOT_FOUND is 404, passed on as the reason for closing.
			closeSubPageWithHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND);
		}
	}

	private void populateLicenses() throws JSONException {
		List<Pair<String, String>> licenses = loadLicenses(controller.getMainActivity());

		// Each license is a title row followed by its body row.
		final List<AbstractUIBParams> rows = new ArrayList<>();
		for (Pair<String, String> m : licenses) {
			rows.add(new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleText(m.getFirst()));
			rows.add(new UIBDescription.Params(controller.getMainActivity()).setText(m.getSecond()));
		}
		setListAdapterContent(rows);
	}

	/**
	 * Expects a JSON array of objects, each with string fields "title" and "body". getString
	 * throws JSONException when either is absent, which aborts the whole load. Entries keep the
	 * array's order, and an empty array gives an empty list.
	 */
	private static List<Pair<String, String>> loadLicenses(@NonNull Context context) throws JSONException {
		final List<Pair<String, String>> res = new ArrayList<>();
		final String rawTxt = ViewUtils.readRawText(context, R.raw.licenses_data);
		final JSONArray jArr = new JSONArray(rawTxt);
		for (int i = 0; i < jArr.length(); i++) {
			final JSONObject jObj = jArr.getJSONObject(i);
			final String title = jObj.getString("title");
			final String license = jObj.getString("body");
			res.add(new Pair<>(title, license));
		}
		return res;
	}
}
