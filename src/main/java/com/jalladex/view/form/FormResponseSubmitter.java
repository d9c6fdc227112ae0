/*
 * Drives a user's pass through one form, one page per form block. loadBlock chains three
 * webservice calls, starting from formKey, whose callbacks receive the Form, its FormBlock list
 * and a FormResponseId, and it caches all three in session so later pages are served at once by
 * deliverBlock. onNextPressed validates a page's answer and may ask for confirmation;
 * onBlockAnswered then either stacks the answer and pushes the next page or, at a terminal block,
 * submits every stacked answer in a progress task. The responses stack, currentBlock and
 * submitting are shared with goBack, which pops answers on the way back and finishes the form once
 * a terminal block is set.
 */
package com.jalladex.view.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.core.logging.Logger;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponseId;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockContainer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is passed to every FormResponsePage it creates in pushNextBlock, so its fields
 * carry the run's state from page to page.
 */
class FormResponseSubmitter {

    final MainViewController parentPage;
    final AppController controller;
    final String formKey;

    /**
     * Null until the request chain in loadBlock succeeds; from then on loadBlock and nextBlockId
     * reuse it instead of calling the webservice again.
     */
    @Nullable
    FormSession session;

    /**
     * Local responses submitted so far by the user to each of the Form Blocks.
     */
    private final List<FormBlockResponse> responses = new ArrayList<>();

    /**
     * Terminal block reached once the response has been submitted.
     */
    @Nullable
    private FormBlock currentBlock = null;

    /**
     * Tells whether it is an API call in progress, which will mark the Form Response as complete.
     */
    private boolean submitting = false;

    FormResponseSubmitter(@NonNull final MainViewController parentPage, final String formKey) {
        this.parentPage = parentPage;
        this.controller = parentPage.getController();
        this.formKey = formKey;
    }

    /**
     * Blocks on waitAndGetResult, so it is only called from submitResponses, which already runs
     * inside the progress task. It passes session.formId to y and reads the result as a
     * FormResponse.
     */
    @Nullable
    private FormBlock fetchTerminalBlock(@NonNull FormSession session) {
        final GetRequestCallBack<FormResponse> callback1 = new GetRequestCallBack<>();
        controller.getWebserviceAPISubController().y(session.formId, callback1);
        final SLMAPIWebServiceCaller.SLMAPIRequestResult result1 = callback1.waitAndGetResult();
        if (result1 == null) {
            return null;
        }
        final FormResponse response = (FormResponse) result1.resource;
        // A response with no block responses gives no terminal block, and the caller then shows an
        // error.
        if (response == null || response.form_block_response_list.isEmpty()) {
            return null;
        }
        // When terminal_form_block_id is null, findBlock falls back to the form's initial block.
        return findBlock(session, response.terminal_form_block_id);
    }

    @Nullable
    private FormBlock findBlock(@NonNull FormSession session, @Nullable Integer formBlockId) {
        // A null id means the first page: with init_form_block_id 12 and blocks with ids 12, 15
        // and 20, findBlock(session, null) returns block 12, findBlock(session, 20) returns block
        // 20, and an id such as 99 gives null.
        final int id = formBlockId == null ? session.form.init_form_block_id : formBlockId;
        for (final FormBlock block : session.blocks) {
            if (block.id == id) {
                return block;
            }
        }
        return null;
    }

    private void pushNextBlock(final int stackDepth, @NonNull final FormBlock block) {
        // Page creation is posted to the pages container rather than run on the calling thread,
        // which may be the progress task thread.
        parentPage.getPagesContainer().post(new Runnable() {
            @Override
            public void run() {
                final int blockId = block.id;
                // The new page sits one level deeper than the page that was answered, so depth
                // grows by one per answered block.
                final FormResponsePage page = new FormResponsePage(FormResponseSubmitter.this, stackDepth + 1, blockId);
                parentPage.showPageTracked(page, blockId);
            }
        });
    }

