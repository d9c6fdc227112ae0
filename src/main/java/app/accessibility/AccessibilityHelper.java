/*
 * Static helpers that change accessibility importance, traversal order and focus, gated on a
 * cached flag that refreshAccessibilityState sets only when the system AccessibilityManager
 * reports both enabled and touch exploration on. The flag starts false, so until a refresh runs,
 * the importance, traversal, focus and announce calls return without effect. The two
 * content-description setters ignore the flag. setTraversalOrderByIds and linkTraversalOrderViews
 * gather views into a list for linkTraversalOrder, which chains each visible view to its visible
 * neighbours. focusView and focusViewRepeated both end in sendFocusEventDelayed, which re-posts
 * itself for retries.
 */
package app.accessibility;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.utils.GeneralUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccessibilityHelper {
    
    /**
     * Read by every gated method and written only by refreshAccessibilityState, so it holds the
     * state seen at the last refresh, not the live service state.
     */
    private static boolean accessibilityEnabled;
    
    public static double getFontScale(@NonNull Context context) {
        try {
            // The float scale goes through BigDecimal rounded half-up to six decimals, so 1.15f,
            // whose exact value is 1.14999997615814208984375, comes back as 1.15; any Throwable
            // yields the neutral scale 1.
            return new BigDecimal(context.getResources().getConfiguration().fontScale).setScale(6, RoundingMode.HALF_UP).doubleValue();
        } catch (Throwable th) {
            return 1;
        }
    }
    
    @RequiresApi (api = Build.VERSION_CODES.KITKAT)
    private static int toImportantForAccessibility(@NonNull Importance importance) {
        // The nested ternary maps YES, NO and NO_HIDE_DESCENDANTS to their View constants; AUTO
        // falls through to IMPORTANT_FOR_ACCESSIBILITY_AUTO.
        return importance == Importance.YES ? View.IMPORTANT_FOR_ACCESSIBILITY_YES :
            (importance == Importance.NO ? View.IMPORTANT_FOR_ACCESSIBILITY_NO :
                (importance == Importance.NO_HIDE_DESCENDANTS ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS :
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO));
    }
    
    public static void setImportanceForViews(@NonNull Importance importance, @NonNull View... views) {
        if (!accessibilityEnabled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        // Each view goes through setImportance, which repeats the flag and API checks and skips
        // null entries.
        for (View view : views) {
            setImportance(view, importance);
        }
    }
    
    public static void announce(@NonNull Context context, @Nullable String announcement) {
        // Blank text is dropped first; an announcement needs both the cached flag and the live
        // AccessibilityManager.isEnabled to be true.
        if (GeneralUtils.isBlank(announcement)) return;
        if (!accessibilityEnabled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;
        Object object = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The instanceof test also rejects a null service lookup.
        if (!(object instanceof AccessibilityManager)) return;
        AccessibilityManager accessibilityManager = (AccessibilityManager) object;
        if (!accessibilityManager.isEnabled()) return;
        // The event carries only its type and one text item; no source view is attached.
        final AccessibilityEvent event = AccessibilityEvent.obtain();
        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(announcement);
        
        accessibilityManager.sendAccessibilityEvent(event);
    }
    
    public static void focusView(@Nullable View view) {
        focusViewRepeated(view, false);
    }
    
    public static void setImportance(@Nullable View view, @NonNull Importance importance) {
        if (view == null) return;
        if (!accessibilityEnabled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        view.setImportantForAccessibility(toImportantForAccessibility(importance));
    }
    
    public static void setContentDescription(@Nullable View view, @Nullable String description) {
        if (view == null) return;
        // Null or empty text is written as "", so the view always ends up with a non-null
        // description.
        view.setContentDescription(GeneralUtils.isEmpty(description) ? "" : description);
    }
    
    public static void focusViewRepeated(@Nullable View view, boolean repeat) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // With repeat true, the first event is followed by up to 20 retries 100 ms apart, about 2
        // s in all, ending early once the view holds accessibility focus; with false, a single
        // event is sent.
        sendFocusEventDelayed(view, repeat ? 20 : 0);
    }
    
    public enum Importance {
        AUTO,
        YES,
        NO,
        NO_HIDE_DESCENDANTS
    }
    
    public static void setTraversalOrderByIds(@Nullable View rootView, @IdRes int... traversalIds) {
        if (rootView == null) return;
        if (!accessibilityEnabled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return;
        
        // A single id gives nothing to link. An id not found under rootView adds a null entry,
        // which linkTraversalOrder skips.
        if (traversalIds.length < 2) return;
        final List<View> list = new ArrayList<>();
        for (int id : traversalIds) {
            final View traversalView = rootView.findViewById(id);
            list.add(traversalView);
        }
        linkTraversalOrder(list);
    }
    
    public static void linkTraversalOrder(@Nullable List<View> list) {
        if (list == null) return;
        if (!accessibilityEnabled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return;
        final List<View> intermediateList = new ArrayList<>();
        for (final View item : list) {
            // Null and non-VISIBLE views are dropped before linking, so neighbours join across
            // them: for [A, B gone, C], A is linked directly before C.
            if (item == null || item.getVisibility() != View.VISIBLE) continue;
            intermediateList.add(item);
        }
        
        for (int index = 0; index < intermediateList.size(); ++index) {
            final View itemBefore = index == 0 ? null : intermediateList.get(index - 1);
            final View item = intermediateList.get(index);
            final View itemAfter = (index + 1) == intermediateList.size() ? null : intermediateList.get(index + 1);
            // RecyclerView and ListView get traversal set on the view itself by id, with -1 where
            // there is no neighbour. Every other view gets a delegate that sets traversal on its
            // node info each time the node is built, replacing any delegate it already had.
            if (item instanceof RecyclerView || item instanceof ListView) {
                final int viewBeforeId = itemBefore == null ? -1 : itemBefore.getId();
                final int viewAfterId = itemAfter == null ? -1 : itemAfter.getId();
                item.setAccessibilityTraversalAfter(viewBeforeId);
                item.setAccessibilityTraversalBefore(viewAfterId);
            } else {
                ViewCompat.setAccessibilityDelegate(item, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (itemBefore != null) {
                            info.setTraversalAfter(itemBefore);
                        }
                        if (itemAfter != null) {
                            info.setTraversalBefore(itemAfter);
                        }
                    }
                });
            }
        }
    }
    
    public static void linkTraversalOrderViews(@Nullable View... views) {
        if (views == null) return;
        if (!accessibilityEnabled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return;
        List<View> list = new ArrayList<>(Arrays.asList(views));
        linkTraversalOrder(list);
    }
    
    public static boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }
    
    public static void refreshAccessibilityState(@NonNull Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager == null) return;
        // Touch exploration must be on as well; a service that is enabled without it leaves the
        // flag false.
        accessibilityEnabled = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }
    
    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    private static void sendFocusEventDelayed(@Nullable View view, int repeat) {
        if (view == null) return;
        if (!accessibilityEnabled) return;
        // A view that already holds accessibility focus gets no event, and this also ends any
        // pending retry chain.
        if (view.isAccessibilityFocused()) return;
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        if (repeat <= 0) return;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each posted run lowers the count by one, so the chain stops when it reaches 0.
                sendFocusEventDelayed(view, repeat - 1);
            }
        }, 100L);
    }
    
    public static void setContentDescriptionRes(@Nullable View view, @StringRes int descriptionRes) {
        if (view == null) return;
        // The string resource is resolved through the view's own context.
        view.setContentDescription(view.getContext().getString(descriptionRes));
    }
}
