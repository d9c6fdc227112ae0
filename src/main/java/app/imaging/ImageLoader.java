/*
 * Puts images into ImageView widgets from a bitmap, a drawable, a URL string or a drawable
 * resource id, and can also fetch a bitmap from a URL synchronously. ImageSource carries one of
 * those four kinds, and setImageSource picks the first one that is set. A URL goes through
 * setImageUrl and loadImageAsync, then runOnUiThread, and reaches showImage, where Glide does the
 * actual load. Resource ids can also travel along the URL path as "R.<id>" strings, built by
 * toResourceKey and recognised by isResourceKey. Failures inside the try blocks are printed and
 * swallowed rather than thrown.
 */
package app.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jalladex.utils.GeneralUtils;

public class ImageLoader {

    /**
     * Each constructor sets exactly one source and leaves the others null, with resId set to -1 to
     * mean that there is no resource.
     */
    public static final class ImageSource {

        public final String    url;
        /**
         * -1 marks that there is no resource; setImageSource and showResource both test against
         * it.
         */
        public final int       resId;
        public final Drawable  drawable;
        public final Bitmap    bitmap;

        /**
         * Passing -1 here produces a source that displays as an empty image.
         */
        public ImageSource(@DrawableRes int resId) {
            this.url = null;
            this.resId = resId;
            this.drawable = null;
            this.bitmap = null;
        }

        public ImageSource(@NonNull Drawable drawable) {
            this.url = null;
            this.resId = -1;
            this.drawable = drawable;
            this.bitmap = null;
        }

        public ImageSource(@NonNull Bitmap bitmap) {
            this.url = null;
            this.resId = -1;
            this.drawable = null;
            this.bitmap = bitmap;
        }

        public ImageSource(@NonNull String url) {
            this.url = url;
            this.resId = -1;
            this.drawable = null;
            this.bitmap = null;
        }
    }

    public static void setImageSource(Context ctx, ImageView imageView, ImageSource imageSource) {
        if (imageSource == null) {
            imageView.setImageBitmap(null);
        }
        else {
            try {
                // The checks run in the order bitmap, drawable, non-empty URL, then resource id;
                // the constructors set only one of these, so the order matters only for a URL
                // given as an empty string, which falls through to the clearing branch.
                if (imageSource.bitmap != null) {
                    imageView.setImageBitmap(imageSource.bitmap);
                }
                else if (imageSource.drawable != null) {
                    imageView.setImageDrawable(imageSource.drawable);
                }
                else if (!GeneralUtils.isEmpty(imageSource.url)) {
                    // URL sources load asynchronously through Glide, while the other branches set
                    // the image at once on the calling thread.
                    setImageUrl(ctx, imageView, imageSource.url);
                }
                else if (imageSource.resId != -1) {
                    imageView.setImageResource(imageSource.resId);
                }
                else {
                    imageView.setImageBitmap(null);
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    public static Bitmap loadBitmapFromUrl(@NonNull Context ctx,
                                           @Nullable String url,
                                           int requestedWidth,
                                           int requestedHeight) {
        // A null URL or one that URLUtil rejects returns null without starting any Glide request.
        if (url != null && URLUtil.isValidUrl(url)) {
            try {
                RequestBuilder<Bitmap> request =
                        Glide.with(ctx)
                        .asBitmap(); // asBitmap will ensure that we get a Bitmap as a result, nothing else
                request = request.load(url);
                // submit(...).get() waits for the download and decode to finish at the requested
                // size, so this method blocks its caller until the bitmap is ready or the load
                // fails.
                Bitmap b = request.submit(requestedWidth, requestedHeight).get();
                if (b != null) {
                    // The copy with isMutable false gives the caller its own immutable bitmap
                    // instead of the instance that the Glide request returned.
                    b = b.copy(b.getConfig(), false);
                    return b;
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return null;
    }

    public static void setImageUrl(Context ctx, ImageView imageView, String url) {
        loadImageAsync(ctx, imageView, url, false);
    }

    // Resource ids are passed around as "R.<id>" strings.
    public static String toResourceKey(int resId) {
        // For example, toResourceKey(42) gives "R.42", which showImage parses back to 42.
        return "R." + resId;
    }

    public static boolean isResourceKey(String url) {
        // Any non-empty string that starts with "R." qualifies, even when the rest of it is not a
        // number.
        return !GeneralUtils.isEmpty(url) && url.startsWith("R.");
    }

    /**
     * Uses the same dispatch as loadImageAsync but sets the resource directly, without Glide.
     */
    public static void loadResourceAsync(final Context context, final ImageView imageView, final int resId) {
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                showResource(context, imageView, resId);
            }
        });
    }

    public static void loadImageAsync(final Context context, final ImageView imageView, final String url, final boolean withCrossFade) {
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                showImage(context, imageView, url, withCrossFade);
            }
        });
    }

    /**
     * With an Activity the action is posted to its UI thread, or runs at once if already on that
     * thread; any other Context runs it on the calling thread, and a null context or action does
     * nothing.
     */
    private static void runOnUiThread(final Context context, final Runnable action) {
        if (context != null && action != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.run();
                    }
                });
            }
            else {
                action.run();
            }
        }
    }

    private static void showResource(Context context, ImageView imageView, int resId) {
        // -1 clears the view, matching the ImageSource marker for no resource.
        if (resId == -1) {
            imageView.setImageBitmap(null);
        }
        else {
            try {
                imageView.setImageResource(resId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static void showImage(Context context, ImageView imageView, String url, boolean withCrossFade) {
        if (GeneralUtils.isEmpty(url)) {
            imageView.setImageBitmap(null);
        }
        else {
            try {
                RequestBuilder<Drawable> rb;

                if (isResourceKey(url)) {
                    // Strips the prefix, so "R.42" gives 42; a non-numeric remainder throws
                    // NumberFormatException, which the catch below absorbs, and the view keeps its
                    // current image.
                    int resId = Integer.parseInt(url.substring("R.".length()));

                    rb =
                            Glide
                                    .with(context)
                                    .load(resId);
                }
                else {
                    rb =
                            Glide
                                    .with(context)
                                    .load(url);
                }

                // Cross-fade animates from the current image to the new one; otherwise dontAnimate
                // shows the result with no transition.
                RequestBuilder<Drawable> request =
                        withCrossFade ?
                                rb.transition(new DrawableTransitionOptions().crossFade()) :
                                rb.dontAnimate();

                // into binds the request to this view, so Glide loads in the background and sets
                // the drawable when it is ready.
                request.into(imageView);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
