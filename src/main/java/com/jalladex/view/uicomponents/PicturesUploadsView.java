/*
 * Shows a horizontal strip of four picture-upload slots and keeps them packed, with uploaded
 * images on the left and one empty slot open for a new pick. The constructors read attributes that
 * fix the paddings and item size. updateOptions must then be called once; it posts initSlots,
 * which builds the row and one PictureUploadComponent per slot. A successful slot result posts
 * reorderSlots, which compacts the slots, rebuilds imagesUrls and fires the state-change runnable;
 * a failed result only fires that runnable. The order of pictureSlots mirrors the child order of
 * rowLayout, and the two change together.
 */
package com.jalladex.view.uicomponents;

import app.chat.AppController;
import app.imaging.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.REAHorizontalScrollView;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.edit.PictureUploadComponent;
import com.jalladex.view.page.BasePage;

import java.util.ArrayList;
import java.util.List;

public class PicturesUploadsView extends REAHorizontalScrollView {

    /**
     * Set by initSlots, which throws if it finds this already true.
     */
    private boolean initialized = false;
    /**
     * Passed to every PictureUploadComponent that initSlots creates; updateOptions replaces it but
     * carries over the padding values read from attributes.
     */
    @NonNull private ViewOptions viewOptions = new ViewOptions();
    /**
     * Entry i matches child i of rowLayout; reorderSlots moves entries in both at once.
     */
    private final List<PictureUploadComponent> pictureSlots = new ArrayList<>();
    /**
     * Rebuilt only by reorderSlots, and handed out as the live list by getImagesUrls.
     */
    private final List<String> imagesUrls = new ArrayList<>();
    @Nullable private Runnable onStateChangedRunnable;

    /**
     * Null until initSlots runs; updateLayoutParams and reorderSlots return early while it is
     * null.
     */
    @Nullable private LinearLayout rowLayout = null;

    /**
     * Package-visible so ItemSizeUpdater can overwrite it before it calls updateLayoutParams.
     */
    int itemSize;

