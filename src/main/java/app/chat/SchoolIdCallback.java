/*
 * Receives the school id typed in promptSchoolId's dialog. It posts the follow-up work as a
 * progress task showing the loading message, using a SchoolIdTask that holds this callback and the
 * raw input.
 */
package app.chat;

import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.ResultCallback;

import app.ui.WhiteLabelConfig.WhiteLabelOverride;

class SchoolIdCallback implements ResultCallback<String> {
    final DevConsolePage devConsolePage;
    final WhiteLabelOverride override;

    SchoolIdCallback(DevConsolePage devConsolePage, WhiteLabelOverride whiteLabelOverride) {
        this.devConsolePage = devConsolePage;
        this.override = whiteLabelOverride;
    }

    /**
     * The input may be null or empty and is passed on unchanged.
     */
    @Override
    public void result(@Nullable final String val) {
        final AppController appController = devConsolePage.appController;
        final AppController.Builder builder = new AppController.Builder();
        builder.setMessageRes(R.string.loading);
        builder.setTask(new SchoolIdTask(this, val));
        appController.postProgressTask(builder);
    }
}
