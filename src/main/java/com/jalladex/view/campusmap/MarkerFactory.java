/*
 * Builds the map marker images for campus points of interest from each category's color and icon.
 * loadCategoryIcons downloads each category's icon into a raw bitmap cache. The zoomed-in and
 * zoomed-out icons then draw a colored disc through createCircleBitmap, with the icon for
 * zoomed-in, and keep the resulting descriptor in a second cache, so each size, color and URL
 * combination is drawn once. The selected-marker icon is rendered fresh on each call from one
 * reused inflated layout, tinted with the category color and labeled with the POI name. Colors
 * that fail to parse fall back to the branding color.
 */
package com.jalladex.view.campusmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.drawables.CircleDrawable;
import app.chat.AppController;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.page.BasePage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MarkerFactory {

    /**
     * Sizes in dp; the constructor converts them to pixels once, using the device density.
     */
    private static final int CIRCLES_OUTLINE_WIDTH_DIP = 1;
    private static final int SMALL_CIRCLE_RADIUS_DIP = 6;
    private static final int LARGE_CIRCLE_RADIUS_DIP = 16;

    @NonNull
    private final AppController controller;

    @NonNull
    private final BasePage parentPage;

    private final float mCirclesOutlineWidth;
    private final float mSmallCircleRadius;
    private final float mLargeCircleRadius;

    /**
     * Raw category icons keyed by cached image URL, filled by loadCategoryIcons and read through
     * getBM.
     */
    private final Map<String, Bitmap> mRawBMCache;
    /**
     * Finished circle descriptors keyed by size, color hex and image URL, as built in getBMD.
     */
    private final Map<String, BitmapDescriptor> mCircleBMDCache;

    // Inflated once and reused for every selected marker bitmap
    @Nullable
    private View selectedMarkerInflatedView;

    MarkerFactory(@NonNull AppController controller,
                          @NonNull BasePage parentPage) {
        this.controller = controller;
        this.parentPage = parentPage;
        this.mRawBMCache = new HashMap<>();
        this.mCircleBMDCache = new HashMap<>();

        mCirclesOutlineWidth = ViewUtils.dpToPx(controller.getMainActivity(), CIRCLES_OUTLINE_WIDTH_DIP);
        mSmallCircleRadius = ViewUtils.dpToPx(controller.getMainActivity(), SMALL_CIRCLE_RADIUS_DIP);
        mLargeCircleRadius = ViewUtils.dpToPx(controller.getMainActivity(), LARGE_CIRCLE_RADIUS_DIP);
    }

    /**
     * sizeInPx is the circle's radius, so the bitmap is twice that on each side. A white disc of
     * full radius is painted, then a disc of the outline color with the radius reduced by the
     * outline width, which leaves a white rim of that width. For radius 32 and outline 2, the
     * bitmap is 64 by 64 and the color disc has radius 30.
     */
    @NonNull
    private static Bitmap createCircleBitmap(int sizeInPx, float circleOutlineWidth, int circleOutlineColor, @Nullable Bitmap imageBitmap) {
        Bitmap bm = Bitmap.createBitmap(sizeInPx * 2, sizeInPx * 2, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bm);
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(sizeInPx, sizeInPx, sizeInPx, paint);

        paint.setColor(circleOutlineColor);
        canvas.drawCircle(sizeInPx, sizeInPx, sizeInPx - circleOutlineWidth, paint);

        if (imageBitmap != null) {
            // The icon fills a square reaching half the radius on each side of the center, so its
            // side equals the radius: for radius 32 it spans 16 to 48.
            float radiusLeftMargin = 0.5f * sizeInPx;
            RectF iconBitmapRect = new RectF(sizeInPx - radiusLeftMargin, sizeInPx - radiusLeftMargin, sizeInPx + radiusLeftMargin, sizeInPx + radiusLeftMargin);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setColor(Color.WHITE);

            canvas.drawBitmap(imageBitmap, null, iconBitmapRect, paint);
        }
        return bm;
    }

    @Nullable
    private Bitmap getBM(@NonNull String categoryImgUrl) {
        // Only reads the cache; a URL that loadCategoryIcons has not loaded gives null, and the
        // circle is then drawn without an icon.
        return GeneralUtils.isEmpty(categoryImgUrl) ? null
                : mRawBMCache.get(categoryImgUrl);
    }

    private BitmapDescriptor getBMD(@NonNull String categoryColorHex, int sizeInPx, @NonNull String categoryImgUrl) {
        // Example: size 32, color "#FF0000" and URL "u" give the key "32#FF0000u".
        String cacheKey = sizeInPx + "" + categoryColorHex + categoryImgUrl;
        BitmapDescriptor categoryBMD = mCircleBMDCache.get(cacheKey);
        if (categoryBMD == null) {
            int categoryColor = ViewUtils.parseColor(categoryColorHex, BrandingStore.getBrandingColor(controller.getMainActivity()));
            Bitmap categoryBM = getBM(categoryImgUrl);
            // Whatever getBM returns at this moment is baked into the cached descriptor. A
            // zoomed-in icon requested before loadCategoryIcons has stored its bitmap therefore
            // stays without the icon for this factory's lifetime.
            Bitmap categoryCircleBM = createCircleBitmap(sizeInPx, mCirclesOutlineWidth, categoryColor, categoryBM);

            categoryBMD = BitmapDescriptorFactory.fromBitmap(categoryCircleBM);
            mCircleBMDCache.put(cacheKey, categoryBMD);
        }
        return categoryBMD;
    }

    private String getCategoryImageUrl(@NonNull CampusPOICategory campusPOICategory) {
        // Category images are addressed by the URL the cached-images sub-controller returns, not
        // by the raw img_url, both when downloading and when looking up.
        return controller.getCachedLocationsImagesSubController().getCachedImageUrl(campusPOICategory.img_url);
    }

    @NonNull
    BitmapDescriptor getSelectedMarkerIcon(@NonNull CampusPOICategory campusPOICategory, @NonNull String poiName) {
        int categoryColor = ViewUtils.parseColor(campusPOICategory.color, BrandingStore.getBrandingColor(controller.getMainActivity()));
        Bitmap categoryRawBM = getBM(campusPOICategory);

        if (selectedMarkerInflatedView == null) {
            selectedMarkerInflatedView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_locations_selected_marker, null);
        }
        // Every child is rebound below on each call, because the same view still carries the
        // previous marker's image, tint and text.
        final View inflatedView = selectedMarkerInflatedView;
        View      topContainer = inflatedView.findViewById(R.id.locations_selected_marker_top_container);
        ImageView topImage     = (ImageView) inflatedView.findViewById(R.id.locations_selected_marker_top_image);

        ImageView circle1      = (ImageView) inflatedView.findViewById(R.id.locations_selected_marker_circle1);
        ImageView circle2      = (ImageView) inflatedView.findViewById(R.id.locations_selected_marker_circle2);
        ImageView ring         = (ImageView) inflatedView.findViewById(R.id.locations_selected_marker_ring);

        TextView  labelLeft    = (TextView)  inflatedView.findViewById(R.id.locations_selected_marker_label_left);
        TextView  labelRight   = (TextView)  inflatedView.findViewById(R.id.locations_selected_marker_label_right);

        // Each label is capped at 40% of the page's measured width, e.g. 432 px on a 1080 px page;
        // if the page view has not been measured yet, the cap is zero.
        int maxInscribedTextWidth = Math.round(parentPage.getView().getMeasuredWidth() * .4f);
        labelLeft.setMaxWidth(maxInscribedTextWidth);
        labelRight.setMaxWidth(maxInscribedTextWidth);

        topImage.setImageBitmap(categoryRawBM);
        ViewUtils.setBackgroundCompat(topContainer, new CircleDrawable(categoryColor));

        DrawableCompat.setTint(circle1.getDrawable(), categoryColor);
        DrawableCompat.setTint(circle2.getDrawable(), categoryColor);
        DrawableCompat.setTint(ring.getDrawable(), categoryColor);

        labelLeft.setText(poiName);
        labelRight.setText(poiName);

        // The view is rendered to a bitmap on every call; selected icons are not kept in either
        // cache.
        Bitmap bm = ViewUtils.createBitmapFromView(inflatedView);

        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    @Nullable
    Bitmap getBM(@NonNull CampusPOICategory category) {
        return getBM(getCategoryImageUrl(category));
    }

    @NonNull
    BitmapDescriptor getZoomedInMarkerIcon(@NonNull CampusPOICategory campusPOICategory) {
        // The radius is truncated to whole pixels, e.g. 16 dp at density 2.625 gives 42 px.
        return getBMD(campusPOICategory.color, (int) mLargeCircleRadius, getCategoryImageUrl(campusPOICategory));
    }

    @NonNull
    BitmapDescriptor getZoomedOutMarkerIcon(@NonNull CampusPOICategory category) {
        // An empty image URL is passed, so the cache key for zoomed-out markers varies only by
        // size and color.
        return getBMD(category.color, (int) mSmallCircleRadius, "");
    }

    /**
     * Must run before zoomed-in and selected icons are built, since those only read mRawBMCache.
     * Each distinct URL is fetched once, and categories that share a URL reuse the same bitmap.
     */
    void loadCategoryIcons(@NonNull List<CampusPOICategory> categories) {
        for (CampusPOICategory category : categories) {
            String categoryImgUrl = getCategoryImageUrl(category);
            Bitmap BM = mRawBMCache.get(categoryImgUrl);

            if (BM == null) { //no BM cached for this category
                // Icons are loaded at the large radius rounded up, matching the square they fill
                // in a zoomed-in circle.
                int iconSizeInPx = (int) Math.ceil(mLargeCircleRadius);
                //Download (and crop) category image if undefined cache
                BM = ImageLoader.loadBitmapFromUrl(controller.getMainActivity(), categoryImgUrl, iconSizeInPx, iconSizeInPx);
                // The loader's result is stored as returned; a null result is fetched again on the
                // next call, because the check above treats null as missing.
                mRawBMCache.put(categoryImgUrl, BM);
            }
        }
    }

}
