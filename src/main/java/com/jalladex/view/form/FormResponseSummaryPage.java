/*
 * Shows a read-only summary of one stored form response as a list. viewAdded triggers a refresh;
 * RefreshCallback receives the FormResponse, then asks for the form's blocks by response.form_id,
 * maps them by id and hands both to populateResponses. That method fills a header (completion date
 * and, for collection methods 1 and 2, a collected-through row), then one section per block
 * response, rendered by block_type in buildBlockParams. Either failing request replaces the list
 * with a single error row.
 */
package com.jalladex.view.form;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.core.view.style.TextStyle;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.listener.ItemEventListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.UIBListAdapter2;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBFormBlockMultiResponse;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormResponseSummaryPage extends SubPage {

    /**
     * Created in initComponents and later cleared and refilled on every refresh; it accepts only
     * the six row param types registered there.
     */
    private UIBListAdapter2 adapter;

    /**
     * Passed to y on each refresh and returned as the page-view extra id.
     */
    private final int formId;

    public FormResponseSummaryPage(@NonNull MainViewController controller, int formId) {
        super(controller);

        this.formId = formId;
    }

    @Override
    protected void refreshUIImpl(@NonNull Runnable onRefreshDone) {
        // The result arrives in RefreshCallback, which chains the blocks request before touching
        // the list.
        controller.getWebserviceAPISubController().y(formId, new RefreshCallback(this, onRefreshDone));
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        // Loads the data as soon as the view is attached; nothing else here starts the first
        // refresh.
        refreshUI();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_form_response_summary;
    }

    @Override
    protected int getTitleStringResId() {
        // The loading text stays as the title until populateResponses replaces it with the form's
        // name.
        return R.string.loading;
    }

    @Override
    protected void initComponents(View view) {
        RecyclerView listview = view.findViewById(R.id.subpage_form_response_summary_listview);

        // Every row added later must use one of these param classes.
        adapter = new UIBListAdapter2(controller.getMainActivity(), UIBBaseRowItem.Params.class, UIBFormBlockMultiResponse.Params.class, UIBImageRowItem.Params.class,
                UIBListEmptySection.Params.class, UIBListSectionTitle.Params.class, UIBHorizontalSeparator.Params.class);
        // Rows are display-only, so no item listener is set.
        adapter.setItemEventListener((ItemEventListener) null);
        listview.setAdapter(adapter);
    }

    /**
     * Replaces the list with one row telling that the response could not be loaded (the server's
     * message when it sent one), then ends the refresh.
     */
    private void setErrorDuringRefreshMessage(final int errorCode, @Nullable final String errorBody, @NonNull final Runnable onRefreshDone) {
        // Posted to the UI thread because it is called from request callbacks.
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearItems();
                adapter.addItem(new UIBBaseRowItem.Params(controller.getMainActivity())
                        .setTitle(errorCode == 404 ? R.string.error_message_content_no_longer_available : R.string.error_message_generic)
                        .setDescription(errorBody));
                onRefreshDone.run();
            }
        });
    }

    /**
     * Mutates the passed FormResponse by dropping its first block response, then rebuilds the
     * whole list; running it twice on the same object would drop a second entry.
     */
    @UiThread
    private void populateResponses(@NonNull Map<Integer, FormBlock> blocksById, @NonNull FormResponse response) {
        // The first block response is not displayed.
        if (!response.form_block_response_list.isEmpty()) {
            response.form_block_response_list.remove(0);
        }

        // The list is cleared first so a refresh replaces rows rather than appending them.
        adapter.clearItems();

        adapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
        adapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));

        adapter.addItem(new UIBBaseRowItem.Params(controller.getMainActivity())
                .setTitleTextSizeSP(14F)
                .setTitleTextStyle(TextStyle.BOLD)
                .setDescriptionTextSizeSP(14F)
                .setTitle(R.string.date)
                .setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(response.response_completed_epoch)))
        );
        adapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));

        Integer collectedThroughDescriptionRes = null;
        // Only methods 1 and 2 have a description; any other value omits the collected-through row
        // and its separator.
        if (response.collection_method == 1) {
            collectedThroughDescriptionRes = R.string.form_collected_through_app_text;
        } else if (response.collection_method == 2) {
            collectedThroughDescriptionRes = R.string.form_collected_through_web_text;
        }
        if (collectedThroughDescriptionRes != null) {
            adapter.addItem(new UIBBaseRowItem.Params(controller.getMainActivity())
                    .setTitleTextSizeSP(14F)
                    .setTitleTextStyle(TextStyle.BOLD)
                    .setDescriptionTextSizeSP(14F)
                    .setTitle(R.string.form_collected_through_hint_text)
                    .setDescription(collectedThroughDescriptionRes)
                    .setBackgroundColor(Color.WHITE)
            );
            adapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        }

        // An empty section and separator divide the header rows from the per-block sections.
        adapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
        adapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));

        for (FormBlockResponse blockResponse : response.form_block_response_list) {
            addBlockResponse(blocksById, blockResponse);
        }

        // The wait view is hidden only here, on success.
        setTitleComponentText(response.form_name);
        setWaitViewVisible(false);
    }

    /**
     * Adds a section title row for the block, then the answer row and a separator when
     * buildBlockParams gives one.
     */
    private void addBlockResponse(@NonNull Map<Integer, FormBlock> blocksById, @Nullable FormBlockResponse blockResponse) {
        if (blockResponse == null) {
            return;
        }
        // Non-terminal blocks of type 0 are not shown.
        FormBlock block = blocksById.get(blockResponse.form_block_id);
        // && binds tighter than ||, so a block is skipped when it is unknown, or when it is
        // non-terminal with type 0. A terminal block of type 0 still gets its title row, but
        // buildBlockParams has no case for 0, so no answer row follows.
        if (block == null || !block.is_terminal && block.block_type == 0) {
            return;
        }
        adapter.addItem(new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleText(block.body_json.plain_text).setBackgroundColor(Color.WHITE));
        // A null result means the block type has no answer row or the answer is empty, and the
        // separator is left out too.
        AbstractUIBParams params = buildBlockParams(block, blockResponse);
        if (params != null) {
            adapter.addItem(params);
            adapter.addItem(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        }
    }

    @Nullable
    private AbstractUIBParams buildBlockParams(@NonNull FormBlock block, @NonNull FormBlockResponse blockResponse) {
        // Types 1 and 2 read selected content ids, 3, 4 and 6 show response_data as text, 5 loads
        // response_data as an image, 7 parses it as Unix seconds, and any other type gives null.
        switch (block.block_type) {
            case 1:
            case 2: {
                String optionalTextAnswer = getAnswerText(block, blockResponse.response_form_block_content_ids);
                // No selection, or selections whose texts are blank, show the "none" row in light
                // gray rather than an empty answer.
                if (GeneralUtils.isBlank(optionalTextAnswer)) {
                    return new UIBBaseRowItem.Params(controller.getMainActivity())
                            .setTitleTextSizeSP(14F)
                            .setTitleMaxLines(Integer.MAX_VALUE)
                            .setTitleTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.light_gray))
                            .setTitle(R.string.none);
                }
                return new UIBFormBlockMultiResponse.Params(controller.getMainActivity()).setFormBlockResponseAnswerText(optionalTextAnswer);
            }
            case 3:
            case 4:
            case 6: {
                return new UIBBaseRowItem.Params(controller.getMainActivity())
                        .setTitleTextSizeSP(14F)
                        .setTitleMaxLines(Integer.MAX_VALUE)
                        .setTitle(blockResponse.response_data);
            }
            case 5: {
                // An empty image answer adds no row, not even a placeholder.
                if (GeneralUtils.isEmpty(blockResponse.response_data)) {
                    return null;
                }
                return new UIBImageRowItem.Params(controller.getMainActivity())
                        .setHasImageOutline(false)
                        .setImage(new ImageLoader.ImageSource(blockResponse.response_data))
                        .setTargetImageDimensionDip(100)
                        .setBackgroundColor(Color.WHITE);
            }
            case 7: {
                // A value that does not parse as a long adds no row.
                Long unixSeconds = GeneralUtils.parseLongOrNull(blockResponse.response_data);
                if (unixSeconds == null) {
                    return null;
                }
                GregorianCalendar responseMidnight = new GregorianCalendar();
                responseMidnight.clear();
                responseMidnight.setTimeZone(GeneralUtils.getUtcTimeZone());
                // The day is read in UTC: response_data 86400 is 1970-01-02 00:00 UTC, which gives
                // year 1970, month 0 and day 2.
                responseMidnight.setTimeInMillis(unixSeconds * 1000L);
                int year = responseMidnight.get(Calendar.YEAR);
                int month = responseMidnight.get(Calendar.MONTH);
                int day = responseMidnight.get(Calendar.DAY_OF_MONTH);

                // Rebuilt in the default time zone from the UTC year, month and day, so the header
                // shows the same calendar day on any device; formatting the raw instant at UTC-5
                // would show January 1 instead.
                GregorianCalendar anytimeDate = new GregorianCalendar();
                anytimeDate.clear();
                anytimeDate.set(Calendar.YEAR, year);
                anytimeDate.set(Calendar.MONTH, month);
                anytimeDate.set(Calendar.DAY_OF_MONTH, day);
                // Hour 12 puts the timestamp inside the day rather than on its midnight boundary.
                anytimeDate.set(Calendar.HOUR_OF_DAY, 12);
                String dateHeaderForUI = RETimeFormatter.calendarDayHeaderToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromCalendar(anytimeDate));

                return new UIBBaseRowItem.Params(controller.getMainActivity())
                        .setTitleTextSizeSP(14F)
                        .setTitleMaxLines(Integer.MAX_VALUE)
                        .setTitle(dateHeaderForUI);
            }
        }

        // Reached for any block_type not listed above, including 0.
        return null;
    }

    @Nullable
    private String getAnswerText(@NonNull FormBlock block, @Nullable List<Integer> responseFormBlockContentIds) {
        if (responseFormBlockContentIds == null) {
            return null;
        }

        List<String> optionTexts = new ArrayList<>();

        // Texts follow the block's content order, not the order of the ids: with contents 1 Red, 2
        // Blue, 3 Green and ids 3 and 1, the answer is "Red" then "Green" on separate lines.
        for (FormBlockContent content : block.form_block_content_list) {
            if (responseFormBlockContentIds.contains(content.id)) {
                optionTexts.add(content.text);
            }
        }

        return GeneralUtils.join(optionTexts, "\n");
    }

    /**
     * If two blocks share an id, the later one in the list replaces the earlier in the map.
     */
    static @NonNull Map<Integer, FormBlock> mapBlocksById(@NonNull List<FormBlock> blocks) {
        Map<Integer, FormBlock> map = new HashMap<>();
        for (FormBlock block : blocks) {
            map.put(block.id, block);
        }
        return map;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.FORM_RESPONSE_SUMMARY;
    }

    @Override
    protected @Nullable Integer getLogEventPageViewedExtraId() {
        // The id passed in (the response's) is logged as the page-view extra id.
        return formId;
    }

    /**
     * Static, so it holds the page and the refresh callback only through these explicit fields.
     */
    private static final class RefreshCallback extends GetRequestCallBack<FormResponse> {
        final FormResponseSummaryPage page;
        final Runnable onRefreshDone;

        RefreshCallback(@NonNull FormResponseSummaryPage page, @NonNull Runnable onRefreshDone) {
            super();
            this.page = page;
            this.onRefreshDone = onRefreshDone;
        }

        @Override
        protected void requestResult(@Nullable FormResponse response, int errorCode, @Nullable String errorBody) {
            // A failed response request ends here and the blocks are never requested.
            if (response == null) {
                page.setErrorDuringRefreshMessage(errorCode, errorBody, onRefreshDone);
                return;
            }

            GetRequestCallBack<ResourcesListResource<FormBlock>> blocksCallBack = new GetRequestCallBack<ResourcesListResource<FormBlock>>() {
                @Override
                protected void requestResult(@Nullable ResourcesListResource<FormBlock> formBlocks, int errorCode, @Nullable String errorBody) {
                    // onRefreshDone runs before the result is checked, so the refresh indicator
                    // ends whether or not the blocks arrived.
                    onRefreshDone.run();

                    if (formBlocks == null) {
                        page.setErrorDuringRefreshMessage(errorCode, errorBody, onRefreshDone);
                        return;
                    }

                    // The blocks are looked up by form_block_id in this map when each response row
                    // is built.
                    page.populateResponses(mapBlocksById(formBlocks.resourcesList), response);
                }
            };

            // Keyed by the response's form_id, not by the id that opened this page.
            page.controller.getWebserviceAPISubController().x(response.form_id, blocksCallBack);
        }
    }
}
