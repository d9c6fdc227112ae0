/*
 * TextView that reports taps on links to EventTracker and can colour its text with the branding
 * colour. On each touch release it maps the touch point to a character offset through the text
 * layout. It then sends the URL of the first URLSpan at that offset, with the action given to
 * setLinkClickAnalyticsActionParams. The touch then goes on to the normal TextView handling.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.branding.BrandingStore;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

/**
 * Text view that can take the branding colour for its text ({@link #setBrandingColored(boolean)})
 * and that reports the URL of a link the user taps (unless turned off).
 */
public class RETextView extends TextView {

	private boolean brandingColored;
	private boolean handleLinkClickAnalytics = true;
	@Nullable private DialogAction linkClickAction;

	public RETextView(Context context) {
		super(context);
	}

	public RETextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turning it off leaves the current text colour as it is; only turning it on applies the
	 * branding colour.
	 */
	public void setBrandingColored(boolean brandingColored) {
		this.brandingColored = brandingColored;
		refreshColors();
	}

	public void setHandleLinkClickAnalytics(boolean handle) {
		this.handleLinkClickAnalytics = handle;
	}

	/** Action and code reported with link clicks (default: the plain link-click action). */
	public void setLinkClickAnalyticsActionParams(@Nullable DialogAction linkClickAction) {
		this.linkClickAction = linkClickAction;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The layout is null before the view is laid out, so no tap can be mapped then.
		if (handleLinkClickAnalytics && event.getAction() == MotionEvent.ACTION_UP && getText() instanceof Spanned && getLayout() != null) {
			// The padding is removed and the scroll added, so padded or scrolled text still maps
			// to the right line and offset.
			final int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
			final int offset = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
			final URLSpan[] links = ((Spanned) getText()).getSpans(offset, offset, URLSpan.class);
			if (links.length > 0) EventTracker.dispatchViewText(this, null, links[0].getURL(), linkClickAction);
		}
		return super.onTouchEvent(event);
	}

	public void refreshColors() {
		if (brandingColored) setTextColor(BrandingStore.getBrandingColor(getContext()));
	}
}
