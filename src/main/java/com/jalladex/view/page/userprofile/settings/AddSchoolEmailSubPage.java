/*
 * Lets the user type a school email address and add it as a secondary email. The save button
 * appears only when the text is a valid email that ends with one of the official suffixes. Each
 * edit stores the text and posts a UI refresh to the main thread. The refresh toggles the save
 * button and redraws the suffix list, with a green background for rows the input ends with and
 * gray for the rest. Saving shows the wait view and sends the address. The reply refreshes the UI,
 * then closes the page on success or shows an error dialog for most failures.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.AbstractREViewHolder;

import java.util.List;

public class AddSchoolEmailSubPage extends SubPage {
	private EditText emailTextInput;
	private ItemListAdapter<String> emailListViewAdapter;
	private View saveButton;
	
	/**
	 * Suffixes as given; the list rows add a leading "@", while the save check tests the suffixes
	 * without it.
	 */
	private final List<String> officialEmailSuffixes;
	
	/**
	 * Copy of the field text read by the adapter's getItemView; it starts empty, so every row
	 * draws gray before any typing.
	 */
	private String currentTextInput = "";
	
	public AddSchoolEmailSubPage(MainViewController mainView, List<String> officialEmailSuffixes) {
		super(mainView);
		this.officialEmailSuffixes = officialEmailSuffixes;
	}
	
	/**
	 * Case-sensitive endsWith test against each suffix; returns false when the suffix list is
	 * empty.
	 */
	private boolean matchesOfficialSchoolEmails(@NonNull String textInput) {
		for (String officialSchoolEmail : officialEmailSuffixes) {
			if (textInput.endsWith(officialSchoolEmail)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ADD_SCHOOL_EMAIL;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.add_school_email;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_add_school_email;
	}

	@Override
	protected void initComponents(View rootView) {
		emailTextInput = (EditText) rootView.findViewById(R.id.subpage_add_school_email_text_input);
		ListView officialSchoolEmailListView = (ListView) rootView.findViewById(R.id.subpage_add_school_email_listview);
		officialSchoolEmailListView.setDividerHeight(0);
		saveButton = rootView.findViewById(R.id.subpage_add_school_email_save_button);
		
		emailTextInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Stored before refreshUIState so that the redrawn rows compare against the new
				// text.
				currentTextInput = emailTextInput.getText().toString();
				refreshUIState();
			}
		});
		
		emailListViewAdapter = new ItemListAdapter<String>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			protected boolean isItemEnabled(int position) {
				// Rows are display-only hints and cannot be clicked.
				return false;
			}
			
			@Override
			public @NonNull View getItemView(int position, View convertView, ViewGroup parent) {
				String officialSchoolEmail = getItem(position);
				
				boolean matchesCurrentInput = currentTextInput.endsWith(officialSchoolEmail);
				
				return SchoolEmailViewHolder.getViewHolderRootView(mainView, parent, convertView, officialSchoolEmail, matchesCurrentInput);
			}
		};
		for (String officialEmailSuffix : officialEmailSuffixes) {
			emailListViewAdapter.add("@" + officialEmailSuffix);
		}
		officialSchoolEmailListView.setAdapter(emailListViewAdapter);
		
		saveButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SAVE_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback listenerCallback) {
				saveButtonAction();
				
				listenerCallback.complete();
			}
		});
		
		// The first refresh hides the save button for the empty field and hides the wait view.
		refreshUIState();
	}
	
	private void refreshUIState() {
		// Posted with runOnUiThread because saveButtonAction's network reply also calls it.
		controller.getMainActivity().runOnUiThread(new Runnable() { @Override public void run() {
			refreshUIStateRun();
		}});
	}
	
	private void refreshUIStateRun() {
		String currentTextEntered = emailTextInput.getText().toString();
		
		saveButton.setVisibility((GeneralUtils.isEmpty(currentTextEntered) || !GeneralUtils.isEmail(currentTextEntered)
				|| !matchesOfficialSchoolEmails(currentTextEntered)) ? View.GONE : View.VISIBLE);
		
		emailListViewAdapter.notifyDataSetChanged();
		// Each refresh hides the wait view, which is how the wait view shown by saveButtonAction
		// is cleared after the reply.
		setWaitViewVisible(false);
	}
	
	private void saveButtonAction() {
		String emailAddress = emailTextInput.getText().toString();
		
		setWaitViewVisible(true);
		controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailAdd(emailAddress, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User updatedUser, int errorCode, String message) {
				// Replies that arrive after killed is set are ignored, so no views are touched.
				if (killed) {return;}
				
				refreshUIState();
				
				// A missing user with error code -1 or 409 gets no dialog; any other code shows
				// the error message and the page stays open.
				if (updatedUser == null && errorCode != -1 && errorCode != 409) {
					ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity())
						.setMessageRes(R.string.error_adding_email_address)
					);
				}else if (updatedUser != null) {
					closeSubPage();
				}
			}
		});
	}
	
	
	/**
	 * Row view holder for one suffix, obtained through getViewHolder with the list's convertView.
	 */
	static class SchoolEmailViewHolder extends AbstractREViewHolder<String> {
		final TextView displayTextView;
		
		SchoolEmailViewHolder(@NonNull MainViewController mainView, ViewGroup parent) {
			super(mainView, parent);
			displayTextView = (TextView) rootView.findViewById(R.id.component_school_email_list_element_display_textview);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_school_email_list_element_display;
		}

		@Override
		public void setViewHolderContent(String text) {
			this.displayTextView.setText(text);
		}
		
		void setMatching(boolean matches) {
			TextView textView = this.displayTextView;
			if (matches) {
				textView.setBackgroundResource(R.drawable.background_round_green);
			}else {
				textView.setBackgroundResource(R.drawable.background_round_gray);
			}
		}
		
		/**
		 * Returns null when getViewHolder gives no holder; otherwise it sets the green or gray
		 * background on the row before returning it.
		 */
		static View getViewHolderRootView(MainViewController mainView, ViewGroup parent, View convertView, String officialEmailSuffix, boolean matchesCurrentInput) {
			SchoolEmailViewHolder holder = getViewHolder(SchoolEmailViewHolder.class, mainView, parent, convertView, officialEmailSuffix);
			if (holder == null) {
				return null;
			}else {
				holder.setMatching(matchesCurrentInput);
				return holder.rootView;
			}
		}
	}
	
}
