/*
 * Shows a sub page listing the categories a user may post in, each as an image row, and opens a
 * CategoryDetailPage for the chosen one. Rows are rebuilt from the school's social post categories
 * on first view and again whenever the model reports that post categories changed. The
 * CategoryPrompt table maps known category ids to an optional title resource and a hint resource.
 * Categories with a title show it with an in-channel description, and the rest show only their
 * name below a single separator. Publishing from the detail page also closes this page.
 */
package com.jalladex.view.newpost.category;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.social.SocialPageBase;
import com.jalladex.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import app.core.model.listener.ModelListener;
import app.imaging.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostCategoryPage extends AbstractSimpleListAndCloseSubPage<AbstractUIBParams> {

    public PostCategoryPage(@NonNull MainViewController mainViewController) {
        super(mainViewController);
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.new_post;
    }

    @Override
    protected void initComponents(View mainView) {
        super.initComponents(mainView);

        // Registered before the first load so later category changes rebuild the rows; the initial
        // content comes from the direct call below.
        addModelListener(new ModelListener() {

            @Override
            public void onPostCategoriesChanged() {
                loadCategories();
            }
        });

        loadCategories();
    }

    @Override
    @NonNull
    protected UIBlocksAdapter createMainListViewAdapter() {
        // Declares the two row parameter types this list may hold, separators and image rows,
        // matching what loadCategories produces.
        return new UIBlocksAdapter(controller.getMainActivity(),
                UIBHorizontalSeparator.Params.class,
                UIBImageRowItem.Params.class);
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.WRITE_POST_CATEGORY_SELECTION;
    }

    private void loadCategories() {
        List<SocialPostCategory> allCategories = controller.getModel().getSchoolInfo().getSocialPostCategories();

        // clean before processing
        List<SocialPostCategory> categories = new ArrayList<>();
        for (SocialPostCategory category : allCategories) {
            // Categories not marked postable are dropped, so they never appear as choices.
            if (category.is_postable) {
                categories.add(category);
            }
        }

        // For example, postable ids 1, 4, 5, 6 give titles for 1 and 4 only, so null is inserted
        // at index 2 and the order becomes 1, 4, separator, 5, 6. If every category has a title no
        // separator is added, and if the first lacks one the separator goes at the top.
        for (int i = 0; i < categories.size(); i++) {
            SocialPostCategory category = categories.get(i);

            if (getTitleResId(category) == null) { // inject a separator before the first category without its own title
                // Stopping here keeps a single separator; without the break, the shifted category
                // at the next index would match again and trigger endless inserts.
                categories.add(i, null);
                break;
            }
        }

        java.util.ArrayList<AbstractUIBParams> homeEntriesParams = new java.util.ArrayList<>();

        for (SocialPostCategory category : categories) {
            AbstractUIBParams params;
            // A null entry is the placeholder inserted above and becomes a separator row.
            if (category == null) {
                params = new UIBHorizontalSeparator.Params(controller.getMainActivity());

            } else {
                ImageLoader.ImageSource categoryImage = SocialPageBase.getCategoryImage(category);
                // Pair is used here only as a pair holder: first is the title, second is the
                // description, which may be null.
                Pair<String, String> titleAndDescription = getTitleAndDescription(category);

                params = new UIBImageRowItem.Params(controller.getMainActivity())
                        .setImage(categoryImage)
                        .setHasImageOutline(false)
                        .setTitle(titleAndDescription.getFirst())
                        .setDescription(titleAndDescription.getSecond())
                        .setTitleMaxLines(Integer.MAX_VALUE)
                        .setDescriptionMaxLines(Integer.MAX_VALUE)
                        .setAssociatedObject(category);
            }
            homeEntriesParams.add(params);
        }
        setListAdapterContent(homeEntriesParams);
    }

    @Override
    protected void handleListItemClicked(@Nullable AbstractUIBParams homeEntriesParams) {
        final SocialPostCategory existingCategory = (SocialPostCategory) AbstractUIBParams.getAssociatedObject(homeEntriesParams);
        // Separator rows have no associated category, so clicks on them do nothing.
        if (existingCategory == null) {
            return;
        }

        // The anonymous subclass hooks publishing, so posting from the detail page also closes
        // this selection page.
        mainView.showPage(new CategoryDetailPage(mainView, existingCategory) {

            @Override
            protected void onPostPublished() { // close the category selection as well
                PostCategoryPage.this.closeSubPage();
            }
        });
    }

    private Pair<String, String> getTitleAndDescription(@NonNull SocialPostCategory category) {
        Integer titleResId = getTitleResId(category);

        // Categories without a prompt title use their own name as the title and get no
        // description.
        if (titleResId == null) {
            return new Pair<>(category.name, null);
        } else {
            // Prompted categories show the prompt title, with the category name formatted into the
            // in_channel_x string as the description.
            return new Pair<>(controller.getMainActivity().getString(titleResId), controller.getMainActivity().getString(R.string.in_channel_x, category.name));
        }
    }

    @Nullable
    private static Integer getTitleResId(@NonNull SocialPostCategory category) {
        return findPrompt(category).titleResId;
    }

    @NonNull
    static CategoryPrompt findPrompt(@Nullable SocialPostCategory category) {
        if (category == null) {
            return CategoryPrompt.DEFAULT_CTA;

        } else {
            for (CategoryPrompt prompt : CategoryPrompt.values()) {
                if (prompt.categoryId == category.id) {
                    return prompt;
                }
            }
        }

        return CategoryPrompt.DEFAULT_CTA;
    }

    public enum CategoryPrompt {
        DEFAULT_CTA(  -1, null,                       R.string.whats_on_your_mind_question),
        STUDENT_FEED( 1,  R.string.share_something,   R.string.whats_on_your_mind_question),
        BUY_AND_SELL( 4,  R.string.sell_something,    R.string.describe_the_item),
        LOST_AND_FOUND(5, null,                       R.string.describe_the_item),
        HOUSING(       6, null,                       R.string.whats_on_your_mind_question),
        NEWS(          7, null,                       R.string.whats_new),
        RIDE_SHARING( 8,  null,                       R.string.going_somewhere_question);

        /**
         * Server category id this prompt applies to; DEFAULT_CTA holds -1 and is also what
         * unmatched categories receive.
         */
        final int categoryId;

        @Nullable
        final Integer titleResId;
        public final int hintResId;

        CategoryPrompt(int categoryId, @Nullable Integer titleResId, int hintResId) {
            this.categoryId = categoryId;
            this.titleResId = titleResId;
            this.hintResId = hintResId;
        }
    }
}
