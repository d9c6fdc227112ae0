/*
 * Builds link previews (an icon and a title) from a MetadataInformation and caches them under the
 * metadata's JSON form. loadPreview answers at once from previewCache, or else runs
 * buildAndCachePreview on the app's task executor and hands the result to the callback. Building
 * takes the first usable entry from the favicon and title lists. "image" entries are kept only if
 * the URL answers HTTP 200, "text" entries are used as they are, and "og:" entries fetch the page
 * and read a matching meta tag from it. Page bodies are shared through htmlCache, and the blocking
 * network calls mean building must run off the UI thread.
 */
package com.jalladex.utils;

import app.chat.AppController;
import app.imaging.ImageLoader;

import android.util.LruCache;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformationDataListEntry;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class to {@link android.util.Xml parse XML} and extract "open graph" metadata for link previews
 */
public class LinkPreviewUtils
{
	/**
	 * The icon is either a fetched URL or an ImageLoader resource key for a bundled drawable.
	 */
	public static final class LinkPreview
	{
		@Nullable public final String icon;
		@Nullable public final String title;
		
		@VisibleForTesting
		LinkPreview(@Nullable String icon, @Nullable String title)
		{
			this.icon = icon;
			this.title = title;
		}
	}
	
	/**
	 * LruCache counts entries here, so up to 1000 page bodies keyed by URL and 100 previews keyed
	 * by metadata JSON are kept; several og: lookups on one page download it once.
	 */
	private static final LruCache<String, String>      htmlCache    = new LruCache<>(1000);
	private static final LruCache<String, LinkPreview> previewCache = new LruCache<>(100);
	