    /**
     * block is the block the answer leads to, not the block that was answered. Synchronized with
     * goBack and onNextPressed, so the responses stack and submitting change under one lock.
     */
    private synchronized void onBlockAnswered(@NonNull final FormResponsePage page, @NonNull final FormSession session, final int stackDepth,
                                              @NonNull final FormBlockResponse resp, @NonNull final FormBlock block) {
        // Checked again here because the confirmation dialog in onNextPressed calls this later; an
        // answer from a page that is no longer on top is dropped.
        if (parentPage.getPagesContainer().getTopPage() != page) {
            return;
        }
        // Each non-terminal step pushes exactly one response and one page, which keeps the stack
        // in step with the pages that goBack closes.
        if (!block.is_terminal) {
            responses.add(resp);
            logResponses("Added RAM Form Block Response Data", responses);
            pushNextBlock(stackDepth, block);
            return;
        }
        // Set before the task is posted so that a back press during submission is ignored by
        // goBack.
        submitting = true;
        // A copy is submitted so the stack itself stays unchanged; if submission fails, the user
        // can still go back and pop answers that match the open pages.
        final List<FormBlockResponse> allResponses = new ArrayList<>(responses);
        allResponses.add(resp);
        // Append an entry for the terminal block itself.
        allResponses.add(new FormBlockResponse(block.id));
        logResponses("Submitting RAM Form Block Response Data", allResponses);
        AppController.Builder task = new AppController.Builder();
        task.setTask(new Runnable() {
            @Override
            public void run() {
                submitResponses(page, session, stackDepth, allResponses, block);
                // Runs after submitResponses returns, on its success and on every error return
                // alike.
                submitting = false;
            }
        });
        controller.postProgressTask(task);
    }

    /**
     * Runs in the progress task and blocks on waitAndGetResult. Success is a non-null
     * PlainTextResource; otherwise the page, the already-completed check and the error dialog are
     * tried in that order.
     */
    private void submitResponses(@NonNull final FormResponsePage page, @NonNull final FormSession session, final int stackDepth,
                                 final List<FormBlockResponse> allResponses, @NonNull final FormBlock nextFormBlock) {
        final PostRequestCallBack<PlainTextResource> callback = new PostRequestCallBack<>();

        controller.getWebserviceAPISubController().a(session.formId, allResponses, callback);

        final SLMAPIWebServiceCaller.SLMAPIRequestResult result = callback.waitAndGetResult();
        // No result at all leaves no HTTP code to report, so a null code is passed to showError.
        if (result == null) {
            controller.showError((Integer) null);
            return;
        }

        final PlainTextResource data = (PlainTextResource) result.resource;
        final SLMAPIHTTPRequestResponse httpResponse = result.rawHttpResponse;
        final int httpErrorCode = httpResponse.responseCode;
        final String errorMessage = httpResponse.responseBody;
        // Setting currentBlock makes any later back or next press on these pages finish the form
        // instead of navigating.
        if (data != null) {
            currentBlock = nextFormBlock;
            pushNextBlock(stackDepth, nextFormBlock);
            return;
        }

        // Let the page handle the error first.
        if (page.handleError(new Pair<>(httpErrorCode, errorMessage))) {
            return;
        }

        // Only the already-completed error goes on to recover the stored terminal block; every
        // other code is shown as an error.
        if (!SLMAPIHTTPRequestResponse.isFormResponseAlreadyCompletedError(httpErrorCode, errorMessage)) {
            controller.showError(httpErrorCode);
            return;
        }

        // The terminal block is taken from the response stored on the server, which may differ
        // from nextFormBlock.
        final FormBlock fetched = fetchTerminalBlock(session);
        if (fetched == null) {
            controller.showError(httpErrorCode);
            return;
        }
        // The response was already submitted: show its terminal block once the dialog is closed.
        final Runnable dialogClicked = new Runnable() {
            @Override
            public void run() {
                currentBlock = fetched;
                pushNextBlock(stackDepth, fetched);
            }
        };
        final ViewUtils.DialogBuilder b = new ViewUtils.DialogBuilder(controller.getMainActivity());
        b.setMessageRes(R.string.error_message_form_response_already_submitted);
        // Both dismissing and confirming the dialog run the same runnable, so either way the user
        // reaches the stored terminal block.
        b.setCancelRunnable(dialogClicked);
        b.setYesRunnable(dialogClicked);
        ViewUtils.showDialogAsync(b);
    }

