package com.jalladex.view.userprofile.edit;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseItemAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.screens.listing.ItemListPage;
import com.jalladex.view.uicomponents.UIBListAdapter2;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicensesSubPage extends ItemListPage {

	public LicensesSubPage(MainViewController mainView) {
		super(mainView);
	}

	// ---------------------
	// Override
	// ---------------------

	@NonNull
	@Override
	protected BaseItemAdapter createAdapter() {
		return new UIBListAdapter2(controller.getActivity(), UIBListSectionTitle.Params.class, UIBDescription.Params.class);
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
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		// A null binder is set right after the superclass initializes, so rows get no item
		// binding.
		adapter.setItemBinder(null);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		try {
			populateLicenses();
		} catch (Throwable e) {
			e.printStackTrace();
			closeSubPageWithHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND);
		}
	}

	private void populateLicenses() throws JSONException {
		List<Pair<String, String>> licenses = loadLicenses(controller.getActivity());

		for (Pair<String, String> m : licenses) {
			adapter.addItem(new UIBListSectionTitle.Params(controller.getActivity()).setTitleText(m.getFirst()));
			adapter.addItem(new UIBDescription.Params(controller.getActivity()).setText(m.getSecond()));
			// Notified once per license, after both its title and body rows are added.
			adapter.notifyDataSetChanged();
		}
	}

	private static List<Pair<String, String>> loadLicenses(@NonNull Context context) throws JSONException {
		final List<Pair<String, String>> res = new ArrayList<>();
		// The raw resource must be a JSON array of objects, each with string keys "title" and
		// "body". A missing key throws JSONException.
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