	/**
	 * The callback runs on the calling thread for a cache hit and on an executor thread otherwise.
	 */
	public static void loadPreview(@NonNull final AppController appController,
								   @NonNull final MetadataInformation information,
								   @NonNull final ResultCallback<LinkPreview> callback) {
		// Metadata objects that serialise to the same JSON share one cache slot.
		final String json = information.toJSONString();
		LinkPreview linkPreview = getCachedPreviewForUrl(json);
		if (linkPreview != null) {
			callback.result(linkPreview);
			return;
		}
		appController.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				callback.result(buildAndCachePreview(json, information));
			}
		});
	}
	
	@Nullable
	private static LinkPreview buildPreview(@NonNull MetadataInformation information) {
		// A null or non-https link gives a placeholder icon and no title; this preview is
		// non-null, so it is cached like any other.
		if (!isHttps(information.link_url)) {
			return new LinkPreview(ImageLoader.toResourceKey(R.drawable.ic_placeholder_link), null);
		}
		
		String icon = null;
		// Only HTTP-type links look up a favicon; other types keep a null icon and depend on the
		// title alone.
		if (CampusLink.CampusLinkType.isType(information.link_type, CampusLink.CampusLinkType.TYPE_HTTP)) {
			icon = firstEntryValue(information.favicon_url_data_list);
		}
		String title = firstEntryValue(information.title_data_list);
		
		// Returning null here tells buildAndCachePreview to use the domain fallback.
		if (icon == null && title == null) {
			return null;
		}
		return new LinkPreview(icon, title);
	}
	
	private static LinkPreview buildAndCachePreview(@NonNull String json, @NonNull MetadataInformation information) {
		LinkPreview linkPreview = buildPreview(information);
		// The fallback is not stored, so a later load for the same metadata repeats the network
		// lookups.
		if (linkPreview == null) {
			return buildFallbackPreview(information);
		}
		previewCache.put(json, linkPreview);
		return linkPreview;
	}
	
	@NonNull
	private static LinkPreview buildFallbackPreview(@NonNull MetadataInformation information) {
		return new LinkPreview(
				ImageLoader.toResourceKey(R.drawable.ic_placeholder_link),
				extractDomain(information.link_url));
	}
	
	@Nullable
	public static LinkPreview getCachedPreview(@Nullable MetadataInformation information) {
		if (information == null) {
			return null;
		}
		return getCachedPreviewForUrl(information.toJSONString());
	}
	
	@VisibleForTesting
	public static LinkPreview getCachedPreviewForUrl(String json) {
		return previewCache.get(json);
	}
	
	/**
	 * The method extracts the domain name of the url passed
	 */
	@NonNull
	public static String extractDomain(@NonNull String link) {
		int index = link.indexOf("://");
		if (index < 0) {
			return link;
		}
		String value = link.substring(index + "://".length()).split("/")[0];
		String[] parts = value.split("\\.");
		if (parts.length < 2) {
			return value;
		}
		return parts[parts.length - 2] + "." + parts[parts.length - 1];
	}
	
	@Nullable
	private static String firstEntryValue(@NonNull final List<MetadataInformationDataListEntry> entries) {
		// List order sets priority, and each entry may cost a network request, so the loop stops
		// at the first non-null value.
		for (MetadataInformationDataListEntry entry : entries) {
			String entryValue = extractEntryValue(entry);
			if (entryValue != null) {
				return entryValue;
			}
		}
		return null;
	}
	
	private static boolean isHttps(@Nullable String url) {
		if (url == null) {
			return false;
		}
		return url.startsWith("https://");
	}
	
	@Nullable
	private static String extractEntryValue(@NonNull MetadataInformationDataListEntry entry) {
		String key = entry.type;
		String value = entry.source;
		
		// A failed or unreachable image yields null, because an "image" key matches neither later
		// branch.
		if (GeneralUtils.equalsNullSafe(key, "image")) {
			try {
				return urlIfReachable(value);
			} catch (Throwable ignored) {
			}
		}
		
		if (GeneralUtils.equalsNullSafe(key, "text")) {
			return value;
		}
		
		// For og: keys the source is the page URL and the key is the meta property to read, e.g.
		// "og:title".
		if (key.startsWith("og:")) {
			try {
				return parseMetaProperty(value, key);
			} catch (Throwable ignored) {
			}
		}
		return null;
	}
	
	/**
	 * Checks if url answers with HTTP 200
	 *
	 * @return null if not reachable, or the url if it is
	 */
	@Nullable
	private static String urlIfReachable(@NonNull String url) throws IOException {
		OkHttpClient okHttpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder();
		builder.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11) AppleWebKit/601.1.46 (KHTML, like " +
										 "Gecko) Version/9.0 Safari/601.1.42");
		builder.url(url);
		// execute() blocks until the response arrives; closing it in finally releases the
		// connection for 200 and non-200 codes alike.
		Response response = okHttpClient.newCall(builder.build()).execute();
		try {
			if (response.code() == HttpURLConnection.HTTP_OK) {
				return url;
			}
		} finally {
			response.close();
		}
		return null;
	}
	
	@NonNull
	private static String fetchUrlContent(String url) throws IOException {
		// Only 200 bodies are cached; any other code becomes an IOException, which
		// extractEntryValue swallows.
		String html = htmlCache.get(url);
		if (html != null) {
			return html;
		}
		html = downloadContent(url);
		if (html == null) {
			throw new IOException("Could not fetch url content: " + url);
		}
		htmlCache.put(url, html);
		return html;
	}
	
	@Nullable
	private static String downloadContent(String url) throws IOException {
		OkHttpClient okHttpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder();
		builder.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11) AppleWebKit/601.1.46 (KHTML," +
										 " like " +
										 "Gecko) Version/9.0 Safari/601.1.42");
		builder.url(url);
		Response response = okHttpClient.newCall(builder.build()).execute();
		if (response.code() == HttpURLConnection.HTTP_OK) {
			return response.body().string();
		}
		return null;
	}
	
	private static String parseMetaProperty(String url, String desiredProperty)
			throws IOException, XmlPullParserException {
		String html = fetchUrlContent(url);
		/* Drop a leading lowercase doctype declaration before parsing */
		if (html.startsWith("<!doctype html>")) {
			html = html.substring("<!doctype html>".length());
		}
		XmlPullParser parser = Xml.newPullParser();
		// Relaxed mode lets the pull parser accept HTML that is not well-formed XML.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setFeature(Xml.FEATURE_RELAXED, true);
		parser.setInput(new StringReader(html));
		// Both lookups give up at the first end tag, so html and head must open before any element
		// closes.
		if (!seekToElement(parser, "html")) {
			return null;
		}
		if (!seekToElement(parser, "head")) {
			return null;
		}
		String element = "head";
		TreeSet<String> elements = new TreeSet<>();
		elements.add("meta");
		// findNextElement is called again with the name it last returned, so after a non-matching
		// meta the scan resumes after it.
		while (element != null) {
			element = findNextElement(parser, element, elements);
			if ("meta".equals(element)) {
				String metaKey = getMetaContent(parser, desiredProperty);
				if (metaKey != null) {
					return metaKey;
				}
			}
		}
		return null;
	}
	
	@Nullable
	private static String getMetaContent(@NonNull XmlPullParser parser, @NonNull final String desiredProperty) {
		// The null namespace matches plain attributes because namespace processing is off; a
		// matching meta without content returns null, and the scan goes on.
		String property = parser.getAttributeValue(null, "property");
		if (GeneralUtils.equalsNullSafe(property, desiredProperty)) {
			return parser.getAttributeValue(null, "content");
		}
		return null;
	}
	
	@Nullable
	private static String findNextElement(@NonNull XmlPullParser parser, @Nullable String currentElement,
										  @NonNull Set<String> elements) throws IOException, XmlPullParserException {
		while (true) {
			int type = parser.next();
			// An end tag ends the search unless the last start tag seen was a wanted name, which
			// lets a meta's own closing tag be passed over.
			if ((type == XmlPullParser.END_TAG && !elements.contains(currentElement)) ||
				type == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			currentElement = parser.getName();
			if (elements.contains(currentElement)) {
				return currentElement;
			}
			// A start tag that is not wanted opens a subtree, which is walked with a depth count,
			// and a wanted element inside it is still returned. For <title>x</title>, depth goes 1
			// then 0, and the outer loop resumes with currentElement "title".
			int depth = 1;
			while (depth > 0) {
				type = parser.next();
				if (type == XmlPullParser.START_TAG) {
					currentElement = parser.getName();
					if (elements.contains(currentElement)) {
						return currentElement;
					}
					depth++;
				} else if (type == XmlPullParser.END_TAG) {
					depth--;
				} else if (type == XmlPullParser.END_DOCUMENT) {
					return null;
				}
			}
		}
		return null;
	}
	
	private static boolean seekToElement(@NonNull XmlPullParser parser, @NonNull String desiredElement)
			throws IOException, XmlPullParserException {
		while (true) {
			int type = parser.next();
			// Non-matching start tags are passed in document order, and nested ones are checked
			// too.
			if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG)) {
				break;
			}
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String currentElement = parser.getName();
			if (currentElement.equals(desiredElement)) {
				return true;
			}
		}
		return false;
	}
}
