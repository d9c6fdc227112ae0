/*
 * Each block of a form run gets its own page. All pages of one run share a single
 * FormResponseSubmitter, which loads blocks, receives answers and handles going back. A page loads
 * its block on every refreshUI through submitter.loadBlock, then builds the answer controls in
 * showBlock. onNext gathers the checked options or the typed text and passes them, with the page's
 * stack depth and the next block id, to submitter.onNextPressed. finishForm closes every page that
 * shares the same submitter, matched by identity.
 */
package com.jalladex.view.form;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of a form being filled in: its text and the answer controls for its type (one choice,
 * several choices or a typed answer). Next hands the answer to the {@link FormResponseSubmitter},
 * which opens the following block or sends the whole response at the terminal block.
 */
public class FormResponsePage extends SubPage {

	/**
	 * Shared by every page of one form run; finishForm compares it by identity to find the pages
	 * that belong together.
	 */
	@NonNull private final FormResponseSubmitter submitter;
	/**
	 * Both public constructors start at depth 0. The value is handed back to the submitter with
	 * each answer.
	 */
	private final int stackDepth;
	/**
	 * Null from both public constructors. It goes unchanged to submitter.loadBlock when the page
	 * loads.
	 */
	@Nullable private final Integer blockId;

	/**
	 * Stays null until the first successful load; onNext ignores presses until then.
	 */
	@Nullable private FormBlock block;
	private LinearLayout answersContainer;
	private TextView bodyText;
	private Button nextButton;
	/**
	 * Non-null only while the shown block asks for a typed answer.
	 */
	@Nullable private EditText textAnswer;
	/**
	 * The radio buttons or checkboxes of the current block. Each one's tag holds its content id,
	 * which onNext reads back as an Integer.
	 */
	private final List<CompoundButton> choiceButtons = new ArrayList<>();

	/** Starts the form named by its key (link parameter), on its first block. */
	public FormResponsePage(@NonNull MainViewController mainView, @NonNull String formKey) {
		// Every page of the run gets this one new submitter; stack depth 0 and a null block id
		// select the first block.
		this(new FormResponseSubmitter(mainView, formKey), 0, null);
	}

	/** Starts the form with this id (push notification), on its first block. */
	public FormResponsePage(@NonNull MainViewController mainView, int formId) {
		// The id is turned into its string form, so both entry points go through the key
		// constructor. For example, form 17 becomes key "17".
		this(mainView, String.valueOf(formId));
	}

	FormResponsePage(@NonNull FormResponseSubmitter submitter, int stackDepth, @Nullable Integer blockId) {
		// The parent page comes from the submitter, so every block page of the run hangs under the
		// same page.
		super(submitter.parentPage);
		this.submitter = submitter;
		this.stackDepth = stackDepth;
		this.blockId = blockId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_form_response;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.form;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.FORM_RESPONSE;
	}

