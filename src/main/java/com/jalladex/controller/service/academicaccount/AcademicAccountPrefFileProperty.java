/*
 * Persists an AcademicAccount under one key of a shared-preferences file as JSON text, written
 * with toJSONString and parsed back through ResourceFactory.
 */
package com.jalladex.controller.service.academicaccount;

import android.content.Context;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.pref.PrefFileProperty;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.utils.Utils;

import org.json.JSONException;

class AcademicAccountPrefFileProperty extends PrefFileProperty<AcademicAccount>{

	AcademicAccountPrefFileProperty(Context context, String prefFileName, String preferenceKey, AcademicAccount defaultValue) {
		super(context, prefFileName, preferenceKey, defaultValue);
	}

	@Override
	protected AcademicAccount readValue(Context context, String prefFileName, String preferenceKey, AcademicAccount defaultValue) {
		String jsonString = AndroidUtils.getSharedPreferenceString(context, prefFileName, preferenceKey, null);
		// A missing or empty string and text that fails to parse both fall through to
		// defaultValue.
		if (!Utils.isStringNullOrEmpty(jsonString)) {
			try {
				return ResourceFactory.createResourceFromJSON(AcademicAccount.class, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	@Override
	protected void writeValue(Context context, String prefFileName, String preferenceKey, AcademicAccount value) {
		// Null is stored as an empty string, which readValue treats like a missing key and answers
		// with defaultValue.
		AndroidUtils.writeStringSharedPreference(context, prefFileName, preferenceKey, value != null ? value.toJSONString() : "");
	}
}