    /**
     * @param successCallback success callback
     * @param errorCallback error callback
     */
    final void deliverBlock(@NonNull FormSession session, @Nullable Integer formBlockId,
                            @NonNull final ResultCallback2<Pair<Form, FormBlock>> successCallback,
                            @NonNull final ResultCallback2<Pair<Integer, String>> errorCallback) {
        // Calls back synchronously on the caller's thread, either success or error.
        final FormBlock block = findBlock(session, formBlockId);
        if (block == null) {
            // A block id absent from the session is reported as HTTP 404 with no body.
            errorCallback.result(new Pair<>(HttpURLConnection.HTTP_NOT_FOUND, null));
            return;
        }
        successCallback.result(new Pair<>(session.form, block));
    }

    private static void logResponses(@NonNull final String title, @NonNull final List<FormBlockResponse> responses) {
        // With verboseLevel 0 the list is never serialized to JSON, so the cost is paid only when
        // logging is on.
        if (Logger.verboseLevel == 0) {
            return;
        }
        Logger.log(Logger.LogCategory.MISC, title);
        final String jsonListRepresentation = AbstractResource.resourceListToJSONArray(responses).toString();
        Logger.log(Logger.LogCategory.MISC, jsonListRepresentation);
    }

    /**
     * The block that follows this one in the form (blocks come ordered from the server); null when
     * it is the last one or the form is not loaded.
     */
    @Nullable Integer nextBlockId(int blockId) {
        // Reads session once into a local so an assignment from loadBlock's callback cannot change
        // it during the loop.
        final FormSession s = session;
        if (s == null) {
            return null;
        }
        // The loop stops before the last index so that i + 1 stays in range. With block ids 5, 8
        // and 9, nextBlockId(8) returns 9, while nextBlockId(9) and nextBlockId(4) return null.
        for (int i = 0; i < s.blocks.size() - 1; i++) {
            if (s.blocks.get(i).id == blockId) {
                return s.blocks.get(i + 1).id;
            }
        }
        return null;
    }

    /**
     * Non-null only after a successful submission or an already-completed recovery; it is never
     * reset to null.
     */
    @Nullable FormBlock getCurrentBlock() {
        return currentBlock;
    }

    /**
     * Back from a normal page removes that page's answer: after answering blocks A and B the stack
     * holds rA and rB, and going back from the third page removes rB and closes that page.
     */
    synchronized void goBack(@NonNull FormResponsePage page) {
        if (submitting) {
            return;
        }
        FormBlock block = getCurrentBlock();
        if (block != null) {
            page.finishForm(true, block.custom_action);
            return;
        }
        // Guarded because the first page has no stacked answer of its own.
        if (!responses.isEmpty()) {
            responses.remove(responses.size() - 1);
            logResponses("Removed RAM Form Block Response Data", responses);
        }
        page.closeSubPage();
    }

    /**
     * @param page        SubPage that triggered the action
     * @param stackDepth  Stack depth of the page
     * @param actionState State of the next button clicked action from this page
     */
    synchronized void onNextPressed(@NonNull FormResponsePage page, int stackDepth, @NonNull UIBFormBlockContainer.NextButtonActionResult actionState) {
        // stackDepth is forwarded unchanged to onBlockAnswered, which passes it to pushNextBlock
        // to place the next page one level deeper.
        if (parentPage.getPagesContainer().getTopPage() != page) {
            return;
        }
        if (session == null) {
            return;
        }
        FormBlock block = getCurrentBlock();
        // After the terminal block is set, Next finishes the form with that block's custom_action,
        // as goBack does.
        if (block != null) {
            page.finishForm(true, block.custom_action);
            return;
        }
        Integer formBlockId = actionState.formBlockId;
        FormBlockResponse userResponse = actionState.userResponse;
        // Missing formBlockId or userResponse marks a failed action; the page may handle the code
        // and body itself, and otherwise showError gets the code.
        if (formBlockId == null || userResponse == null) {
            if (!page.handleError(new Pair<>(actionState.httpErrorCode, actionState.responseBody))) {
                controller.showError(actionState.httpErrorCode);
            }
            return;
        }
        FormBlock nextFormBlock = findBlock(session, formBlockId);
        // An unknown next block id is ignored without any message.
        if (nextFormBlock == null) {
            return;
        }
        // Confirmation is asked only when the next block is terminal and the form requires it;
        // every other step is answered at once.
        if (!nextFormBlock.is_terminal || !session.form.is_confirmation_required) {
            onBlockAnswered(page, session, stackDepth, userResponse, nextFormBlock);
            return;
        }
        ViewUtils.MultiChoiceBuilder b = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
        b.setTitleRes(R.string.form_submission_confirmation_dialog_title);
        b.setMessageRes(R.string.form_submission_confirmation_dialog_message);
        b.setBackgroundColor(-1);
        // Preselects index 0, the submit item, since it is added first.
        b.setSelectedIndex(0);

        final ViewUtils.MultiChoiceItem okItem = b.addItem(AnalyticsEvent2.OK_YES_BUTTON);
        okItem.setText(R.string.submit_form_action);
        okItem.setAction(new Runnable() {
            @Override
            public void run() {
                // Runs after the dialog closes; onBlockAnswered's top-page check drops the tap if
                // the page changed meanwhile.
                onBlockAnswered(page, session, stackDepth, userResponse, nextFormBlock);
            }
        });
        ViewUtils.MultiChoiceItem cancelItem = b.addItem(AnalyticsEvent2.CANCEL_BUTTON);
        cancelItem.setText(R.string.cancel);
        cancelItem.setStyle(ViewUtils.ItemStyle.LIGHT_ROUNDED);
        // Cancel only closes the dialog; nothing has been stacked yet, so nothing needs undoing.
        cancelItem.setAction(new Runnable() {
            @Override
            public void run() {}
        });
        ViewUtils.showMultiChoice(b);
    }

