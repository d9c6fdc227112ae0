/*
 * Holds a rich-text resource as its plain text plus an optional structured RRTV2 body, and
 * supplies RichTextStyler, a table of alignments and paddings by row type used when restyling that
 * body. A styler answers each padding query in layers: first the general padding for that side and
 * row type, then a first-row, last-row or between-rows override, chosen by whether a neighbouring
 * row type is passed in. Every lookup goes through PaddingStore, where a null row type key holds
 * the fallback for all types. Three shared stylers are built once in static blocks, one for forms
 * and two for wall posts picked by post level. The setters change the styler in place and return
 * it for chaining, so calling them on a shared styler changes every later use of it.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow.RRTRowAlign;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow.RRTRowType;
import com.jalladex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadyRichText extends AbstractResource.AbstractSubResource {

	/**
	 * When the same setting and row type key are written twice, the later call wins; otherwise the
	 * order of setter calls does not matter.
	 */
	public static class RichTextStyler {
		
		/**
		 * Form layout: 32 side padding and a 32 first-row top by default, media rows edge to edge
		 * with no side or first-row top padding, and a 32 gap when a media row is followed by
		 * text.
		 */
		public final static RichTextStyler FORM_RICH_TEXT_STYLER;
		static {
			//nothing for RRT_ROW_TYPE_CARDS_CAROUSEL
			
			FORM_RICH_TEXT_STYLER = new RichTextStyler();
			FORM_RICH_TEXT_STYLER.setRowTypeAlign(RRTRowType.RRT_ROW_TYPE_TEXT                  , RRTRowAlign.ALIGN_LEFT);
			FORM_RICH_TEXT_STYLER.setRowTypeAlign(RRTRowType.RRT_ROW_TYPE_IMAGE                 , RRTRowAlign.ALIGN_CENTER);
			FORM_RICH_TEXT_STYLER.setRowTypeAlign(RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL       , RRTRowAlign.ALIGN_CENTER);
			FORM_RICH_TEXT_STYLER.setRowTypeAlign(RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO         , RRTRowAlign.ALIGN_CENTER);
			FORM_RICH_TEXT_STYLER.setFirstRowTopPadding(null, 32);
			FORM_RICH_TEXT_STYLER.setLastRowBottomPadding(null, 16);
			// A null row type sets the fallback for every type; the calls after it override
			// images, carousels and videos individually.
			FORM_RICH_TEXT_STYLER.setRowTypeGeneralPadding(null, null, 32, null, 32);
			FORM_RICH_TEXT_STYLER.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_IMAGE, null, 0, null, 0);
			FORM_RICH_TEXT_STYLER.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, null, 0, null, 0);
			FORM_RICH_TEXT_STYLER.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO, null, 0, null, 0);
			FORM_RICH_TEXT_STYLER.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_IMAGE, RRTRowType.RRT_ROW_TYPE_TEXT, 32);
			FORM_RICH_TEXT_STYLER.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, RRTRowType.RRT_ROW_TYPE_TEXT, 32);
			FORM_RICH_TEXT_STYLER.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO, RRTRowType.RRT_ROW_TYPE_TEXT, 32);
			FORM_RICH_TEXT_STYLER.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_IMAGE, 0);
			FORM_RICH_TEXT_STYLER.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, 0);
			FORM_RICH_TEXT_STYLER.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO, 0);
		}
		
		/**
		 * Top-level posts get 16 side padding on text and card rows; sub-level posts get none
		 * there and an 8 bottom padding on the last row of any type.
		 */
		public static RichTextStyler getRRTSForWallPost(@NonNull WallPost post) {
			return post.isTopLevelPost() ? WALL_TOP_LEVEL_POST_RRT_STYLER : WALL_SUB_LEVEL_POST_RRT_STYLER;
		}

		private final static RichTextStyler WALL_TOP_LEVEL_POST_RRT_STYLER;
		private final static RichTextStyler WALL_SUB_LEVEL_POST_RRT_STYLER;
		
		static {
			// Each wall styler starts from its own fresh base, so changes to one do not leak into
			// the other.
			RichTextStyler topLevelStyler = buildCommunityBaseRichTextStyler();
			// Null sides are skipped, so only left and right change here and the base top and
			// bottom for these rows stay.
			topLevelStyler.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_TEXT, null, 16, null, 16);
			topLevelStyler.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_CARD, null, 16, null, 16);
			topLevelStyler.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, null, 16, null, 16);
			
			topLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_CARD, 16);
			topLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, 16);

			topLevelStyler.setLastRowBottomPadding(RRTRowType.RRT_ROW_TYPE_TEXT, 16);
			topLevelStyler.setLastRowBottomPadding(RRTRowType.RRT_ROW_TYPE_CARD, 32);
			topLevelStyler.setLastRowBottomPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, 8);

			WALL_TOP_LEVEL_POST_RRT_STYLER = topLevelStyler;

			
			RichTextStyler subLevelStyler  = buildCommunityBaseRichTextStyler();
			subLevelStyler.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_TEXT, null, 0, null, 0);
			subLevelStyler.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_CARD, null, 0, null, 0);
			subLevelStyler.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, null, 0, null, 0);
			
			subLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_CARD, 16);
			subLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, 16);
			subLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, 16);
			subLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_IMAGE, 16);
			subLevelStyler.setFirstRowTopPadding(RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO, 16);
			
			// Must come after the base build: it overwrites the base's null-key last-row bottom of
			// 0 with 8 for every row type.
			subLevelStyler.setLastRowBottomPadding(null, 8);

			WALL_SUB_LEVEL_POST_RRT_STYLER = subLevelStyler;
		}
		
		/**
		 * Gives rows general vertical paddings of 8 (text gets 0 below) and sets gaps between
		 * specific pairs of row types. Because the null key is set to 0, the first row's top and
		 * the last row's bottom are 0 for any type without its own entry, whatever its general
		 * padding.
		 */
		private static RichTextStyler buildCommunityBaseRichTextStyler() {
			RichTextStyler result  = new RichTextStyler();
			result.setRowTypeAlign(RRTRowType.RRT_ROW_TYPE_TEXT           , RRTRowAlign.ALIGN_LEFT);

			result.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_TEXT, 8, null, 0, null);
			result.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_CARD, 8, null, 8, null);
			result.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, 8, null, 8, null);
			result.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_IMAGE, 8, 0, 8, 0);
			result.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, 8, 0, 8, 0);
			result.setRowTypeGeneralPadding(RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO, 8, 0, 8, 0);

			result.setFirstRowTopPadding(null, 0);
			result.setLastRowBottomPadding(null, 0);
			
			// Gap values are totals that are split evenly between the two rows: text followed by
			// an image gives the text row 32 / 2 = 16 at the bottom and the image row 16 at the
			// top.
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_TEXT, RRTRowType.RRT_ROW_TYPE_IMAGE, 32);
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_TEXT, RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, 32);
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_TEXT, RRTRowType.RRT_ROW_TYPE_CARD, 32);
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_TEXT, RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, 32);
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_TEXT, RRTRowType.RRT_ROW_TYPE_YOUTUBE_VIDEO, 32);
	
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_CARD, RRTRowType.RRT_ROW_TYPE_IMAGE, 32);

			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_CARD, RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, 32);
			
			// Two cards in a row get 8 / 2 = 4 each, a total of 8 instead of the 8 + 8 their
			// general paddings would give.
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_CARD, RRTRowType.RRT_ROW_TYPE_CARD, 8);
			
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, RRTRowType.RRT_ROW_TYPE_IMAGE, 16);
			
			result.setInterRowVerticalPadding(RRTRowType.RRT_ROW_TYPE_CARDS_CAROUSEL, RRTRowType.RRT_ROW_TYPE_IMAGES_CAROUSEL, 16);
			
			return result;
		}
		
		@NonNull
		private final Map<RRTRowType, RRTRowAlign> aligns = new HashMap<RRTRowType, RRTRowAlign>();

		
		@NonNull
		private final PaddingStore    firstRowTopPaddings                   = new PaddingStore();
		@NonNull
		private final PaddingStore    lastRowBottomPaddings                 = new PaddingStore();
		/**
		 * Keyed by the upper row's type; each inner store is keyed by the lower row's type and
		 * holds the total gap between them.
		 */
		@NonNull
		private final Map<RRTRowType, PaddingStore> interRowVerticalPaddings = new HashMap<RRTRowType, PaddingStore>();
		@NonNull
		private final PaddingsStore             generalPaddings              = new PaddingsStore();

		
		/**
		 * An align stored as null also returns defaultAlign.
		 */
		@NonNull
		public RRTRowAlign getStyledAlign(@NonNull RRTRowType rrtRowType, @NonNull RRTRowAlign defaultAlign) {
			RRTRowAlign style = aligns.get(rrtRowType);
			return style == null ? defaultAlign : style; 
		}
		
		public RichTextStyler setRowTypeGeneralPadding(@Nullable RRTRowType rrtRowType, @Nullable Integer top, @Nullable Integer left, @Nullable Integer bottom, @Nullable Integer right) {
			generalPaddings.setRowTypePaddings(rrtRowType, top, left, bottom, right);
			return this;
		}

		/**
		 * With no previous row, the first-row store decides, falling back to the general top
		 * padding. Otherwise the previous type's store is looked up: with none, the general
		 * padding stands; with one, the total gap is halved, and its fallback is doubled first so
		 * a pair without an entry still yields the general padding. Integer division drops an odd
		 * remainder, so a gap of 15 gives 7.
		 */
		public int getStyledTopPadding(@NonNull RRTRowType rrtRowType, int defaultPadding, @Nullable RRTRowType prevRowType) {
			int basePadding = generalPaddings.getStyledTopPadding(rrtRowType, defaultPadding);
			
			if (prevRowType == null) {
				return firstRowTopPaddings.getStyledPadding(rrtRowType, basePadding);

			} else {
				PaddingStore interTypePaddings = interRowVerticalPaddings.get(prevRowType);
				// With the base wall styler, a card after text finds 32 for the pair and returns
				// 16; text after a card finds the card store but no text entry, so it returns 8 *
				// 2 / 2 = 8.
				return interTypePaddings == null ? basePadding : interTypePaddings.getStyledPadding(rrtRowType, basePadding * 2) / 2;
			}
			
		}

		public int getStyledLeftPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			return generalPaddings.getStyledLeftPadding(rrtRowType, defaultPadding);
		}

		public int getStyledRightPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			return generalPaddings.getStyledRightPadding(rrtRowType, defaultPadding);
		}

		/**
		 * Mirrors the top lookup, but here the store is keyed by this row's type and the entry by
		 * the next row's type, so both rows of a pair read the same gap value and each takes half.
		 */
		public int getStyledBottomPadding(@NonNull RRTRowType rrtRowType, int defaultPadding, @Nullable RRTRowType nextRowType) {
			int basePadding = generalPaddings.getStyledBottomPadding(rrtRowType, defaultPadding);
			
			if (nextRowType == null) {
				return lastRowBottomPaddings.getStyledPadding(rrtRowType, basePadding);

			} else {
				PaddingStore interTypePaddings = interRowVerticalPaddings.get(rrtRowType);
				return interTypePaddings == null ? basePadding : interTypePaddings.getStyledPadding(nextRowType, basePadding * 2) / 2;
			}
			
		}
		
		
		
		public RichTextStyler setRowTypeAlign(@NonNull RRTRowType rrtRowType, @Nullable RRTRowAlign rrtRowAlign) {
			aligns.put(rrtRowType, rrtRowAlign);
			return this;
		}
		
		public RichTextStyler setFirstRowTopPadding(@Nullable RRTRowType rrtRowType, Integer firstRowTopPadding) {
			firstRowTopPaddings.setRowTypePadding(rrtRowType, firstRowTopPadding);
			return this;
		}
		public RichTextStyler setLastRowBottomPadding(@Nullable RRTRowType rrtRowType, Integer lastRowBottomPadding) {
			lastRowBottomPaddings.setRowTypePadding(rrtRowType, lastRowBottomPadding);
			return this;
		}
		
		/**
		 * Creates the inner store for the upper type on first use; a later call for the same pair
		 * replaces the earlier gap.
		 */
		public RichTextStyler setInterRowVerticalPadding(@NonNull RRTRowType rrtRowType1, @NonNull RRTRowType rrtRowType2, @Nullable Integer interVerticalPadding) {
			PaddingStore interPaddingsForRowType1 = interRowVerticalPaddings.get(rrtRowType1);
			if (interPaddingsForRowType1 == null) {
				interPaddingsForRowType1 = new PaddingStore();
				interRowVerticalPaddings.put(rrtRowType1, interPaddingsForRowType1);
			}
			interPaddingsForRowType1.setRowTypePadding(rrtRowType2, interVerticalPadding);
			return this;
		}
	
	}
	
	
	@NonNull
	public final String  plain_text;
	@Nullable
	public final RRTV2   v2;
	
	public ReadyRichText(@NonNull String p, @Nullable RRTV2 rt2) {
		super();
		this.plain_text = p;
		this.v2         = rt2;
	}

	/**
	 * Wraps plain text as a body of one text row whose content is that text, then styles it with
	 * the given styler; richTextAsTitle is passed through to the row's text content.
	 */
	public ReadyRichText(@NonNull String p, @NonNull RichTextStyler richTextStyler, boolean richTextAsTitle) {
		super();
		this.plain_text = p;
		
		List<RRTRow> rows = new ArrayList<RRTRow>();
		rows.add(new RRTRow(RRTRowType.RRT_ROW_TYPE_TEXT, RRTRowAlign.ALIGN_CENTER, 0, 0, 0, 0, new RRTRowTextContent(p, false, richTextAsTitle)));
		this.v2         = RRTV2.copyWithStyle(new RRTV2(null, rows), richTextStyler);
	}

	public ReadyRichText(JSONObject obj) throws JSONException {
		plain_text = GeneralUtils.getStringOrDefault(obj, "plain_text", "");
		
		// The v2 key is tried first, and v1 only when v2 gives nothing; both are parsed as RRTV2,
		// so v2 stays null only when neither key yields a resource.
		RRTV2 v2Tmp = ResourceFactory.createResourceFromJSON(RRTV2.class, obj, "v2");
		if (v2Tmp == null) {
			// fall back to the older "v1" payload
			v2Tmp = ResourceFactory.createResourceFromJSON(RRTV2.class, obj, "v1");
		}
		
		v2 = v2Tmp;
	}

	/**
	 * Holds one store per side. Null arguments to setRowTypePaddings leave that side's earlier
	 * value in place, so callers can change only some sides.
	 */
	static private class PaddingsStore {
		
		private final PaddingStore    topPaddings                   = new PaddingStore();
		private final PaddingStore    leftPaddings                  = new PaddingStore();
		private final PaddingStore    bottomPaddings                = new PaddingStore();
		private final PaddingStore    rightPaddings                 = new PaddingStore();

		public void setRowTypePaddings(@Nullable RRTRowType rrtRowType, @Nullable Integer top, @Nullable Integer left, @Nullable Integer bottom, @Nullable Integer right) {
			if (top    != null) {topPaddings   .setRowTypePadding(rrtRowType, top   );}
			if (left   != null) {leftPaddings  .setRowTypePadding(rrtRowType, left  );}
			if (bottom != null) {bottomPaddings.setRowTypePadding(rrtRowType, bottom);}
			if (right  != null) {rightPaddings .setRowTypePadding(rrtRowType, right );}
		}
		
		public int getStyledTopPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			return topPaddings.getStyledPadding(rrtRowType, defaultPadding);
		}
		public int getStyledLeftPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			return leftPaddings.getStyledPadding(rrtRowType, defaultPadding);
		}
		public int getStyledBottomPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			return bottomPaddings.getStyledPadding(rrtRowType, defaultPadding);
		}
		public int getStyledRightPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			return rightPaddings.getStyledPadding(rrtRowType, defaultPadding);
		}
		
	}
	
	
	/**
	 * Maps row type to padding, with the null key as the fallback for every type.
	 */
	static private class PaddingStore {
		
		private final Map<RRTRowType, Integer> paddingValues = new HashMap<RRTRowType, Integer>();

		public void setRowTypePadding(@Nullable RRTRowType rrtRowType, @Nullable Integer padding) {
			paddingValues.put(rrtRowType, padding);			
		}
		
		public int getStyledPadding(@NonNull RRTRowType rrtRowType, int defaultPadding) {
			Integer padding = paddingValues.get(rrtRowType);
			
			// An absent entry and an entry stored as null both fall through, first to the null-key
			// fallback and then to defaultPadding.
			if (padding == null) {
				padding = paddingValues.get(null); //default
				return padding == null ? defaultPadding : padding;
			}
			
			return padding;
		}
		
	}
	
	/**
	 * Keeps the plain text and replaces only the structured body with RRTV2's styled copy,
	 * returning a new ReadyRichText.
	 */
	@NonNull
	public static ReadyRichText copyWithStyle(@NonNull ReadyRichText inputRRT, @NonNull RichTextStyler richTextStyler) {
		 return new ReadyRichText(
					inputRRT.plain_text,
					RRTV2.copyWithStyle(inputRRT.v2, richTextStyler)
				);
	}
	
}
