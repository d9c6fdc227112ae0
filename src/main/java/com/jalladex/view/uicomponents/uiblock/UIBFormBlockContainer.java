package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;

/**
 * One block (step) of a form: its text. When the user presses Next, the form page reports the
 * outcome as a {@link NextButtonActionResult}.
 */
public class UIBFormBlockContainer extends AbstractUIB<UIBFormBlockContainer.Params> {

    private TextView bodyTextView;

    public UIBFormBlockContainer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_form_block_container;
    }

    @Override
    protected void initView(@NonNull View view) {
        bodyTextView = view.findViewById(R.id.component_ui_block_form_block_container_body);
    }

    @Override
    public void setParams(@NonNull Params params) {
        super.setParams(params);
        final FormBlock block = params.formBlock;
        setTextViewText(bodyTextView, null, block == null || block.body_json == null ? null : block.body_json.plain_text);
    }

    /**
     * Outcome of Next on a form block: the id of the block to show next and the user's answer,
     * or, when sending the answer failed, the HTTP error code and response body.
     */
    public static final class NextButtonActionResult {
        @Nullable public final Integer formBlockId;
        @Nullable public final FormBlockResponse userResponse;
        @Nullable public final Integer httpErrorCode;
        @Nullable public final String responseBody;

        public NextButtonActionResult(@Nullable Integer formBlockId, @Nullable FormBlockResponse userResponse,
                                      @Nullable Integer httpErrorCode, @Nullable String responseBody) {
            this.formBlockId = formBlockId;
            this.userResponse = userResponse;
            this.httpErrorCode = httpErrorCode;
            this.responseBody = responseBody;
        }
    }

    public static final class Params extends AbstractUIBParams<UIBFormBlockContainer> {
        @Nullable FormBlock formBlock;

        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setFormBlock(@Nullable FormBlock formBlock) {
            this.formBlock = formBlock;
            return this;
        }
    }
}