    /**
     * Each failing step of the chain forwards its HTTP code and body to errorCallback and stops;
     * each next call starts only inside the previous call's success path.
     */
    void loadBlock(@Nullable final Integer formBlockId, @NonNull final ResultCallback2<Pair<Form, FormBlock>> successCallback,
                   @NonNull final ResultCallback2<Pair<Integer, String>> errorCallback) {
        FormSession s = session;
        if (s != null) {
            deliverBlock(s, formBlockId, successCallback, errorCallback);
            return;
        }
        controller.getWebserviceAPISubController().b(formKey, new GetRequestCallBack<Form>() {
            @Override
            protected void requestResult(@Nullable final Form form, final int httpErrorCode, final @Nullable String responseBody) {
                if (form == null) {
                    errorCallback.result(new Pair<>(httpErrorCode, responseBody));
                    return;
                }
                // Forms requiring a version above 3 are not supported.
                if (form.ver_required > 3) {
                    errorCallback.result(new Pair<>(HttpURLConnection.HTTP_FORBIDDEN, "form_version_too_recent"));
                    return;
                }
                // A limit of 0 or below means no limit. With user_response_limit 2, a count of 2
                // is rejected with 403 and a count of 1 is allowed.
                if (form.user_response_limit > 0 && form.user_response_count >= form.user_response_limit) {
                    errorCallback.result(new Pair<>(HttpURLConnection.HTTP_FORBIDDEN, "form_response_limit_exceeded"));
                    return;
                }
                controller.getWebserviceAPISubController().x(form.id, new GetRequestCallBack<ResourcesListResource<FormBlock>>() {
                    @Override
                    protected void requestResult(@Nullable final ResourcesListResource<FormBlock> resp, final int httpErrorCode, final @Nullable String responseBody) {
                        if (resp == null) {
                            errorCallback.result(new Pair<>(httpErrorCode, responseBody));
                            return;
                        }
                        // Creates the Form Response ID used for the rest of the session.
                        controller.getWebserviceAPISubController().b(form.id, new PostRequestCallBack<FormResponseId>() {
                            @Override
                            protected void requestResult(@Nullable FormResponseId formResponseId, int httpErrorCode, @Nullable String responseBody) {
                                if (formResponseId == null) {
                                    errorCallback.result(new Pair<>(httpErrorCode, responseBody));
                                    return;
                                }
                                // The session is stored only once all three calls succeed, so a
                                // failure leaves session null and the next loadBlock starts the
                                // chain again.
                                session = new FormSession(form, resp.resourcesList, formResponseId.id);
                                deliverBlock(session, formBlockId, successCallback, errorCallback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Immutable bundle of the loaded form, its blocks in server order, and the id passed to y and
     * a.
     */
    static final class FormSession {

        @NonNull
        private final Form form;
        @NonNull
        private final List<FormBlock> blocks;
        /**
         * Filled from the FormResponseId's id in loadBlock, not from form.id.
         */
        private final int formId;

        FormSession(@NonNull final Form form, @NonNull final List<FormBlock> blocks, final int formId) {
            this.form = form;
            this.blocks = blocks;
            this.formId = formId;
        }
    }
}
