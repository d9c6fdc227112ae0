/*
 * Splits text into plain and link fragments for display. A link starts at one of the linkPrefixes
 * or at the start of an e-mail address, and runs to the next space, tab or newline. linkify first
 * collects these start positions with findNextBoundary, then cuts the text at them. Fragments
 * holding an e-mail address get a mailto: url.
 */
package com.jalladex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkifier {

	private static final String[] linkPrefixes = {"http://", "https://", "tel://", "mailto://"};
	private static final String[] whitespaceSeparators = {" ", "\t", "\n"};

	private static final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	private static final Pattern emailMatchPattern = Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+.*");

	/**
	 * Finds the first occurrence of any separator in separators in given mText, starting from startIdx.  Returns the length of mText if not found.
	 */
	private static int findNextBoundary(final @NonNull String mText, final @NonNull String[] separators, final int startIdx, final boolean checkEmail) {
		// A start at or past the end returns the length at once, so callers never see -1 and stop
		// when the result equals the length.
		if (startIdx >= mText.length()) {
			return mText.length();
		}

		int ans = mText.length();
		for (final String separator : separators) {

			final int thisIdx = mText.indexOf(separator, startIdx);
			if (thisIdx != -1 && thisIdx < ans) {
				ans = thisIdx;
			}
		}

		if (checkEmail) {
			// an email address starting before the next separator is a boundary as well
			final Matcher emailMatcher = emailPattern.matcher(mText);
			// find(startIdx) resets the matcher and searches the whole text from startIdx onward.
			if (emailMatcher.find(startIdx)) {
				final int thisIdx = emailMatcher.start();
				if (thisIdx != -1 && thisIdx < ans) {
					ans = thisIdx;
				}
			}
		}
		return ans;
	}

	public static List<LinkifiedTextFragment> linkify(final @Nullable String mText) {
		List<LinkifiedTextFragment> res = new ArrayList<>();
		if (GeneralUtils.isEmpty(mText)) {
			return res;
		}

		List<Integer> boundaries = new ArrayList<>();
		int matchIdx = findNextBoundary(mText, linkPrefixes, 0, true);
		while (matchIdx != -1 && matchIdx < mText.length()) {
			boundaries.add(matchIdx);

			// find closing whitespace
			final int closeIdx = findNextBoundary(mText, whitespaceSeparators, matchIdx + 1, false);
			matchIdx = findNextBoundary(mText, linkPrefixes, closeIdx + 1, true);
			if (matchIdx >= mText.length()) {
				// no more data to process!
				break;
			}
        }

		if (boundaries.isEmpty()) {
			res.add(new LinkifiedTextFragment(mText));
			return res;
        }

		int prevIdx = 0;
		for (int boundary : boundaries) {
			if (prevIdx < boundary) {
				res.add(new LinkifiedTextFragment(mText.substring(prevIdx, boundary)));
            }
            // The link end is recomputed from the boundary itself; for a link in the text's last
            // word it is the text length.
            prevIdx = findNextBoundary(mText, whitespaceSeparators, boundary, false);
			String url = mText.substring(boundary, prevIdx);
			res.add(new LinkifiedTextFragment(url, url));
        }
		if (prevIdx < mText.length())
			res.add(new LinkifiedTextFragment(mText.substring(prevIdx)));
		return res;
	}

	public final static class LinkifiedTextFragment {
		@NonNull
		public final String text;
		@Nullable
		public final String url;

		public LinkifiedTextFragment(final @NonNull String text) {
			this(text, null);
		}

		/**
		 * A url that begins with an e-mail address gets mailto: in front, because the trailing .*
		 * in emailMatchPattern lets matches() accept text after the address. Other urls are kept
		 * as given.
		 */
		public LinkifiedTextFragment(final @NonNull String text, final @Nullable String url) {
			this.text = text;
			if (url != null) {
                final Matcher emailMatcher = emailMatchPattern.matcher(url);
                if (emailMatcher.matches()) {
                    this.url = "mailto:" + url;
                } else {
                    this.url = url;
                }
            } else {
			    this.url = null;
            }
		}

		/**
		 * Equal when the texts match and the urls are both null or equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LinkifiedTextFragment)) return false;
			LinkifiedTextFragment that = (LinkifiedTextFragment) o;
			return text.equals(that.text) && GeneralUtils.equalsNullSafe(url, that.url);
		}

		@Override
		public String toString() {
			return "LinkifiedTextFragment{" +
					"text='" + text + '\'' +
					", url='" + url + '\'' +
					'}';
		}
	}

}
