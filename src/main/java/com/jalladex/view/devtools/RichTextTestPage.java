/*
 * Developer page that renders rich text from JSON the user types in. The context button offers
 * delete and edit. Edit opens a multi-line text dialog prefilled with the last accepted JSON. Its
 * result is parsed into a ReadyRichText and handed to the view on the UI thread. The content field
 * holds that JSON so the next edit starts from it, and delete empties both the field and the view.
 */
package com.jalladex.view.devtools;

import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.richtext.RERichTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextTestPage extends SubPage {
	
	private RERichTextView richTextView;
	
	/**
	 * Holds the last JSON that parsed. It is empty before any edit and after a delete.
	 */
	private String content = "";
	
	public RichTextTestPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	/**
	 * Parsing happens before the assignment. Invalid JSON therefore throws JSONException and
	 * leaves both content and the view as they were.
	 */
	private void loadContent(@NonNull String jsonString) throws JSONException {
		final ReadyRichText richText = new ReadyRichText(new JSONObject(jsonString));
		this.content = jsonString;
		
		// Posts the view update to the UI thread rather than touching the view on the calling
		// thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				richTextView.setContent(richText);
			}
		});
	}
	
	private void showEditDialog() {
		ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(controller.getMainActivity());
		
		dialog.setTitleRes(R.string.edit);
		
		dialog.setInputText(content);
		dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		dialog.setInputCallback(new ResultCallback<String>() {
			@Override
			public void result(@Nullable String result) {
				// A null result means no text came back, so nothing is changed.
				if(result == null) return;

				try {
					loadContent(result); //throws
				}catch(Throwable ex) {
					ex.printStackTrace();

					ViewUtils.DialogBuilder errorDialog = new ViewUtils.DialogBuilder(controller.getMainActivity());
					errorDialog.setMessage("" + ex.getMessage());
					ViewUtils.showDialogAsync(errorDialog);
				}
			}
		});
		
		ViewUtils.showDialogAsync(dialog);
	}
	
	@Override
	protected void actionContextButton(@NonNull final ClickCallback contextButtonClickCallback) {
		ViewUtils.MultiChoiceBuilder multiChoice = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		
		ViewUtils.MultiChoiceItem deleteItem = multiChoice.addItem(AnalyticsEvent2.UNDEFINED);
		deleteItem.setText(R.string.delete);
		deleteItem.setAction(new Runnable() {
			@Override
			public void run() {
				content = "";
				richTextView.setContent(null);
			}
		});

		ViewUtils.MultiChoiceItem editItem = multiChoice.addItem(AnalyticsEvent2.UNDEFINED);
		editItem.setText(R.string.edit);
		editItem.setAction(new Runnable() {
			@Override
			public void run() {
				showEditDialog();
			}
		});

		ViewUtils.showMultiChoice(multiChoice);
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HOME_PAGE;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_dev_rich_text_test;
	}

	@Override
	protected String getTitleString() {
		return "Rich Text Renderer";
	}

	@Override
	protected void initComponents(View view) {
		richTextView = (RERichTextView) view.findViewById(R.id.subpage_dev_rich_text_test_rich_text_view);
	}
	
}