    public PicturesUploadsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }
    public PicturesUploadsView(Context context) {
        super(context);
        readAttributes(null);
    }

    /**
     * Splits the display width, minus horizontalPadding * 10, over four slots, e.g. 720 px with 16
     * px padding gives (720 - 160) / 4 = 140. It runs from the constructor, so the context must
     * already be an Activity or the cast throws.
     */
    int computeItemSize(final int horizontalPadding) {
        return (ViewUtils.getDisplayWidth((Activity) getContext()) - (horizontalPadding * 2 * 5)) / 4;
    }


    /**
     * Posts reorderSlots to the main activity's UI thread, since it removes and re-adds child
     * views of rowLayout.
     */
    private void refreshOnUiThread(@NonNull AppController appController) {
        appController.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reorderSlots();
            }
        });
    }

    /**
     * Builds rowLayout and four slots in order, sizing each view with the same formulas as
     * updateLayoutParams, so a change to one must be made in the other. Each slot reports through
     * its callback: Boolean.TRUE posts a reorder, while false or null only notifies the
     * state-change runnable.
     */
    private void initSlots(@NonNull final AppController appController, final BasePage caller) {
        if (initialized) {
            throw new RuntimeException("PicturesUploadsView - init called more than once");
        }
        initialized = true;

        rowLayout = new LinearLayout(getContext());

        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        addView(rowLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for(int i = 0 ; i < 4 ; i++) { //add one placeholder view for each image
            final View view  = ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_pictures_upload_view__picture_button, null);

            // Width is the item plus one padding on each side; height adds the vertical padding
            // and one horizontal padding, e.g. itemSize 140 with paddings 16 and 8 gives 172 by
            // 164.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize + 2 * viewOptions.getHorizontalPadding(), itemSize + viewOptions.getVerticalPadding() + viewOptions.getHorizontalPadding());

            rowLayout.addView(view, layoutParams);

            final PictureUploadComponent pictureUploadComponent = new PictureUploadComponent(appController, caller, view, viewOptions);
            pictureUploadComponent.setResultCallback(new ResultCallback<Boolean>() {
                @Override
                public void result(@Nullable Boolean success) {
                    if (Boolean.TRUE.equals(success)) {
                        refreshOnUiThread(appController);
                    }
                    else {
                        notifyStateChanged();
                    }
                }
            });
            pictureSlots.add(pictureUploadComponent);
        }

        //init state
        pictureSlots.get(0).setState(PictureUploadComponent.PictureState.ENABLED_EMPTY);
        // Slot 0 goes to ENABLED_EMPTY and then to PENDING_IMAGE_SELECTION, in that order; slots 1
        // to 3 keep the state they had when constructed.
        pictureSlots.get(0).setState(PictureUploadComponent.PictureState.PENDING_IMAGE_SELECTION);
    }

    /**
     * Reads three dimensions from the PicturesUploadsView styleable by index, using -1 as the
     * default when an attribute is absent.
     */
    private void readAttributes(AttributeSet attrs) {

        // These locals shadow the itemSize field; only the this.itemSize assignments below write
        // the field.
        int itemSize = -1;
        int horizontalPadding = -1;
        int verticalPadding = -1;

        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PicturesUploadsView, 0, 0);
        try {
            itemSize = ta.getDimensionPixelSize(1, -1);
            horizontalPadding = ta.getDimensionPixelSize(0, -1);
            verticalPadding = ta.getDimensionPixelSize(2, -1);
        }
        finally {
            ta.recycle();
        }

        // An absent or negative padding falls back to 8 dp.
        if (horizontalPadding < 0)
            horizontalPadding = (int) ViewUtils.dpToPx(getContext(), 8f);
        if (verticalPadding < 0)
            verticalPadding = (int) ViewUtils.dpToPx(getContext(), 8f);

        if (itemSize <= 0) {
            // computeItemSize runs after the padding defaults above, e.g. 1080 wide with a 21 px
            // padding gives (1080 - 210) / 4 = 217.
            this.itemSize = computeItemSize(horizontalPadding);
            // Only a computed size gets an ItemSizeWatcher; a size given as an attribute stays
            // fixed.
            new ItemSizeWatcher(this, this, horizontalPadding);
        } else
            this.itemSize = itemSize;

        // The paddings stored here are copied by updateOptions into any options object passed in
        // later.
        viewOptions.setHorizontalPadding(horizontalPadding);
        viewOptions.setVerticalPadding(verticalPadding);
    }


    /**
     * Reapplies the initSlots size formulas to every child after itemSize changes; does nothing
     * before initSlots.
     */
    @UiThread
    final void updateLayoutParams(){
        if(rowLayout == null)
            return;

        for (int i = 0; i < rowLayout.getChildCount(); i++) {
            View view = rowLayout.getChildAt(i);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = itemSize + 2 * viewOptions.getHorizontalPadding();
            layoutParams.height = itemSize + viewOptions.getVerticalPadding() + viewOptions.getHorizontalPadding();

            view.setLayoutParams(layoutParams);
        }
    }

    private void notifyStateChanged() {
        if (onStateChangedRunnable != null)
            onStateChangedRunnable.run();
    }

    /**
     * Moves images to the front, rebuilds imagesUrls, sets which empty slot is open, then
     * notifies.
     */
    private void reorderSlots() {
        if(rowLayout == null)
            return;

        imagesUrls.clear();

        //check for empty slots from last picture to first
        boolean foundImage = false;
        // Walking from the end, each empty slot with an image somewhere to its right moves to the
        // end of both pictureSlots and rowLayout. Moving entry i never shifts entries below i, so
        // the descending index stays valid. Example: [empty, img, empty, img] becomes [img, img,
        // empty, empty].
        for (int i = pictureSlots.size() - 1; i >= 0; i--) {
            if (pictureSlots.get(i).getUploadedImage() != null) {
                foundImage = true;
            } else {
                if (foundImage) {
                    PictureUploadComponent pictureUploadComponent = pictureSlots.remove(i);
                    final View view = rowLayout.getChildAt(i);
                    // The old layout params are reused so the re-added view keeps its size.
                    final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    rowLayout.removeView(view);

                    pictureSlots.add(pictureUploadComponent);
                    rowLayout.addView(view, layoutParams);
                }
            }
        }

        //check for empty slots from first
        boolean foundNoImage = false;
        // URLs of the images before the first empty slot go into imagesUrls in order. That first
        // empty slot is enabled if it was DISABLED_EMPTY, and each later ENABLED_EMPTY slot
        // becomes DISABLED_EMPTY.
        for (int i = 0; i < pictureSlots.size(); i++) {
            PictureUploadComponent pictureUploadComponent = pictureSlots.get(i);

            if (foundNoImage) {
                if (pictureUploadComponent.getState() == PictureUploadComponent.PictureState.ENABLED_EMPTY) {
                    pictureUploadComponent.setState(PictureUploadComponent.PictureState.DISABLED_EMPTY);
                }
            } else {
                UploadedImage uploadedImage = pictureUploadComponent.getUploadedImage();
                if (uploadedImage != null) {
                    imagesUrls.add(uploadedImage.image_url);
                } else {
                    foundNoImage = true;

                    if (pictureUploadComponent.getState() == PictureUploadComponent.PictureState.DISABLED_EMPTY) {
                        pictureUploadComponent.setState(PictureUploadComponent.PictureState.ENABLED_EMPTY);
                    }
                }
            }
        }

        // Fires even when no slot moved.
        notifyStateChanged();
    }

    /**
     * Resets the slots from last to first and reopens slot 0 for selection. initSlots must have
     * run, because get(0) throws on an empty list. imagesUrls is not touched here.
     */
    public void clearSlots() {
        for (int i = pictureSlots.size() - 1; i >= 0; i--) {
            PictureUploadComponent pictureUploadComponent = pictureSlots.get(i);

            pictureUploadComponent.uploadPicture(null);
            pictureUploadComponent.setState(PictureUploadComponent.PictureState.DISABLED_EMPTY);
        }

        pictureSlots.get(0).setState(PictureUploadComponent.PictureState.PENDING_IMAGE_SELECTION);
    }

    /**
     * Keeps the attribute paddings, swaps in the new options, then posts initSlots. Because
     * initSlots throws on a second call, each view may take this call only once.
     */
    public void updateOptions(final AppController appController, final BasePage caller, @NonNull ViewOptions options) {
        options.setVerticalPadding(this.viewOptions.verticalPadding);
        options.setHorizontalPadding(this.viewOptions.horizontalPadding);
        this.viewOptions = options; // Must be done before added items are (re)created

        appController.getMainActivity().runOnUiThread(new Runnable()
        {
            @UiThread @Override
            public void run()
            {
                initSlots(appController, caller);
            }
        });
    }

    /**
     * Shows up to four existing URLs in order; URLs past the fourth are ignored. For example, two
     * URLs set slots 0 and 1 to WITH_IMAGE, and slots 2 and 3 get uploadPicture(null).
     */
    public void setImages(@NonNull AppController appController, @NonNull List<String> images) {
        clearSlots();

        int index = 0;
        int imagesCount = Math.min(images.size(), pictureSlots.size());
        for (; index < imagesCount; index++) {
            PictureUploadComponent pictureUploadComponent = pictureSlots.get(index);
            pictureUploadComponent.showExistingImage(images.get(index));
            pictureUploadComponent.setState(PictureUploadComponent.PictureState.WITH_IMAGE);
        }

        // A reorder, which refreshes imagesUrls and notifies, is posted here only when all four
        // slots got an image.
        if (index >= pictureSlots.size())
            refreshOnUiThread(appController);
        else {
            pictureSlots.get(index++).uploadPicture(null);

            for (; index < pictureSlots.size(); index++) {
                pictureSlots.get(index).uploadPicture(null);
            }
        }
    }

    /**
     * While any slot is uploading, only a toast is shown. Otherwise the first slot in
     * ENABLED_EMPTY or PENDING_IMAGE_SELECTION is started, and the loop stops there.
     */
    public void startImageSelection(@NonNull Activity caller) {
        if (isUploading()) {
            ViewUtils.showShortToastResAsync(caller, R.string.waiting_for_image_upload);
        }
        else {
            for (PictureUploadComponent pictureUploadComponent : pictureSlots) {
                if (pictureUploadComponent.getState() == PictureUploadComponent.PictureState.ENABLED_EMPTY
                        || pictureUploadComponent.getState() == PictureUploadComponent.PictureState.PENDING_IMAGE_SELECTION){
                    pictureUploadComponent.guardUploadInProgress();
                    break;
                }
            }
        }
    }

    public boolean isUploading() {
        for (PictureUploadComponent pictureUploadComponent : pictureSlots) {
            if (pictureUploadComponent.getState() == PictureUploadComponent.PictureState.UPLOADING) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only if nothing is uploading and some slot is ENABLED_EMPTY or PENDING_IMAGE_SELECTION;
     * false before initSlots, while the list is empty.
     */
    public boolean canAddImage() {
        if (isUploading()) {
            return false;
        }

        for (PictureUploadComponent pictureUploadComponent : pictureSlots) {
            if (pictureUploadComponent.getState() == PictureUploadComponent.PictureState.ENABLED_EMPTY
                    || pictureUploadComponent.getState() == PictureUploadComponent.PictureState.PENDING_IMAGE_SELECTION){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the same list object that reorderSlots clears and refills.
     */
    public List<String> getImagesUrls() {
        return imagesUrls;
    }

    public void setOnStateChangedRunnable(@Nullable Runnable onStateChangedRunnable) {
        this.onStateChangedRunnable = onStateChangedRunnable;
    }

    /**
     * Display options given to each slot; every setter returns the same object for chaining. The
     * padding setters are package-private, so code outside the package only chooses the frame and
     * the rounding.
     */
    public static final class ViewOptions {

        /**
         * Defaults: an empty frame is shown and corners are not rounded.
         */
        boolean showEmptyFrame = true;
        boolean rounded = false;

        private int verticalPadding = 0;
        private int horizontalPadding = 0;

        public int getHorizontalPadding() {
            return horizontalPadding;
        }

        ViewOptions setHorizontalPadding(int horizontalPadding){
            this.horizontalPadding = horizontalPadding;
            return this;
        }

        public ViewOptions setShowEmptyFrame(boolean showEmptyFrame) {
            this.showEmptyFrame = showEmptyFrame;
            return this;
        }

        public int getVerticalPadding() {
            return verticalPadding;
        }

        ViewOptions setVerticalPadding(int verticalPadding) {
            this.verticalPadding = verticalPadding;
            return this;
        }

        public ViewOptions setRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public boolean isShowEmptyFrame() {
            return showEmptyFrame;
        }

        public boolean isRounded() {
            return rounded;
        }
    }
}
