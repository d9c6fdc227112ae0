/*
 * Lets the generic Preference hold an AcademicAccount by storing it as a JSON string in a named
 * preference. writeValue serialises it with toJSONString, and readValue parses it back with
 * ResourceFactory.
 */
package com.jalladex.controller.service.integration;

import android.content.Context;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;
import app.prefs.Preference;

import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.utils.GeneralUtils;

import org.json.JSONException;

class AcademicAccountSetting extends Preference<AcademicAccount> {

    AcademicAccountSetting(Context context, String prefsName, String key, AcademicAccount defaultValue) {
        super(context, prefsName, key, defaultValue);
    }

    @Override
    protected AcademicAccount readValue(@NonNull Context context, @NonNull String prefsName, @NonNull String key, AcademicAccount defaultValue) {
        String json = ViewUtils.getPrefString(context, prefsName, key, (String) null);

        if (!GeneralUtils.isEmpty(json)) {
            try {
                return ResourceFactory.createResourceFromJSON(AcademicAccount.class, json);
            }
            catch (JSONException e) {
                // A stored string that fails to parse yields defaultValue instead of an error.
                e.printStackTrace();
                return defaultValue;
            }
        }

        return defaultValue;
    }

    @Override
    protected void writeValue(@NonNull Context context, @NonNull String prefsName, @NonNull String key, AcademicAccount value) {
        // null is written as an empty string, which readValue maps back to defaultValue, so
        // clearing the value round-trips.
        ViewUtils.putPrefString(context, prefsName, key, value != null ? value.toJSONString() : "");
    }
}