	@Override
	protected void initComponents(View view) {
		bodyText = view.findViewById(R.id.subpage_form_response_body_textview);
		answersContainer = view.findViewById(R.id.subpage_form_response_answers_container);
		nextButton = view.findViewById(R.id.subpage_form_response_next_button);
		// Stays disabled until showBlock has built the controls and enabled it.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.OK_YES_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				onNext();
				callback.complete();
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Loads or reloads the block every time the view is added.
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		// Only the success path below hides the wait view again.
		setWaitViewVisible(true);
		submitter.loadBlock(blockId, new ResultCallback2<Pair<Form, FormBlock>>() {
			@Override
			public void result(@NonNull final Pair<Form, FormBlock> formAndBlock) {
				// showBlock changes views, so the loaded block is shown inside runOnUiThread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBlock(formAndBlock.getSecond());
						setWaitViewVisible(false);
						onDone.run();
					}
				});
			}
		}, new ResultCallback2<Pair<Integer, String>>() {
			@Override
			public void result(@NonNull Pair<Integer, String> error) {
				// onDone runs first. The two known errors then show a dialog and close the page;
				// any other error closes the page with its HTTP code.
				onDone.run();
				if (!handleError(error)) {
					closeSubPageWithHttpErrorCode(error.getFirst());
				}
			}
		});
	}

	private void showBlock(@NonNull FormBlock formBlock) {
		block = formBlock;
		// A block without a body shows empty text.
		bodyText.setText(formBlock.body_json == null ? "" : formBlock.body_json.plain_text);
		// Clears the previous block's controls and state so a reload does not stack duplicate
		// answers.
		answersContainer.removeAllViews();
		choiceButtons.clear();
		textAnswer = null;

		// Type 1 builds radio buttons and type 2 builds checkboxes. Any other non-zero type on a
		// non-terminal block gets a text field. Type 0 and terminal blocks get no controls, so
		// their answer is empty and never counts as missing.
		if (formBlock.block_type == 1) {
			// One choice: radio buttons in a group, so picking one clears the others.
			final RadioGroup group = new RadioGroup(controller.getMainActivity());
			for (FormBlockContent content : formBlock.form_block_content_list) {
				final RadioButton button = new RadioButton(controller.getMainActivity());
				button.setText(content.text);
				button.setTag(content.id);
				group.addView(button);
				choiceButtons.add(button);
			}
			answersContainer.addView(group);
		} else if (formBlock.block_type == 2) {
			for (FormBlockContent content : formBlock.form_block_content_list) {
				final CheckBox box = new CheckBox(controller.getMainActivity());
				box.setText(content.text);
				box.setTag(content.id);
				answersContainer.addView(box);
				choiceButtons.add(box);
			}
		} else if (formBlock.block_type != 0 && !formBlock.is_terminal) {
			textAnswer = new EditText(controller.getMainActivity());
			answersContainer.addView(textAnswer);
		}

		// The last block's button says Done instead of Next.
		nextButton.setText(formBlock.is_terminal ? R.string.done : R.string.next);
		nextButton.setEnabled(true);
	}

	private void onNext() {
		final FormBlock current = block;
		if (current == null) {
			return;
		}
		// The answer is keyed by the current block's id and filled with either the checked content
		// ids or the typed text.
		final FormBlockResponse answer = new FormBlockResponse(current.id);
		for (CompoundButton button : choiceButtons) {
			if (button.isChecked()) {
				answer.response_form_block_content_ids.add((Integer) button.getTag());
			}
		}
		if (textAnswer != null) {
			answer.response_data = textAnswer.getText().toString();
		}
		// A choice block needs at least one option, a typed answer some text.
		final boolean unanswered = (!choiceButtons.isEmpty() && answer.response_form_block_content_ids.isEmpty())
				|| (textAnswer != null && GeneralUtils.isBlank(answer.response_data));
		// For example, a checkbox block with nothing ticked, or a text block holding only spaces,
		// shows a toast and stays on the page.
		if (unanswered) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.form_answer_required);
			return;
		}
		// The next block id comes from the submitter, worked out from the current block id; the
		// last two arguments are always null.
		submitter.onNextPressed(this, stackDepth, new UIBFormBlockContainer.NextButtonActionResult(
				submitter.nextBlockId(current.id), answer, null, null));
	}

	/**
	 * Explains the errors that have a meaning for the user (form needing a newer app, response
	 * limit reached) and closes the page; any other error is left to the caller.
	 */
	boolean handleError(@NonNull Pair<Integer, String> error) {
		// Errors are recognised only by the exact string in the pair's second element; the numeric
		// code is not checked.
		final int messageRes;
		if ("form_version_too_recent".equals(error.getSecond())) {
			messageRes = R.string.error_message_form_version_too_recent;
		} else if ("form_response_limit_exceeded".equals(error.getSecond())) {
			messageRes = R.string.error_message_form_response_limit_exceeded;
		} else {
			return false;
		}
		final ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(controller.getMainActivity());
		dialog.setMessageRes(messageRes);
		ViewUtils.showDialogAsync(dialog);
		// Besides showing the message, this closes the page, so the caller must not close it again
		// when true comes back.
		closeSubPageAsAutomaticAction();
		return true;
	}

	/**
	 * Closes every page of this form, then runs the terminal block's action: a link to open.
	 */
	void finishForm(boolean completed, @Nullable final String customAction) {
		// Walks a copy of the page list, so closing pages during the loop does not change the list
		// being walked.
		for (BasePage page : new ArrayList<>(mainView.getPagesContainer().getPagesList())) {
			// Identity of the submitter confines this to the current run; another run of the same
			// form has its own submitter and stays open.
			if (page instanceof FormResponsePage && ((FormResponsePage) page).submitter == submitter) {
				page.closeSubPage();
			}
		}
		// The link opens only when the form was completed and the action has non-blank text;
		// otherwise the pages just close.
		if (completed && !GeneralUtils.isBlank(customAction)) {
			controller.openLinkNoCallback(customAction);
		}
	}

	@Override
	public boolean interceptBackButtonAction() {
		// The hardware back button goes to the submitter like the toolbar one. Returning true
		// tells the caller the press was handled here.
		submitter.goBack(this);
		return true;
	}

	@Override
	protected void actionBackButton(ClickCallback callback) {
		// The same submitter path as the hardware back button, then the click callback is
		// completed.
		submitter.goBack(this);
		callback.complete();
	}
}
