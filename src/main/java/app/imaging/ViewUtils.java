/*
 * Static Android UI helpers for unit and color conversion, text spans, bitmap decoding, badge
 * drawing, view-tree searches, animations, preferences, cookies and network or location checks.
 * Dialogs are built in two steps. DialogBuilder or MultiChoiceBuilder collects the options, then
 * showDialogAsync or showMultiChoice posts to the UI thread, where showDialogNow or
 * showMultiChoiceNow inflates a layout, wires buttons or list rows and reports analytics through
 * EventTracker. Within one shown dialog, a one-element clicked array is shared by the click
 * handlers and the cancel listener, so a cancel after a choice is not reported again. The only
 * static state is the fallback id counter and the cached avatar palette.
 */
package app.imaging;

import static android.os.Build.VERSION.SDK_INT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.AccessibilityHelper;
import com.dub.app.ou.R;
import app.branding.BrandingStore;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.drawables.ButtonBackground;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.tuple.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    /**
     * Counter behind generateFallbackId; it starts at 1 and is shared by every caller, which
     * advance it only through compare-and-set.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Avatar palette filled once by getTextAvatarColors and then kept for the life of the process;
     * it stays null until the first avatar color is requested.
     */
    private static int[] avatarColors = null;

    public static float dpToPx(Context context, float size) {
        return dpToPx(context.getResources(), size);
    }

    /**
     * On API 17 and later the platform hands out the id; below that the local counter does, so on
     * any one device only one of the two sources is used.
     */
    public static int generateId() {
        if (SDK_INT >= 17) return View.generateViewId();
        else return generateFallbackId();
    }

    private static int generateFallbackId() {
        // Lock-free increment: read the current value and try to swap in the next one. If another
        // thread changed the counter first, the compare-and-set fails and the loop retries with
        // the fresh value. The value from before the increment is returned, so the first call
        // yields 1, and the value after 0x00FFFFFF wraps back to 1 rather than reaching 0 or a
        // negative.
        for (; ; ) {
            final int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // wrap around (unlikely)
            if (idCounter.compareAndSet(result, newValue)) return result;
        }
    }

    /**
     * Clamps alpha into 0..1, scales it to 0..255 with truncation, and replaces only the alpha
     * channel, keeping red, green and blue; for example 0.5 gives 127 and -2 gives a fully
     * transparent color.
     */
    public static int withAlpha(int color, float alpha) {
        if (alpha < 0f) alpha = 0f;
        else if (alpha > 1f) alpha = 1f;
        final int blend = (int) (255f * alpha);
        return Color.argb(blend, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Reads from the named SharedPreferences file opened by getPrefs; the default comes back when
     * the field is absent.
     */
    public static int getPrefInt(Context context, String name, String field, int defaultValue) {
        return getPrefs(context, name).getInt(field, defaultValue);
    }

    public static int getColor(Resources resource, @ColorRes int colorRes) {
        return resource.getColor(colorRes);
    }

    /**
     * Height of the current clip rectangle in canvas coordinates; abs keeps the result
     * non-negative whatever the order of top and bottom.
     */
    public static int getClipHeight(@NonNull Canvas canvas) {
        final Rect clipBounds = canvas.getClipBounds();
        return Math.abs(clipBounds.bottom - clipBounds.top);
    }

    public static int getColor(View view, int colorRes) {
        final Resources res = view.getResources();
        return getColor(res, colorRes);
    }

    /**
     * Wraps the activity in the Holo light dialog theme only when isSamsungTablet matches;
     * otherwise the activity itself is returned unchanged and used as the context.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    public static Context themedContext(Activity activity) {
        if (isSamsungTablet())
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
        else
            return activity;
    }

    /**
     * Renders a square badge bitmap whose side comes from the map_icon_size dimension: a disk in
     * the given color with a white rim and the number in white. ARGB_8888 keeps the corners
     * outside the circle transparent.
     */
    public static Bitmap createMapIcon(Context context, int number, int color) {
        final Resources res = context.getResources();
        final int badgeSize = res.getDimensionPixelSize(R.dimen.map_icon_size), borderSize = res.getDimensionPixelSize(R.dimen.map_icon_border_size),
                badgeTextColor = getColor(context, R.color.white);

        final Bitmap badge = Bitmap.createBitmap(badgeSize, badgeSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(badge);
        drawBadge(context, canvas, badgeSize, borderSize, color, badgeTextColor, number);

        return badge;
    }

    /**
     * Decodes the file and rotates it by its EXIF orientation. On out of memory the sample size is raised and decoding retried.
     */
    public static Bitmap loadBitmapOriented(File file, BitmapFactory.Options options) {
        // The decode and rotate steps run inside a loop that repeats only after an
        // OutOfMemoryError, each time with a coarser sample size.
        Bitmap bitmap = null;
        boolean done;

        do {
            done = true;
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // The rotation is read from the file's EXIF data, apart from the decode; only 90,
                // 180 or 270 lead to a rotated copy.
                final int orientation = readExifRotation(file.getAbsolutePath());

                if (orientation != 0) {
                    final Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);

                    // Creates a rotated copy through the matrix; for 90 and 270 degrees the
                    // result's width and height are swapped relative to the decoded bitmap.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            } catch (OutOfMemoryError ex) {
                done = false;
                // The caller's options object is modified in place, so the raised inSampleSize
                // stays set after the method returns; successive failures move the sample size
                // through 2, 4, 8 and so on, each step halving the decoded width and height.
                if (options == null) options = new BitmapFactory.Options();
                if (options.inSampleSize > 1)
                    options.inSampleSize *= 2;
                else
                    options.inSampleSize = 2;
            }
        } while (!done);
        return bitmap;
    }

    /**
     * Loads the drawable from the context's resources; with a null tint it is returned as loaded,
     * otherwise SRC_ATOP makes the tint color cover only the pixels the drawable already paints.
     */
    @Nullable
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int drawableRes, @ColorInt @Nullable Integer tint) {
        final Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (tint != null) {
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(drawable, tint);
        }
        return drawable;
    }

    /**
     * Colors, underlines and attaches the click span over start to end in the branding color. A
     * range outside the text returns an unstyled copy, e.g. "Terms" (length 5) with start 0 and
     * end 6. For taps to reach the ClickableSpan the TextView needs a LinkMovementMethod.
     */
    @NonNull
    public static SpannableString linkSpan(@NonNull Context context, @NonNull String full, int start, int end, @NonNull ClickableSpan linkSpan) {
        final SpannableString spanString = new SpannableString(full);
        if (start < 0 || start >= spanString.length() || end <= start || end > spanString.length())
            return spanString;
        final ForegroundColorSpan fcSpan = new ForegroundColorSpan(BrandingStore.getBrandingColor(context));
        final UnderlineSpan usSpan = new UnderlineSpan();
        spanString.setSpan(fcSpan, start, end, Spanned.SPAN_COMPOSING);
        spanString.setSpan(usSpan, start, end, Spanned.SPAN_COMPOSING);
        spanString.setSpan(linkSpan, start, end, Spanned.SPAN_COMPOSING);
        return spanString;
    }

    /**
     * Colors and bolds the span from start to end. The range is not checked here: when setSpan
     * rejects it, the exception is printed and the text comes back without those spans.
     */
    @NonNull
    public static Spanned simpleBoldColorSpan(@NonNull String text, @ColorInt int color, int start, int end) {
        final Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(text);

        try {
            final ForegroundColorSpan span = new ForegroundColorSpan(color);
            final StyleSpan ss2 = new StyleSpan(Typeface.BOLD);

            wordToSpan.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordToSpan.setSpan(ss2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return wordToSpan;
    }

    /**
     * Wires the "see more" overlay that floats over the dialog's buttons while the message can
     * still scroll down; it is driven by scroll events, size changes and one initial check.
     */
    private static void setupSeeMore(@NonNull Context context, @NonNull final DialogBuilder builder, @NonNull View view) {
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.dialog_content_scrollview);
        final View overlay = view.findViewById(R.id.dialog_content_buttons_container_overlay);

        final Integer seeMoreTextRes = builder.seeMoreTextRes;
        // Without see-more text the overlay is hidden and nothing more is wired; otherwise it gets
        // a no-op click so taps on it do not fall through to the views beneath.
        if (seeMoreTextRes == null) {
            overlay.setVisibility(View.GONE);
            return;
        } else
            setNoOpClick(overlay);

        // One runnable decides visibility for all three triggers below; animateVisibilityFade
        // returns early when the visibility is unchanged, so calling it on every scroll event only
        // animates on real transitions.
        final Runnable updateOverlay = new Runnable() {
            @Override
            public void run() {
                // 1 = downward scroll direction
                animateVisibilityFade(overlay, scrollView.canScrollVertically(1) ? View.VISIBLE : View.GONE);
            }
        };

        // Re-evaluates on each scroll, so the overlay fades out once the bottom of the content is
        // reached.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateOverlay.run();
            }
        });

        // The instance is not stored; it is created so that viewSizeChanged on scrollView re-runs
        // the check when a resize changes whether the content can still scroll.
        new ViewSizeChangeListener(scrollView) {
            @Override
            protected void viewSizeChanged(int oldW, int oldH) {
                updateOverlay.run();
            }
        };
        // Sets the starting state before any scroll or resize happens.
        updateOverlay.run();

        final REButton seeMoreButton = (REButton) overlay.findViewById(R.id.dialog_content_buttons_container_overlay_see_more_button);
        seeMoreButton.setText(seeMoreTextRes.intValue());
        // A tap reports the ninth analytics id and scrolls the content down by half of the visible
        // height.
        seeMoreButton.setOnClickListener(new SeeMoreClickListener(EventTracker.getNinthId(), scrollView, context));
    }

    /**
     * Skips showing when the activity is already finishing, where showing a dialog would fail.
     */
    public static void showDialog(Activity activity, AlertDialog dialog) {
        if (activity.isFinishing())
            return; // do not open if activity is finishing

        dialog.show();
    }

    /**
     * Reads the EXIF orientation of the image file and returns the degrees off from 0 the image is rotated.
     *
     * @return 0, 90, 180 or 270
     */
    private static int readExifRotation(String imageFilename) {
        // Starts at 0, which is also the result for normal or unrecognized orientations and for
        // any failure while reading the file.
        int sourceRotation = 0;

        try {
            final File imageFile = new File(imageFilename);
            final ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            final int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags are mapped; mirrored or transposed EXIF
            // orientations fall through and stay 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    sourceRotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    sourceRotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    sourceRotation = 270;
                    break;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return sourceRotation;
    }

    public static void clearCookies(@NonNull Context context) {
        // API 21 and later clears through CookieManager alone; older devices need the
        // CookieSyncManager start/stop/sync sequence around the removal so the change is
        // persisted.
        if (SDK_INT >= 21) {
            // The null callback means the outcome of the removal is not observed; flush then
            // writes the cookie store out.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Draws a circular badge at the canvas origin: a full disk in badgeTextColor, a smaller disk
     * in borderColor leaving a ring of width borderSize, then the number centered in
     * badgeTextColor.
     */
    private static void drawBadge(Context context, Canvas canvas, int badgeSize, int borderSize, int borderColor, int badgeTextColor, int number) {
        String counter = number + "";

        final TextPaint textPaint = new TextPaint();
        Typeface typeFace = ActivityThemeHelper.getTypeface(context);
        textPaint.setTypeface(typeFace);
        // Text size is half the badge side, using integer division, so a 33px badge gets 16px
        // text.
        textPaint.setTextSize(badgeSize / 2);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(badgeTextColor);
        // The first disk becomes the rim once the second, smaller disk covers its inner part. For
        // a 32px badge with a 3px border the radii are 16 and 13, leaving a 3px ring.
        canvas.drawCircle(badgeSize / 2, badgeSize / 2, badgeSize / 2, textPaint);
        textPaint.setColor(borderColor);
        canvas.drawCircle(badgeSize / 2, badgeSize / 2, badgeSize / 2 - borderSize, textPaint);
        // Centers the text horizontally from its measured width and puts the baseline at 5/7 of
        // the height; for a 32px badge that is 160 / 7 = 22 in integer math.
        int textWidth = (int) textPaint.measureText(counter);
        textPaint.setColor(badgeTextColor);
        canvas.drawText(counter, (badgeSize - textWidth) / 2, badgeSize * 5 / 7, textPaint);
    }

    private static void drawBadgeDefault(Context context, Canvas canvas, int number, int color) {
        // Fixed size of 32dp with a 3dp border and white rim and text; the canvas density is not
        // consulted, only the context's.
        drawBadge(context, canvas, (int) dpToPx(context, 32), (int) dpToPx(context, 3), color, Color.WHITE, number);
    }

    /**
     * Returns a drawable that redraws the default badge on each draw call. setAlpha and
     * setColorFilter are ignored, and no intrinsic size is reported, so the bounds the host gives
     * it do not scale the badge.
     */
    public static Drawable createCircleDrawable(final Context context, final int number, final int color) {
        return new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                drawBadgeDefault(context, canvas, number, color);
            }

            @Override
            public void setAlpha(int i) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /**
     * No-op for a null view; otherwise hides the soft keyboard for the view's window and drops its
     * focus.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view == null) return;
        InputMethodManager inputMethodMngr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodMngr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Focus is requested first because the input method manager shows the keyboard only for a view
     * that has focus.
     */
    public static void showKeyboard(Context context, View view) {
        if (view == null) return;
        final InputMethodManager inputMethodMngr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        view.requestFocus();
        inputMethodMngr.showSoftInput(view, 0);
    }

    /**
     * Writing the current text back through setTextSafe leaves the content unchanged but moves the
     * cursor to its end.
     */
    public static void focusAndResetText(Context context, EditText editText) {
        showKeyboard(context, editText);
        setTextSafe(editText, editText.getText().toString());
    }

    /**
     * A value of 0 makes the badge INVISIBLE, so it keeps its layout space; other values become
     * visible and go through formatBadgeCount. Exceptions while updating are printed and
     * swallowed.
     */
    @UiThread
    public static void setBadgeText(TextView tv, int value) {
        if (tv == null)
            return;

        try {
            if (value == 0)
                tv.setVisibility(View.INVISIBLE);
            else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(formatBadgeCount(value));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Caps the display at two characters for positive counts: 7 becomes "7", 10 or more becomes
     * "9+"; negative values pass through unchanged, e.g. "-3".
     */
    public static String formatBadgeCount(int count) {
        return count > 9 ? "9+" : Integer.toString(count);
    }

    /**
     * Configures one of the three dialog buttons. An empty text hides it; otherwise the text,
     * style, margins, width and click handler come from the builder. All buttons of a dialog share
     * the clickFlag array with its cancel listener.
     */
    private static void setupDialogButton(@NonNull Context context, final androidx.appcompat.app.AlertDialog dialog, View view,
                                          final boolean[] clickFlag, int buttonResId,
                                          String buttonText, ButtonStyle style, DialogBuilder builder,
                                          final AnalyticsAction action, @Nullable final Runnable buttonRunnable) {
        final REButton button = (REButton) view.findViewById(buttonResId);

        // A hidden button gets no click listener and keeps its original layout params.
        if (GeneralUtils.isEmpty(buttonText)) button.setVisibility(View.GONE);
        else {
            // allCapsText defaults to true in DialogBuilder, so button labels are upper-cased
            // unless the builder turns that field off.
            button.setText(builder.allCapsText ? GeneralUtils.toUpperCase(buttonText) : buttonText);

            // Both non-default styles use the branding color and the rounded_rect_radius
            // dimension. The ButtonBackground cast requires setREStyle to have installed a
            // background of that type.
            if (style != ButtonStyle.DEFAULT) {
                final int brandingColor = BrandingStore.getBrandingColor(context);
                final int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.rounded_rect_radius);

                if (style == ButtonStyle.FULL) {
                    // FULL fills the button with the branding color and uses white text; OUTLINED
                    // below draws only a branding-color border and uses branding-colored text.
                    final RERippleTouchFeedbackView.Attrs attrs = new RERippleTouchFeedbackView.Attrs(context, null, RERippleTouchFeedbackView.STYLE_FULL);
                    attrs.backgroundColor = brandingColor;
                    button.setREStyle(attrs);
                    ((ButtonBackground) button.getBackground()).setCornerRadius(cornerRadius);
                    button.setTextColor(Color.WHITE);
                } else if (style == ButtonStyle.OUTLINED) {
                    final RERippleTouchFeedbackView.Attrs attrs = new RERippleTouchFeedbackView.Attrs(context, null, RERippleTouchFeedbackView.STYLE_OUTLINED);
                    attrs.borderColor = brandingColor;
                    button.setREStyle(attrs);
                    ((ButtonBackground) button.getBackground()).setCornerRadius(cornerRadius);
                    button.setTextColor(brandingColor);
                }

                // Styled buttons get margins equal to the corner radius on every side. The same
                // params object is picked up again just below and applied through setLayoutParams.
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                lp.topMargin = cornerRadius;
                lp.bottomMargin = cornerRadius;

                lp.leftMargin = cornerRadius;
                lp.rightMargin = cornerRadius;
            }

            // Width is shared by all buttons of the dialog: MATCH_PARENT when fullWidthButtons is
            // set, WRAP_CONTENT otherwise.
            final ViewGroup.LayoutParams lp = button.getLayoutParams();
            if (builder.fullWidthButtons)
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            else
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            button.setLayoutParams(lp);

            // The handler runs in a fixed order: mark the dialog as answered, dismiss it, complete
            // the click callback, and only then run the button's runnable, so the runnable always
            // runs after the dialog is dismissed.
            button.setOnClickListener(new ClickListener(action) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    // The cancel listener in showDialogNow returns early once this flag is set.
                    clickFlag[0] = true;
                    dialog.dismiss();
                    callback.complete();

                    if (buttonRunnable != null) buttonRunnable.run();
                }
            });
        }
    }

    /**
     * Two-state tint list for the checkbox button. ColorStateList picks the first spec that
     * matches, so the unchecked entry (a negated state) and the checked entry never overlap. A
     * failure to apply the tint is printed and ignored.
     */
    public static void tintCheckBox(AppCompatCheckBox checkBox, int unselectedColor, int selectedColor) {
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };
        final int[] colors = new int[]{
                unselectedColor,
                selectedColor
        };

        try {
            checkBox.setSupportButtonTintList(new ColorStateList(states, colors));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same two-state tint as tintCheckBox, applied to the radio button's compound drawable.
     */
    public static void tintRadioButton(AppCompatRadioButton radioButton, int unselectedColor, int selectedColor) {
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };
        final int[] colors = new int[]{
                unselectedColor,
                selectedColor
        };

        try {
            radioButton.setSupportButtonTintList(new ColorStateList(states, colors));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tints the switch's track and thumb separately, each with the same unchecked/checked state
     * pair; DrawableCompat.wrap yields drawables that accept tint lists on older API levels.
     */
    public static void tintSwitch(SwitchCompat toggleSwitch, int trackColorUnselected, int thumbColorUnselected, int trackColorSelected,
                                  int thumbColorSelected) {
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };
        final int[] trackColors = new int[]{
                trackColorUnselected,
                trackColorSelected
        };
        final int[] thumbColors = new int[]{
                thumbColorUnselected,
                thumbColorSelected
        };

        final Drawable trackDrawable = DrawableCompat.wrap(toggleSwitch.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(toggleSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
    }

    /**
     * Does nothing for a finishing activity or a null fragment.
     */
    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        if (activity.isFinishing() || fragment == null) return;

        try {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            // commitAllowingStateLoss lets the removal go through even after the activity saved
            // its state, and executePendingTransactions applies it before this method returns. Any
            // failure is printed and swallowed.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets single-color background and icon tints on the button; exceptions are printed and
     * ignored.
     */
    public static void tintFab(@NonNull FloatingActionButton fab, int bgColor, int imgColor) {
        try {
            fab.setSupportBackgroundTintList(ColorStateList.valueOf(bgColor));
            fab.setSupportImageTintList(ColorStateList.valueOf(imgColor));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only for devices whose manufacturer string equals "samsung", ignoring case, and that
     * run API 21 or 22; screen size is not checked.
     */
    private static boolean isSamsungTablet() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) return false;

        return isSdkInRange(21, 22);
    }

    /**
     * Inclusive on both ends, so (21, 22) matches exactly those two API levels.
     */
    private static boolean isSdkInRange(int min, int max) {
        return SDK_INT >= min && SDK_INT <= max;
    }

    /**
     * Divides by densityDpi / 160, the density relative to the baseline; at 480dpi the factor is
     * 3, so 90px becomes 30dp.
     */
    public static float pxToDp(Context context, float px) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * applyDimension multiplies the dp value by the metrics' density, e.g. 16dp at density 2.0
     * gives 32px.
     */
    public static float dpToPx(Resources res, float dp) {
        // The display metrics describe the size of the base window area, in pixels, for the current display.
        final DisplayMetrics metrics = res.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, so the same pixel size gives a
     * smaller sp value when the font scale is larger.
     */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Full display width in pixels from the default display, independent of the activity's own
     * window size.
     */
    public static int getDisplayWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getDisplayHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Returns the resolved ARGB value from the context's resources; this overload and the View
     * overload both end up in getColor(Resources, int).
     */
    public static int getColor(Context context, @ColorRes int colorRes) {
        final Resources res = context.getResources();
        return getColor(res, colorRes);
    }

    /**
     * Width counterpart of getClipHeight, again made non-negative with abs.
     */
    public static int getClipWidth(@NonNull Canvas canvas) {
        final Rect clipBounds = canvas.getClipBounds();
        return Math.abs(clipBounds.right - clipBounds.left);
    }

    /**
     * Can be called from any thread. The finishing check runs when the posted runnable executes
     * rather than when it is posted, so an activity that starts finishing in between shows no
     * dialog.
     */
    public static void showDialogAsync(final DialogBuilder builder) {
        builder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (builder.activity.isFinishing()) return;

                showDialogNow(builder.activity, builder);
            }
        });
    }

    /**
     * Long toast built on the application context, so it does not hold the activity;
     * showShortToastResAsync below is the short-duration twin.
     */
    public static void showToastResAsync(Activity activity, final int messageRes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastResNow(activity.getApplicationContext(), messageRes);
            }
        });
    }

    public static void showShortToastResAsync(Activity activity, final int messageRes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastRes(activity.getApplicationContext(), messageRes);
            }
        });
    }

    /**
     * Must be called on the UI thread; the async variants above post to it first.
     */
    private static void showToastResNow(final Context context, int messageRes) {
        final Toast toast = Toast.makeText(context, context.getText(messageRes), Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToastRes(Context context, int messageRes) {
        final Toast toast = Toast.makeText(context, context.getText(messageRes), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Posts to the UI thread and goes through setBadgeText, so 0 hides the view and values above 9
     * show "9+".
     */
    public static void setTextAsync(Activity activity, final TextView textView, final int value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBadgeText(textView, value);
            }
        });
    }

    /**
     * Opens the system details screen for the given package; if no activity can handle the intent,
     * the exception is printed and nothing opens.
     */
    public static void openAppSettings(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + packageName)));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a numeric-input dialog with Cancel and OK and passes the parsed number to the callback
     * on OK. The hint is set only when it is non-empty.
     */
    public static void showNumberInput(Activity activity, String hint, final ResultCallback2<Integer> callback) {
        final DialogBuilder builder = new DialogBuilder(activity);
        builder.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setCancelText(android.R.string.cancel);
        builder.setYesText(android.R.string.ok);
        if (!GeneralUtils.isEmpty(hint)) builder.setInputHint(hint);

        builder.setInputCallback(new ResultCallback<String>() {
            @Override
            public void result(@Nullable String number) {
                // Text that is not a valid int, e.g. "" or "2147483648" which overflows int,
                // throws inside parseInt; the exception is printed and the callback is not
                // invoked. An exception from the callback itself is caught here as well.
                try {
                    callback.result(Integer.parseInt(number));
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });

        showDialogAsync(builder);
    }

    /**
     * Lazily loads and caches the avatar color palette.
     */
    private static int[] getTextAvatarColors(@NonNull Context context) {
        // The first call's context decides the palette for the rest of the process; later calls
        // return the cached array whatever context they pass.
        if (avatarColors != null) return avatarColors;

        // Palette entries that are not colors read as 0. The TypedArray is recycled once copied
        // into the int array.
        final TypedArray ta = context.getResources().obtainTypedArray(R.array.text_avatar_colors);
        avatarColors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++)
            avatarColors[i] = ta.getColor(i, 0);
        ta.recycle();

        return avatarColors;
    }

    /**
     * Picks a color deterministically from the text so the same text always gets the same color;
     * empty text takes the first palette entry.
     */
    @ColorInt
    public static int getAvatarColor(@NonNull Context context, @Nullable String text) {
        final int[] colors = getTextAvatarColors(context);
        if (GeneralUtils.isEmpty(text)) return colors[0];

        // Sums the UTF-16 code units and takes the remainder by palette size: "Al" gives 65 + 108
        // = 173, which with a 6-color palette selects index 5.
        int value = 0;
        for (int i = 0; i < text.length(); i++)
            value += (int) text.charAt(i);
        final int colorIndex = value % colors.length;
        return colors[colorIndex];
    }

    /**
     * On the UI thread it returns at once. Otherwise it posts a runnable that notifies the lock
     * and waits on the lock in GeneralUtils.waitQuietly.
     */
    public static void runOnUiThreadAndWait(@NonNull Activity activity) {
        // check if currently on main thread
        if (isMainThread()) return;

        final Object lock = new Object();
        // The lock is held while posting, so the posted runnable cannot enter its synchronized
        // block and notify before this thread reaches waitQuietly.
        synchronized (lock) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });
            GeneralUtils.waitQuietly(lock);
        }
    }

    /**
     * Replaces only the right padding, in pixels, and keeps the other three sides; a null view is
     * ignored.
     */
    public static void setPaddingRight(@Nullable View v, int paddingPx) {
        if (v == null) return;
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), paddingPx, v.getPaddingBottom());
    }

    /**
     * Converts dp through dpToPx and truncates to whole pixels, so 10dp at density 1.5 gives 15px
     * and 1dp at 1.5 gives 1px.
     */
    public static void setPaddingRightDp(@Nullable View v, int paddingDp) {
        if (v == null) return;
        final Context context = v.getContext();
        if (context == null) return;
        final int paddingPx = (int) dpToPx(context, paddingDp);
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), paddingPx, v.getPaddingBottom());
    }

    /**
     * True if current thread is main (UI) thread, false otherwise.
     */
    public static boolean isMainThread() {
        // Compares the current thread with the main looper's thread by identity.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * A null edit text is ignored and null text clears the field. Otherwise the cursor goes to the
     * end of the new text, since setSelection is given its length.
     */
    public static void setTextSafe(EditText editText, String text) {
        if (editText == null) return;
        if (text == null) {
            editText.setText("");
            return;
        }
        editText.setText(text);
        editText.setSelection(text.length());
    }

    /**
     * Rounded clip with no inset from the edges.
     */
    public static void clipRoundRectDefault(@NonNull Context ctx, @NonNull Canvas canvas, float cornerRadiusPx) {
        ViewUtils.clipRoundRect(ctx, canvas, cornerRadiusPx, 0);
    }

    /**
     * Clips the canvas to a rounded rectangle the size of the current clip, inset by
     * maxRoundnessPx on every side, with corner radius cornerRadiusPx. Both values are normalized
     * so the path stays inside the clip.
     */
    public static void clipRoundRect(@NonNull Context ctx, @NonNull Canvas canvas, float cornerRadiusPx, float maxRoundnessPx) {
        float width = ViewUtils.getClipWidth(canvas);
        float height = ViewUtils.getClipHeight(canvas);

        // An empty clip leaves the canvas unchanged.
        if (width <= 0 || height <= 0) return;

        // The radius is capped at half the shorter edge, so the corner arcs never overlap; a
        // negative radius becomes 0.
        float minEdge = Math.min(width, height);

        //normalize radius
        if (cornerRadiusPx < 0) cornerRadiusPx = 0;
        else cornerRadiusPx = Math.min(cornerRadiusPx, minEdge / 2);

        final float MIN_BARE_CLIP_SIZE = SDK_INT == 24 ? ViewUtils.dpToPx(ctx, 1) : 0f; // on API 24 the clip is inset by at least 1dp
        // Example off API 24: width 100, height 40, radius 30. The radius is capped to 20,
        // minClipSize is max(0, 40 - 20) = 20, and an inset of 0 stays 0.
        float minClipSize = Math.max(MIN_BARE_CLIP_SIZE, minEdge - cornerRadiusPx);

        //normalize max clippiness
        if (maxRoundnessPx < 0 || maxRoundnessPx < MIN_BARE_CLIP_SIZE) maxRoundnessPx = Math.min(MIN_BARE_CLIP_SIZE, minClipSize);
        else maxRoundnessPx = Math.min(minClipSize, maxRoundnessPx);

        float max = maxRoundnessPx;
        float radius = cornerRadiusPx;

        Path mPath = new Path();

        // Traces the outline clockwise from the end of the top-left corner: top edge, top-right
        // arc from 270 degrees, right edge, bottom-right arc from 0, bottom edge, bottom-left arc
        // from 90, left edge, top-left arc from 180. Every coordinate is offset by the inset max.
        mPath.moveTo(max + radius, max + 0);
        mPath.lineTo(width - radius - max, max);
        mPath.arcTo(new RectF(width - 2 * radius - max, max, width - max, 2 * radius + max), 270f, 90f);
        mPath.lineTo(width - max, height - radius - max);
        mPath.arcTo(new RectF(width - 2 * radius - max, height - 2 * radius - max, width - max, height - max), 0f, 90f);
        mPath.lineTo(max + radius, height - max);
        mPath.arcTo(new RectF(max, height - 2 * radius - max, max + 2 * radius, height - max), 90f, 90f);
        mPath.lineTo(max, max + radius);
        mPath.arcTo(new RectF(max, max, max + 2 * radius, max + 2 * radius), 180f, 90f);
        mPath.close();
        canvas.clipPath(mPath);
    }

    /**
     * Walks up the parent chain from descendant. A view is not its own descendant, and a null on
     * either side gives false.
     */
    public static boolean isDescendant(View descendant, View parent) {
        if (descendant == null || parent == null) return false;

        ViewParent p = descendant.getParent();
        while (p != null) {
            if (p == parent) return true;
            p = p.getParent();
        }

        return false;
    }

    /**
     * DEFAULT keeps the layout's own button look; FULL and OUTLINED are applied in
     * setupDialogButton with the branding color.
     */
    public enum ButtonStyle {DEFAULT, FULL, OUTLINED}

    /**
     * Plain option holder for showDialogNow and setupDialogButton, which read its package-private
     * fields directly; nothing is built until the dialog is shown, so setters can be called in any
     * order.
     */
    public static final class DialogBuilder {
        /**
         * A button whose text is empty is hidden. Only yesText gets a default, set in the
         * constructor.
         */
        @Nullable
        String title, inputText, inputHint, yesText, noText, cancelText;
        @Nullable
        CharSequence message;
        /**
         * Selects which of two title text views in the layout is used; setInputCallback also turns
         * it on.
         */
        boolean titleBold = false;
        boolean messageLinks = false;

        /**
         * Null means no explicit type. The input field is still shown when an input callback is
         * set, and it then uses capitalized-sentence text input.
         */
        @Nullable
        Integer inputType = null;

        /**
         * Null actions are replaced in showDialogNow with the tertiary, secondary and primary ids
         * for yes, no and cancel.
         */
        @Nullable
        AnalyticsAction yesAction, noAction, cancelAction;

        /**
         * Run after the dialog is dismissed by the matching button. cancelRunnable also runs when
         * the dialog is cancelled without a button press.
         */
        @Nullable
        Runnable yesRunnable, noRunnable, cancelRunnable;
        @Nullable
        ResultCallback<String> inputCallback;

        /**
         * String resource for the see-more button; null leaves the overlay hidden.
         */
        @Nullable
        Integer seeMoreTextRes;

        /**
         * Passed to setCanceledOnTouchOutside; an outside touch then counts as a cancel and is
         * reported with cancelAction.
         */
        boolean cancelOnTouchOutside = true;
        boolean verticalButtons = false;
        boolean allCapsText = true;
        boolean fullWidthButtons = false;
        boolean centeredText = false;
        /**
         * yesFirst moves the yes button to the front of the button row and cancelLast moves cancel
         * to the end; see reorderButtons.
         */
        boolean yesFirst = false;
        boolean cancelLast = false;

        @NonNull
        private final Activity activity;

        @NonNull
        ButtonStyle yesStyle = ButtonStyle.DEFAULT, noStyle = ButtonStyle.DEFAULT, cancelStyle = ButtonStyle.DEFAULT;

        public DialogBuilder(@NonNull Activity activity) {
            this.activity = activity;
            // Yes has text by default, so a dialog shows at least an OK button unless the yes text
            // is set to empty.
            this.yesText = activity.getString(android.R.string.ok);
        }

        public DialogBuilder setTitleRes(@StringRes int val) {
            this.title = activity.getString(val);
            return this;
        }

        public DialogBuilder setTitle(@NonNull String val) {
            this.title = val;
            return this;
        }

        public DialogBuilder setMessage(@NonNull CharSequence val) {
            this.message = val;
            return this;
        }

        public DialogBuilder setMessageRes(@StringRes int val) {
            this.message = activity.getString(val);
            return this;
        }

        public DialogBuilder setMessageLinks(boolean val) {
            this.messageLinks = val;
            return this;
        }

        public DialogBuilder setInputText(@Nullable String val) {
            this.inputText = val;
            return this;
        }

        public DialogBuilder setInputHint(@NonNull String val) {
            this.inputHint = val;
            return this;
        }

        public DialogBuilder setInputHint(@StringRes int val) {
            this.inputHint = activity.getString(val);
            return this;
        }

        public DialogBuilder setInputType(@NonNull Integer val) {
            this.inputType = val;
            return this;
        }

        /**
         * Setting a callback makes the input field visible and also switches the title to the bold
         * text view.
         */
        public DialogBuilder setInputCallback(@NonNull ResultCallback<String> val) {
            this.inputCallback = val;
            titleBold = true;
            return this;
        }

        public DialogBuilder setSeeMoreTextRes(@Nullable Integer seeMoreTextRes) {
            this.seeMoreTextRes = seeMoreTextRes;
            return this;
        }

        public DialogBuilder setYesText(@NonNull String val) {
            this.yesText = val;
            return this;
        }

        public DialogBuilder setYesText(@StringRes int val) {
            this.yesText = activity.getString(val);
            return this;
        }

        public DialogBuilder setYesStyle(@NonNull ButtonStyle yesStyle) {
            this.yesStyle = yesStyle;
            return this;
        }

        public DialogBuilder setYesAction(@Nullable AnalyticsAction val) {
            this.yesAction = val;
            return this;
        }

        public DialogBuilder setYesRunnable(@NonNull Runnable val) {
            this.yesRunnable = val;
            return this;
        }

        public DialogBuilder setNoText(@NonNull String val) {
            this.noText = val;
            return this;
        }

        public DialogBuilder setNoText(@StringRes int val) {
            this.noText = activity.getString(val);
            return this;
        }

        public DialogBuilder setNoStyle(@NonNull ButtonStyle noStyle) {
            this.noStyle = noStyle;
            return this;
        }

        public DialogBuilder setNoAction(@Nullable AnalyticsAction val) {
            this.noAction = val;
            return this;
        }

        public DialogBuilder setNoRunnable(@NonNull Runnable val) {
            this.noRunnable = val;
            return this;
        }

        public DialogBuilder setCancelText(@NonNull String val) {
            this.cancelText = val;
            return this;
        }

        public DialogBuilder setCancelText(@StringRes int val) {
            this.cancelText = activity.getString(val);
            return this;
        }

        public DialogBuilder setCancelStyle(@NonNull ButtonStyle cancelStyle) {
            this.cancelStyle = cancelStyle;
            return this;
        }

        public DialogBuilder setCancelAction(@Nullable AnalyticsAction val) {
            this.cancelAction = val;
            return this;
        }

        public DialogBuilder setCancelRunnable(@NonNull Runnable val) {
            this.cancelRunnable = val;
            return this;
        }

        public DialogBuilder setCancelable(boolean val) {
            this.titleBold = val;
            return this;
        }

        public DialogBuilder setCancelOnTouchOutside(boolean val) {
            this.cancelOnTouchOutside = val;
            return this;
        }

        public DialogBuilder setCenteredText(boolean val) {
            this.centeredText = val;
            return this;
        }

        public DialogBuilder setVerticalButtons(boolean val) {
            this.verticalButtons = val;
            return this;
        }

        public DialogBuilder setButtonsEnabled(boolean val) {
            this.allCapsText = val;
            return this;
        }

        public DialogBuilder setFullWidthButtons(boolean val) {
            this.fullWidthButtons = val;
            return this;
        }

        public DialogBuilder setYesFirst(boolean val) {
            this.yesFirst = val;
            return this;
        }

        public DialogBuilder setCancelLast(boolean val) {
            this.cancelLast = val;
            return this;
        }
    }

    /**
     * Chooses the dialog theme and layout in showMultiChoiceNow; only CENTERED uses the default
     * dialog theme and cancel-on-outside-touch.
     */
    public enum MultiChoiceStyle {MULTI_CHOICE_DIALOG_STYLE_CENTERED, MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT, MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM}

    /**
     * Items are shown sorted by their order, from lowest up, so an order set after the add counts.
     */
    public static final class MultiChoiceBuilder {
        /**
         * Read directly by showMultiChoiceNow and by the adapter and ItemClickListener through the
         * adapter's builder field.
         */
        @NonNull
        final Activity activity;
        @NonNull
        final MultiChoiceStyle style;
        @Nullable
        String title, message;
        /**
         * Applied to the content container behind the list.
         */
        @ColorInt
        int backgroundColor = Color.WHITE;
        /**
         * Margin in dp set on all four sides of the content container, when its layout params
         * support margins.
         */
        int marginDp = 16;
        int selectedIndex = -1;

        /**
         * Filled by addItem and sorted in place with ITEM_ORDER when the dialog is shown.
         */
        @NonNull
        private final List<MultiChoiceItem> items = new ArrayList<MultiChoiceItem>();

        public MultiChoiceBuilder(@NonNull Activity activity, @NonNull MultiChoiceStyle style) {
            this.activity = activity;
            this.style = style;
        }

        /**
         * Returns the new item so its text, style, color, action and order can be set by chaining
         * after it was added.
         */
        @NonNull
        public MultiChoiceItem addItem(@NonNull AnalyticsAction onClick) {
            final MultiChoiceItem item = new MultiChoiceItem(activity, onClick);
            items.add(item);

            return item;
        }

        public MultiChoiceBuilder setTitleRes(int val) {
            this.title = activity.getString(val);
            return this;
        }

        public MultiChoiceBuilder setTitle(@NonNull String val) {
            this.title = val;
            return this;
        }

        public MultiChoiceBuilder setMessageRes(int val) {
            this.message = activity.getString(val);
            return this;
        }

        public MultiChoiceBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public MultiChoiceBuilder setMarginDp(int marginDp) {
            this.marginDp = marginDp;
            return this;
        }

        /** Item the list opens scrolled to (-1: the top). */
        public MultiChoiceBuilder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }
    }

    /**
     * Maps in MultiChoiceAdapter.bind to a row background and text color: black text for the two
     * LIGHT white styles, white text for the red and dark ones.
     */
    public enum ItemStyle {LIGHT_NO_BORDERS, LIGHT_ROUNDED, DARK_ROUNDED, LIGHT_RED_ROUNDED}

    /**
     * Null items sort first, and otherwise ascending by order; orders 2 and 5 compare as -3, so 2
     * comes first. Collections.sort is stable, so items with equal order keep the order they were
     * added in.
     */
    public static final Comparator<MultiChoiceItem> ITEM_ORDER = new Comparator<MultiChoiceItem>() {
        public int compare(MultiChoiceItem one, MultiChoiceItem two) {
            if (one == two) return 0;
            if (one == null) return -1;
            if (two == null) return 1;
            return one.order - two.order;
        }
    };

    public static final class MultiChoiceItem {
        /**
         * Analytics action reported on every tap of the row, whether or not the row has an action.
         */
        @NonNull
        final AnalyticsAction callback;

        @Nullable
        String text;

        @NonNull
        public ItemStyle style = ItemStyle.DARK_ROUNDED;

        /**
         * Passed with the callback to EventTracker when the row is tapped; it is not used for
         * drawing.
         */
        @Nullable
        Integer colorValue;

        /**
         * When set, a tap runs it and closes the dialog; when null, the tap is only reported.
         */
        @Nullable
        Runnable action;

        /**
         * Sort key read when the dialog is shown, so setting it after addItem still counts; lower
         * values are listed first.
         */
        int order = 0;

        @NonNull
        private final Activity activity;

        public MultiChoiceItem(@NonNull Activity activity, @NonNull AnalyticsAction callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public MultiChoiceItem setText(@StringRes int val) {
            this.text = activity.getString(val);
            return this;
        }

        public MultiChoiceItem setText(@NonNull String val) {
            this.text = val;
            return this;
        }

        public MultiChoiceItem setStyle(@NonNull ItemStyle style) {
            this.style = style;
            return this;
        }

        public MultiChoiceItem setColor(@NonNull Integer colorValue) {
            this.colorValue = colorValue;
            return this;
        }

        public MultiChoiceItem setAction(@NonNull Runnable val) {
            this.action = val;
            return this;
        }

        public MultiChoiceItem setOrder(int order) {
            this.order = order;
            return this;
        }
    }

    /**
     * A null date opens the picker on today's date. Calendar.MONTH is zero-based, which is also
     * what DatePickerDialog expects, so it is passed on unchanged.
     */
    public static void showDatePicker(@NonNull Activity activity, @Nullable GregorianCalendar date, @NonNull DatePickerDialog.OnDateSetListener listener) {
        if (date == null) date = new GregorianCalendar();

        showDatePicker(activity, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), listener);
    }

    /**
     * Builds the picker on themedContext, so the Holo dialog theme applies on the devices
     * isSamsungTablet matches, and shows it through showDialog, which skips finishing activities.
     */
    public static void showDatePicker(@NonNull Activity activity, int year, int monthOfYear, int dayOfMonth,
                                      @NonNull DatePickerDialog.OnDateSetListener listener) {
        final DatePickerDialog dialog = new DatePickerDialog(themedContext(activity), listener, year, monthOfYear, dayOfMonth);

        showDialog(activity, dialog);
    }

    /**
     * Posts the build to the UI thread, so it can be called from any thread.
     */
    public static void showMultiChoice(@NonNull final MultiChoiceBuilder builder) {
        builder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMultiChoiceNow(builder);
            }
        });
    }

    /**
     * Builds and shows the multi-choice dialog: a theme and layout from the style, dismissal
     * wiring, content styling, a sorted list adapter sharing a clicked flag, and a cancel listener
     * that reports only when no row acted.
     */
    private static void showMultiChoiceNow(final MultiChoiceBuilder builder) {
        final androidx.appcompat.app.AlertDialog dialog;
        final int contentRes;

        if (builder.style == MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM) {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(builder.activity, R.style.BottomOptionsDialogTheme).create();
            contentRes = R.layout.dialog_multi_choice_bottom;
        } else if (builder.style == MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT) {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(builder.activity, R.style.TopRightOptionsDialogTheme).create();
            contentRes = R.layout.dialog_multi_choice_top_right;
        } else {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(builder.activity).create();
            contentRes = R.layout.dialog_multi_choice_centered;
        }

        // For CENTERED an outside touch cancels the dialog, which reaches the cancel listener
        // below and reports the primary id unless a row already acted.
        if (builder.style == MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            final Window window = dialog.getWindow();
            if (window != null) {
                final View decorView = window.getDecorView();

                // On API 23 and later the status bar gets the app's status bar color and dark
                // icons while the overflow dialog covers it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getColor(builder.activity, R.color.app_system_status_bar_background_color));
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                // For the overflow styles, the first touch that reaches the decor view removes
                // this listener and dismisses the dialog. Returning false lets the touch go on as
                // normal. Dismissing this way does not go through the cancel listener, so nothing
                // is reported.
                decorView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        decorView.setOnTouchListener(null);
                        dialog.dismiss();
                        return false;
                    }
                });
            }
        }

        final View view = builder.activity.getLayoutInflater().inflate(contentRes, null);

        final View bgContainer = view.findViewById(R.id.dialog_multi_choice_bg_container);
        // The no-op click makes the content container consume touches on itself, so they do not
        // fall through to the decor listener and close the dialog.
        setNoOpClick(bgContainer);

        bgContainer.setBackgroundColor(builder.backgroundColor);

        // margins are applied around the dialog content itself
        final int desiredMarginPx = (int) dpToPx(builder.activity, builder.marginDp);
        final ViewGroup.LayoutParams params = bgContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams castedParams = (ViewGroup.MarginLayoutParams) params;
            castedParams.bottomMargin = desiredMarginPx;
            castedParams.topMargin = desiredMarginPx;
            castedParams.leftMargin = desiredMarginPx;
            castedParams.rightMargin = desiredMarginPx;
        }

        final TextView title = (TextView) view.findViewById(R.id.dialog_multi_choice_title_textview);
        // Title and message are hidden when empty, so a dialog with neither shows only the list.
        if (GeneralUtils.isEmpty(builder.title)) title.setVisibility(View.GONE);
        else title.setText(builder.title);

        final TextView message = (TextView) view.findViewById(R.id.dialog_multi_choice_message_textview);
        if (GeneralUtils.isEmpty(builder.message)) message.setVisibility(View.GONE);
        else message.setText(builder.message);

        // One-element array so the adapter's ItemClickListener and the cancel listener below can
        // share a mutable flag.
        final boolean[] clicked = new boolean[]{false};

        final ListView listView = (ListView) view.findViewById(R.id.dialog_multi_choice_listview);
        listView.setDividerHeight(0);

        // Sorting the builder's own list happens right before the adapter is built, so orders set
        // after addItem are still honored.
        Collections.sort(builder.items, ITEM_ORDER);
        final MultiChoiceAdapter adapter = new MultiChoiceAdapter(builder.activity, android.R.layout.simple_list_item_1, builder.items, builder,
                clicked, dialog);
        listView.setAdapter(adapter);
        // Negative values, including the default -1, keep the list at its top.
        if (builder.selectedIndex >= 0) listView.setSelection(builder.selectedIndex);

        // Reports a cancel with the primary id, unless a row with an action has already set the
        // flag.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (clicked[0]) return;

                final AnalyticsPageContext context = EventTracker.resolveForContext(builder.activity);
                EventTracker.reportWithSource(builder.activity, context, EventTracker.getPrimaryId());
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Binds MultiChoiceItem rows and carries the builder, the shared clicked flag and the dialog,
     * which ItemClickListener reads from it.
     */
    static final class MultiChoiceAdapter extends ItemListAdapter<MultiChoiceItem> {
        @NonNull
        final MultiChoiceBuilder builder;
        @NonNull
        public final boolean[] clicked;
        @NonNull
        public final androidx.appcompat.app.AlertDialog dialog;

        MultiChoiceAdapter(@NonNull Context context, int resource, List<MultiChoiceItem> items, @NonNull MultiChoiceBuilder builder,
                           @NonNull boolean[] clicked, @NonNull androidx.appcompat.app.AlertDialog dialog) {
            super(context, resource, items);
            this.builder = builder;
            this.clicked = clicked;
            this.dialog = dialog;
        }

        /**
         * Uses the text1 view of the simple list layout. Each item's style sets background and
         * text color, with DARK_ROUNDED as the fallback for any unlisted style.
         */
        @Override
        protected void bind(int pos, MultiChoiceItem item, View v) {
            final TextView tv = (TextView) v.findViewById(android.R.id.text1);

            tv.setText(item.text);

            switch (item.style) {
                case LIGHT_NO_BORDERS:
                    tv.setBackgroundResource(R.drawable.options_overflow_item_no_border_background);
                    tv.setTextColor(Color.BLACK);
                    break;

                case LIGHT_ROUNDED:
                    tv.setBackgroundResource(R.drawable.options_overflow_item_white);
                    tv.setTextColor(Color.BLACK);
                    break;

                case LIGHT_RED_ROUNDED:
                    tv.setBackgroundResource(R.drawable.options_overflow_item_red);
                    tv.setTextColor(Color.WHITE);
                    break;

                case DARK_ROUNDED:
                default:
                    tv.setBackgroundResource(R.drawable.options_overflow_item_dark);
                    tv.setTextColor(Color.WHITE);
                    break;
            }

            // A new listener is attached on every bind, so a recycled row view always acts for the
            // item it currently shows.
            tv.setOnClickListener(new ItemClickListener(this, item));
        }
    }

    /**
     * Inflates dialog_content and configures title, message, optional input, three buttons, button
     * layout and the see-more overlay from the builder. It then installs cancel, show and dismiss
     * listeners before showing the dialog.
     */
    private static void showDialogNow(final Activity activity, final DialogBuilder builder) {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_content, null);

        // Only the chosen title view is touched; the other keeps whatever visibility the layout
        // gives it.
        final TextView titleTxt = (TextView) view.findViewById(builder.titleBold ? R.id.dialog_content_title_textview_bold
                : R.id.dialog_content_title_textview_normal);
        if (GeneralUtils.isEmpty(builder.title)) titleTxt.setVisibility(View.GONE);
        else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(builder.title);
            titleTxt.setGravity(builder.centeredText ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        final RETextView messageTxt = (RETextView) view.findViewById(R.id.dialog_content_message_textview);
        // The message is shown only when its string form is non-empty; a CharSequence with spans
        // keeps them, since setText receives it as is.
        if (builder.message != null && !GeneralUtils.isEmpty(builder.message.toString())) {
            messageTxt.setVisibility(View.VISIBLE);
            // With links on, web URLs and email addresses are linkified and become tappable
            // through LinkMovementMethod, and the text view's own link analytics is turned off.
            // With links off, auto-linking is cleared.
            if (builder.messageLinks) {
                messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
                messageTxt.setHandleLinkClickAnalytics(false);
                messageTxt.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                messageTxt.setLinksClickable(true);
            } else {
                messageTxt.setAutoLinkMask(0);
                messageTxt.setLinksClickable(false);
            }
            messageTxt.setText(builder.message);
            messageTxt.setGravity(builder.centeredText ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else
            messageTxt.setVisibility(View.GONE);

        final EditText inputEt = (EditText) view.findViewById(R.id.dialog_content_edittext);
        // The input field appears when either an input type or an input callback is set; the hint
        // and starting text are null-tolerant TextView setters.
        if (builder.inputType == null && builder.inputCallback == null)
            inputEt.setVisibility(View.GONE);
        else {
            inputEt.setInputType(builder.inputType == null ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : builder.inputType);
            inputEt.setText(builder.inputText);
            inputEt.setHint(builder.inputHint);
        }

        // Missing analytics actions fall back to fixed ids: tertiary for yes, secondary for no,
        // primary for cancel. The cancel action is also what the cancel listener reports.
        final AnalyticsAction yesAction = builder.yesAction == null ? EventTracker.getTertiaryId() : builder.yesAction;
        final AnalyticsAction noAction = builder.noAction == null ? EventTracker.getSecondaryId() : builder.noAction;
        final AnalyticsAction cancelAction = builder.cancelAction == null ? EventTracker.getPrimaryId() : builder.cancelAction;

        final boolean[] clicked = new boolean[]{false};

        // All three buttons share the clicked flag; yes gets a composite runnable, while cancel
        // and no run their builder runnables directly.
        setupDialogButton(activity, dialog, view, clicked,
                R.id.dialog_content_cancel_button, builder.cancelText, builder.cancelStyle,
                builder, cancelAction, builder.cancelRunnable);

        setupDialogButton(activity, dialog, view, clicked,
                R.id.dialog_content_no_button, builder.noText, builder.noStyle,
                builder, noAction, builder.noRunnable);

        setupDialogButton(activity, dialog, view, clicked,
                R.id.dialog_content_yes_button, builder.yesText, builder.yesStyle,
                builder, yesAction, new Runnable() {
                    @Override
                    public void run() {
                        // yesRunnable runs first, then the input callback receives the field's
                        // text as it is at click time; the dialog is already dismissed when both
                        // run.
                        if (builder.yesRunnable != null) builder.yesRunnable.run();
                        if (builder.inputCallback != null) builder.inputCallback.result(inputEt.getText().toString());
                    }
                });

        final LinearLayout buttonsContainer = (LinearLayout) view.findViewById(R.id.dialog_content_buttons_container);
        // Reordering happens before the layout params pass below, so the loop over children sees
        // the final order.
        reorderButtons(buttonsContainer, builder);

        final ViewGroup.LayoutParams containerParams = buttonsContainer.getLayoutParams();
        // The row stretches only with fullWidthButtons; its height and every child's height are
        // forced to WRAP_CONTENT whatever the layout file says.
        containerParams.width = builder.fullWidthButtons ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonsContainer.setLayoutParams(containerParams);

        for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
            final View child = buttonsContainer.getChildAt(i);
            final ViewGroup.LayoutParams childParams = child.getLayoutParams();
            childParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            child.setLayoutParams(childParams);
        }

        // A vertical row stacks the buttons; otherwise the layout's own orientation is kept.
        if (builder.verticalButtons) buttonsContainer.setOrientation(LinearLayout.VERTICAL);

        // Runs after the buttons are configured, because the overlay sits over the buttons
        // container.
        setupSeeMore(activity, builder, view);

        // Handles back press and outside touch; a button press sets clicked first, so only a
        // cancel without a button press runs cancelRunnable and reports cancelAction.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (clicked[0]) return; // if clicked, cancel event was reported by the button click

                if (builder.cancelRunnable != null) builder.cancelRunnable.run();

                final AnalyticsPageContext context = EventTracker.resolveForContext(activity);
                EventTracker.reportWithSource(activity, context, cancelAction);
            }
        });

        // Runs after the window is up, when focusing the input and showing the keyboard can take
        // effect; it is called even when the input field is hidden.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                focusAndResetText(activity, inputEt);
            }
        });

        // Hides the keyboard whatever closed the dialog: a button, a cancel or a programmatic
        // dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboard(activity, inputEt);
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Reports its analytics action, then scrolls the content down by half the scroll view's
     * height; for a 600px view each tap scrolls 300px.
     */
    private static class SeeMoreClickListener implements View.OnClickListener {
        private final AnalyticsAction action;
        private final ScrollView scrollView;
        private final Context context;

        SeeMoreClickListener(AnalyticsAction action, ScrollView scrollView, Context context) {
            this.action = action;
            this.scrollView = scrollView;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            final AnalyticsPageContext context = EventTracker.resolveForContext(this.context);
            EventTracker.reportWithSource(this.context, context, action);

            scrollView.smoothScrollBy(0, scrollView.getHeight() / 2);
        }
    }

    /**
     * Moves the yes button to the first slot and/or the cancel button to the last slot. Yes is
     * moved first, so with both flags set yes leads and cancel ends the row.
     */
    private static void reorderButtons(@NonNull ViewGroup container, @NonNull DialogBuilder builder) {
        if (builder.yesFirst) {
            final View yesButton = container.findViewById(R.id.dialog_content_yes_button);
            final ViewGroup.LayoutParams yesLayoutParams = yesButton.getLayoutParams();
            // The layout params are saved before removal and passed back to addView, so margins
            // and width set in setupDialogButton survive the move.
            container.removeView(yesButton);
            container.addView(yesButton, 0, yesLayoutParams);
        }

        if (builder.cancelLast) {
            final View cancelButton = container.findViewById(R.id.dialog_content_cancel_button);
            final ViewGroup.LayoutParams cancelLayoutParams = cancelButton.getLayoutParams();
            container.removeView(cancelButton);
            container.addView(cancelButton, container.getChildCount(), cancelLayoutParams);
        }
    }

    /**
     * Sets the new visibility at once and then plays a 300 ms alpha animation over it, so
     * visibility checks see the final state even while the fade runs. The call returns early when
     * nothing changes.
     */
    public static void animateVisibilityFade(final View view, final int newVisibility) {
        if (view.getVisibility() == newVisibility) return;

        view.setVisibility(newVisibility);

        final AlphaAnimation animation;

        if (newVisibility == View.GONE || newVisibility == View.INVISIBLE)
            animation = new AlphaAnimation(1, 0);
        else
            animation = new AlphaAnimation(0, 1);

        animation.setDuration(300);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Clearing first drops any running fade, so quick repeated calls start from the new state
        // instead of queuing.
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * Fades and, when the view has a View parent, slides vertically over 300 ms with an overshoot;
     * the callback runs after the animation ends. Unchanged visibility returns without animating
     * or calling the callback.
     */
    public static void animateVisibility(View view, int visibility, @Nullable Runnable callback) {
        if (view.getVisibility() == visibility) return;

        view.setVisibility(visibility);

        final Animation alphaAnimation;
        if (visibility == View.GONE || visibility == View.INVISIBLE)
            alphaAnimation = new AlphaAnimation(1, 0);
        else
            alphaAnimation = new AlphaAnimation(0, 1);

        alphaAnimation.setDuration(300);

        final Integer startOffsetY;

        final ViewParent parent = view.getParent();
        // Offset equals the gap between the view's bottom and its parent's bottom. Parent 800px,
        // view top 600 and height 150 give 50: hiding slides down 50px, showing slides up from
        // 50px below.
        if (parent instanceof View)
            startOffsetY = ((View) parent).getMeasuredHeight() - view.getTop() - view.getMeasuredHeight();
        else
            startOffsetY = null;

        final TranslateAnimation translateAnimation;

        if (startOffsetY != null) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, startOffsetY);
            } else {
                translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, startOffsetY,
                        Animation.ABSOLUTE, 0f);
            }

            translateAnimation.setDuration(300);
        } else
            translateAnimation = null;

        // true makes the set's overshoot interpolator apply to both the fade and the slide.
        final AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new OvershootInterpolator());
        set.addAnimation(alphaAnimation);

        if (translateAnimation != null) set.addAnimation(translateAnimation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                if (callback != null) callback.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.clearAnimation();
        view.startAnimation(set);
    }

    /**
     * Animates the layout height from the current measured height to targetHeight over 300 ms by
     * rewriting layout params on each frame.
     */
    public static void animateHeight(final View view, float targetHeight) {
        view.clearAnimation();
        final float startHeight = view.getMeasuredHeight();
        final float delta = targetHeight - startHeight;

        // the animation only drives the timing; no alpha is applied
        final Animation animation = new AlphaAnimation(0, 0) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                final ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null) return;
                // Start 100 and target 300 give 200 at the halfway point; the last frame sets 300,
                // and that value stays after the animation since it lives in the layout params.
                lp.height = (int) (startHeight + interpolatedTime * delta);
                view.setLayoutParams(lp);
            }
        };
        animation.setDuration(300);
        animation.setFillAfter(false);
        view.startAnimation(animation);
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * API 21 and later scans all networks for a connected Wi-Fi one; older versions query the
     * Wi-Fi type directly.
     */
    public static boolean hasWifi(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (SDK_INT >= 21) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) return true;
            }
            return false;
        } else {
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
    }

    /**
     * True if either the GPS or the network provider is enabled; a missing location service counts
     * as disabled.
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        final LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (mLocationManager == null) return false;

        boolean gpsEnabled = false, networkEnabled = false;

        // Each provider is queried in its own try, so a failing query leaves only its own flag
        // false.
        try {
            gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable ex) {
        }

        try {
            networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable ex) {
        }

        return gpsEnabled || networkEnabled;
    }

    public static void openLocationSettings(@NonNull Context context) {
        try {
            context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Alpha is applied only on API 11 and later; below that the call does nothing.
     */
    public static void setViewAlpha(@Nullable View view, float value) {
        if (view == null) return;

        if (SDK_INT >= 11) {
            view.setAlpha(value);
        }
    }

    /**
     * Dispatches a synthetic ACTION_CANCEL at (0, 0), so the group and its children drop any
     * gesture in progress; the event is recycled once dispatched.
     */
    public static void cancelTouch(ViewGroup viewGroup) {
        final long downTime = SystemClock.uptimeMillis(), eventTime = SystemClock.uptimeMillis();
        final MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        viewGroup.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();
    }

    /**
     * Blur radius 5 with zero offset draws an even glow around the text rather than a drop shadow.
     */
    public static void setShadowColor(TextView textView, int color) {
        textView.setShadowLayer(5, 0, 0, color);
    }

    /**
     * Uses setBackground on API 16 and later and the older setBackgroundDrawable below, with the
     * same effect.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        if (SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * The empty listener makes the view clickable so it consumes taps. Marking it unimportant
     * keeps accessibility services from offering it as a control.
     */
    public static void setNoOpClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        AccessibilityHelper.setImportance(view, AccessibilityHelper.Importance.NO);
    }

    /**
     * Recursively clears the pressed state of the view and all its descendants, and cancels any
     * ButtonBackground press animation along the way.
     */
    public static void releasePressState(@Nullable View view) {
        if (view == null) return;

        if (view.isPressed()) view.setPressed(false);

        final Drawable bg = view.getBackground();
        if (bg instanceof ButtonBackground) ((ButtonBackground) bg).cancelPress();

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                releasePressState(child);
            }
        }
    }

    /**
     * Finds the filters in the text after both are normalized and highlights every non-overlapping
     * match, or only the first match per filter when one is true. Match positions come from the
     * normalized text and are applied to the original text.
     */
    @NonNull
    public static Spanned highlightAll(String text, int highlightColor, boolean one, @NonNull String... filters) {
        final List<Pair<Integer, Integer>> toHighlight = new ArrayList<Pair<Integer, Integer>>();
        final String normalizedText = GeneralUtils.normalizeForSearch(text);
        for (String filter : filters) {
            final String normalizedFilter = GeneralUtils.normalizeForSearch(filter);
            if (GeneralUtils.isEmpty(normalizedFilter)) continue;

            // The next search starts after the current match, so matches do not overlap: "aaaa"
            // with filter "aa" yields (0,2) and (2,4). Filters that normalize to empty were
            // already skipped above.
            int i = normalizedText.indexOf(normalizedFilter);
            while (i != -1) {
                toHighlight.add(new Pair<Integer, Integer>(i, i + normalizedFilter.length()));

                if (one) break;

                i = normalizedText.indexOf(normalizedFilter, i + normalizedFilter.length());
            }
        }

        return highlightRanges(text, highlightColor, toHighlight);
    }

    @NonNull
    public static Spanned highlight(String text, int highlightColor, @NonNull String... filters) {
        return highlightAll(text, highlightColor, false, filters);
    }

    /**
     * Highlights passed ranges single color {@code textColor} and bold.
     */
    @NonNull
    public static Spanned highlightRanges(String text, int textColor, @NonNull List<Pair<Integer, Integer>> rangesOfHighlights) {
        // Each range gets its own color and bold spans. A range that setSpan rejects is printed
        // and skipped while the other ranges are still applied.
        final Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(text);

        for (Pair<Integer, Integer> p : rangesOfHighlights) {
            int i1 = p.getFirst(), i2 = p.getSecond();
            try {
                final ForegroundColorSpan span = new ForegroundColorSpan(textColor);
                final StyleSpan ss2 = new StyleSpan(Typeface.BOLD);

                wordToSpan.setSpan(span, i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordToSpan.setSpan(ss2, i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return wordToSpan;
    }

    /**
     * Exact-class search among the ancestors; see the three-argument overload.
     */
    @Nullable
    public static <T extends View> T findView(@Nullable View view, @Nullable Class<T> classType) {
        return findView(view, classType, true);
    }

    /**
     * Searches the ancestors of {@code view} (not its children) for a view of type {@code classType}.
     */
    @Nullable
    public static <T extends View> T findView(@Nullable View view, @Nullable Class<T> classType, boolean pure) {
        // findParentOfType stops at the nearest matching ancestor, so the lookup in the returned
        // chain yields that nearest one, or null when no ancestor matches.
        final List<View> views = findParentOfType(view, classType, pure);
        return findViewInList(views, classType, pure);
    }

    @Nullable
    public static <T extends View> T findViewInList(@Nullable List<View> views, @Nullable Class<T> classType) {
        return findViewInList(views, classType, true);
    }

    /**
     * Finds view of type designated by {@code classType} in passed {@code views} and returns it. If such can't be found, returns null. If pure is true, the
     * view's class must be exactly {@code classType}, otherwise it can also be a subclass of it.
     */
    @Nullable
    public static <T extends View> T findViewInList(@Nullable List<View> views, @Nullable Class<T> classType, boolean pure) {
        // Returns the first non-null view whose class passes classMatches; the cast is unchecked
        // and relies on that test.
        if (views == null || classType == null) return null;

        for (View v : views) {
            if (v == null) continue;

            if (classMatches(classType, v.getClass(), pure)) {
                return (T) v;
            }
        }

        return null;
    }

    /**
     * Tries the class types in argument order and returns the first hit, so an earlier type wins
     * even when a later type matches a nearer ancestor.
     */
    @Nullable
    public static View findViewOfAny(@Nullable View view, boolean pure, @Nullable Class<? extends View>... classTypes) {
        if (classTypes == null) return null;

        for (Class<? extends View> classType : classTypes) {
            final View result = findView(view, classType, pure);
            if (result != null) return result;
        }

        return null;
    }

    /**
     * pure requires the exact class; otherwise a subclass of classType also matches.
     */
    private static boolean classMatches(Class<?> classType, Class<?> checkClassType, boolean pure) {
        return pure ? classType.equals(checkClassType) : classType.isAssignableFrom(checkClassType);
    }

    /**
     * Spinner adapter whose dropdown rows get a minimum height from default_square_button_size and
     * centered text when the row is a TextView.
     */
    public static <T> ItemListAdapter<T> createSpinnerAdapter(final Context context, T[] values) {
        return new ItemListAdapter<T>(context, android.R.layout.simple_spinner_item, values) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                final View dropDownView = super.getDropDownView(position, convertView, parent);
                dropDownView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
                if (dropDownView instanceof TextView) ((TextView) dropDownView).setGravity(Gravity.CENTER);
                return dropDownView;
            }
        };
    }

    public static boolean getPrefBoolean(Context context, String name, String field, boolean defaultValue) {
        return getPrefs(context, name).getBoolean(field, defaultValue);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write is done; the other
     * put helpers below do the same.
     */
    public static void putPrefBoolean(Context context, String name, String field, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putBoolean(field, value);
        editor.commit();
    }

    public static void putPrefInt(Context context, String name, String field, int value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putInt(field, value);
        editor.commit();
    }

    public static void putPrefString(Context context, String name, String field, String value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        // A null value is stored as "", so a later getPrefString returns "" rather than its
        // default for this field.
        editor.putString(field, value == null ? "" : value);
        editor.commit();
    }

    public static void putPrefLong(Context context, String name, String field, long var) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putLong(field, var);
        editor.commit();
    }

    public static Long getPrefLong(Context context, String name, String field, Long defaultValue) {
        return getPrefs(context, name).getLong(field, defaultValue);
    }

    public static String getPrefString(Context context, String name, String field, String defaultValue) {
        return getPrefs(context, name).getString(field, defaultValue);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, 0);
    }

    /**
     * Looks up one cookie for the url by exact, case-sensitive name after trimming; a blank key or
     * an empty cookie string returns null.
     */
    public static String getCookieValue(String url, String key) {
        if (GeneralUtils.isBlank(key)) return null;

        final String cookieData = CookieManager.getInstance().getCookie(url);
        if (GeneralUtils.isBlank(cookieData)) return null;

        // A pair splits at its first "=", so values such as base64 ending in "=" are kept whole.
        // A key that appears twice returns the first value.
        for (String part : cookieData.split(";")) {
            if (GeneralUtils.isBlank(part)) continue;

            final String[] withValue = part.split("=", 2);
            if (withValue.length != 2 || withValue[0] == null || withValue[1] == null) continue;
            withValue[0] = withValue[0].trim();
            withValue[1] = withValue[1].trim();

            // For "a=1; b=x=" and key "b" the result is "x=", since the split keeps the rest of
            // the pair intact.
            if (!GeneralUtils.isBlank(withValue[0]) && withValue[0].equals(key)) return withValue[1];
        }

        return null;
    }

    @Nullable
    public static List<View> findParentOfType(@Nullable View view, @Nullable Class<? extends View> parentClass) {
        return findParentOfType(view, parentClass, true);
    }

    @Nullable
    public static List<View> findParentOfType(@Nullable View view, @Nullable Class<? extends View> parentClass, boolean pure) {
        return findParentOfType(view, parentClass, new ArrayList<View>(), pure);
    }

    /**
     * Recursively collects ancestors, starting with the parent, not the view itself, until one
     * matches and returns the path including the match. Reaching the top without a match discards
     * the path and returns null.
     */
    @Nullable
    private static List<View> findParentOfType(@Nullable View view, @Nullable Class<? extends View> parentClass, @NonNull List<View> results, boolean pure) {
        if (view == null || parentClass == null) return null;

        final ViewParent parent = view.getParent();
        if (!(parent instanceof View)) return null;

        results.add((View) parent);
        if (classMatches(parentClass, parent.getClass(), pure)) return results;
        else return findParentOfType(((View) parent), parentClass, results, pure);
    }

    /**
     * Depth-first search for the first view, starting with {@code view} itself, whose class is assignable to any of {@code viewClasses}. Returns null if
     * none is found.
     */
    private static View findViewOfClasses(View view, List<Class<?>> viewClasses) {
        // The check is made before descending, so a matching container is returned without looking
        // at its children.
        final boolean matches = isViewEligible(view, viewClasses);
        if (matches) return view;

        final ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;

        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                final View result = findViewOfClasses(group.getChildAt(i), viewClasses);
                if (result != null) return result;
            }
        }

        return null;
    }

    /**
     * Matches when the view's class is any of the listed classes or a subclass of one.
     */
    private static boolean isViewEligible(View view, List<Class<?>> viewClasses) {
        boolean matches = false;

        for (Class viewClass : viewClasses) {
            if (viewClass.isAssignableFrom(view.getClass())) {
                matches = true;
                break;
            }
        }
        return matches;
    }

    /**
     * Searches the view and its descendants, unlike the findView family, which searches ancestors.
     */
    public static View findViewOfAny(View view, Class<?>... viewClasses) {
        final List<Class<?>> classes = new ArrayList<Class<?>>();
        Collections.addAll(classes, viewClasses);

        return findViewOfClasses(view, classes);
    }

    /**
     * Only LinearLayoutManager and its subclasses are handled; other layout managers give null. An
     * empty list yields the manager's "no position" value rather than null.
     */
    @Nullable
    public static Integer getFirstVisiblePosition(@Nullable RecyclerView recyclerView) {
        if (recyclerView == null) return null;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return null;
        if (!(layoutManager instanceof LinearLayoutManager)) return null;

        return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }

    /**
     * Pixel top of the first visible child relative to the RecyclerView; paired with its position
     * it describes the current scroll state. Null when the position or its view cannot be found.
     */
    @Nullable
    public static Integer findFirstVisibleTop(@Nullable RecyclerView recyclerView) {
        Integer pos = getFirstVisiblePosition(recyclerView);
        if (pos == null) return null;

        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return null;

        final View firstVisibleChild = layoutManager.findViewByPosition(pos);
        if (firstVisibleChild == null) return null;

        return firstVisibleChild.getTop();
    }

    /**
     * Same rules as getFirstVisiblePosition, for the last visible item.
     */
    @Nullable
    public static Integer findLastVisiblePosition(@Nullable RecyclerView recyclerView) {
        if (recyclerView == null) return null;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return null;
        if (!(layoutManager instanceof LinearLayoutManager)) return null;

        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    /**
     * Accepts a code with exactly one hyphen, such as "en-US". The pair must be in
     * Locale.getAvailableLocales, but only the language part is then applied. Anything else, such
     * as "en" or "pt-BR-x", returns the context unchanged.
     */
    @Nullable
    public static Context withLocale(@Nullable Context context, @Nullable String localeCode) {
        if (context == null || localeCode == null) return context;

        String[] codes = localeCode.split("-");
        if (codes.length != 2) return context;

        String lang = codes[0];
        String region = codes[1];

        if (GeneralUtils.isEmpty(lang) || GeneralUtils.isEmpty(region)) return context;
        Locale locale = new Locale(lang, region);

        boolean has = false;
        for (Locale supportedLocale : Locale.getAvailableLocales()) {
            if (GeneralUtils.equalsNullSafe(supportedLocale, locale)) {
                has = true;
                break;
            }
        }

        if (!has) return context;
        locale = new Locale(lang);

        // Also changes the JVM-wide default locale, which affects later formatting anywhere in the
        // process.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        // API 24 and later returns a new configuration context; older versions update the given
        // context's resources in place and return that same context.
        if (SDK_INT >= 24) {
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            return context.createConfigurationContext(config);
        }

        config.locale = locale;
        if (SDK_INT >= 17) {
            config.setLayoutDirection(locale);
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        return context;
    }

    /**
     * API 11 and later stores a plain-text clip; older versions use the legacy text clipboard.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text) {
        if (SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Adds a leading "#" when missing, so "FF0000" and "#FF0000" parse the same. Empty or
     * unparseable input returns defaultCode.
     */
    @ColorInt
    @NonNull
    public static Integer parseColor(@Nullable String colorCode, @NonNull Integer defaultCode) {
        if (GeneralUtils.isEmpty(colorCode)) return defaultCode;

        try {
            final String realColor = colorCode.startsWith("#") ? colorCode : "#" + colorCode;
            return Color.parseColor(realColor);
        } catch (Throwable ex) {
            return defaultCode;
        }
    }

    @ColorInt
    @Nullable
    public static Integer parseColorOrNull(String colorCode) {
        return parseColor(colorCode, null);
    }

    /**
     * Masks off alpha and prints six upper-case hex digits without "#": 0x80FF8800 gives "FF8800",
     * and 0x0000000A gives "00000A".
     */
    public static String toHexColor(int color) {
        try {
            return String.format("%06X", color & 0xFFFFFF);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return "FFFFFF";
        }
    }

    /**
     * Absolute screen coordinates of the view's top-left corner.
     */
    @NonNull
    public static Point getScreenLocation(@NonNull View v) {
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * Measures the view with unconstrained specs, lays it out at its natural size at (0, 0) and
     * copies the drawing cache. The copy stays valid after the cache is disabled again.
     */
    @NonNull
    public static Bitmap createBitmapFromView(@NonNull View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Line endings become "\n" with no trailing newline. On a read error the text gathered so far
     * is returned, possibly empty.
     */
    public static String readRawText(Context context, int rawResId) {
        final StringBuilder sb = new StringBuilder();

        try {
            final BufferedReader br = new BufferedReader(
                    new InputStreamReader(context.getResources().openRawResource(rawResId)));
            String line = br.readLine();
            while (line != null) {
                sb.append(line);

                line = br.readLine();
                if (line != null) sb.append("\n");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * True if the text, laid out centered within the given bounds, does not fully fit into their height.
     */
    public static boolean textOverflows(TextPaint paint, float left, float top, float right, float bottom, String text) {
        // Empty text never overflows.
        if (GeneralUtils.isEmpty(text)) return false;
        final float height = bottom - top;

        StaticLayout staticLayout = new StaticLayout(text, paint, (int) Math.abs(right - left), Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        int lastFullLine = staticLayout.getLineCount() - 1;
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            int b = staticLayout.getLineBottom(i);
            if (b > height) {
                lastFullLine = i - 1;
                break;
            }
        }

        // Not even the first line fits, which counts as overflow.
        if (lastFullLine < 0) return true;

        int end;
        try {
            end = staticLayout.getLineEnd(lastFullLine);
        } catch (Throwable ex) {
            end = text.length();
        }
        final int endIndx = Math.max(0, end);

        // Any characters after the end of the last full line mean the text does not fit.
        int leftLen = text.length() - endIndx;
        return leftLen != 0;
    }

    /**
     * Parses HTML with the single-argument fromHtml, which later API levels mark deprecated in
     * favor of a flags overload.
     */
    public static Spanned toSpanned(String html) {
        //noinspection deprecation
        return Html.fromHtml(html);
    }

    /**
     * Posts a short toast built on the activity itself to the UI thread.
     */
    public static void showToastAsync(Activity activity, final CharSequence mes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes each entry as "key=value;" for the url; keys and values are passed as they are.
     */
    private static void setCookieMap(CookieManager cookieManager, @NonNull String url, @NonNull Map<String, String> map) {
        for (String key : map.keySet()) {
            cookieManager.setCookie(url, key + "=" + map.get(key) + ";");
        }
    }

    /**
     * Same API split as clearCookies: flush on API 21 and later, the CookieSyncManager sequence on
     * older versions.
     */
    public static void setCookies(@NonNull Context context, @NonNull String url, @NonNull Map<String, String> map) {
        if (SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            setCookieMap(cookieManager, url, map);
            cookieManager.flush();
        } else {
            final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();

            setCookieMap(cookieManager, url, map);

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Draws the text centered within the bounds using only the lines that fit the height, and ends
     * with "..." when text was cut. Nothing is drawn when even the first line does not fit.
     */
    public static void drawEllipsizedText(Canvas canvas, TextPaint textPaint, float left, float top, float right, float bottom, String text) {
        if (GeneralUtils.isEmpty(text)) return;
        final float height = bottom - top;

        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) Math.abs(right - left), Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        int lastFullLine = staticLayout.getLineCount() - 1;
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            int b = staticLayout.getLineBottom(i);
            if (b > height) {
                lastFullLine = i - 1;
                break;
            }
        }

        if (lastFullLine < 0) return;

        int end;
        try {
            end = staticLayout.getLineEnd(lastFullLine);
        } catch (Throwable ex) {
            end = text.length();
        }
        final int endIndx = Math.max(0, end);

        String filtered = text.substring(0, endIndx);
        // Fewer than three fitting characters leave no room for the ellipsis, so nothing is drawn.
        if (filtered.length() < 3) return;

        // When cut, the last three fitting characters are replaced: 20 of 50 characters fitting
        // gives the first 17 plus "...".
        if (filtered.length() < text.length()) {
            filtered = filtered.substring(0, Math.max(0, filtered.length() - 3));
            filtered += "...";
        }

        // The shortened text is laid out again and drawn with the canvas translated to (left,
        // top); save and restore put the canvas state back afterward.
        staticLayout = new StaticLayout(filtered, textPaint, (int) Math.abs(right - left), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Prefers the activity's own inflater so inflated views pick up its theme; other contexts use
     * the system service.
     */
    public static LayoutInflater getLayoutInflater(Context context) {
        if (context instanceof Activity) return ((Activity) context).getLayoutInflater();

        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads a string from the application's manifest meta-data; a missing key, a missing bundle or
     * any failure gives null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle md = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (md != null) return md.getString(key);
        } catch (Throwable ex) {
        }

        return null;
    }
}
