/*
 * Lists the campus feed post categories the user may post in and, on a tap, opens CreateCWTSubPage
 * for the chosen category, closing this page once that post is sent. Categories whose
 * WallCategoryCTA has a selection string show that string with an "in channel" line; the others
 * show only the category name. A null entry placed before the first category without a selection
 * string is drawn as a separator row. The list is rebuilt when the components are initialised and
 * again whenever the model reports that the campus feed post categories changed.
 */
package com.jalladex.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.Fonts;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Tuple2;
import com.jalladex.view.MainView;
import com.jalladex.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.jalladex.view.page.wall.AbstractFeedSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class SelectFeedChannelSubPage extends AbstractSimpleListAndCloseSubPage<SocialPostCategory> {

	public SelectFeedChannelSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * Matches a category to its texts by channelId against SocialPostCategory.id. A null
	 * selectionStringResId means the category is listed by its name alone, below the separator.
	 * postWritingHintStringResId is public and always set, so every entry, DEFAULT_CTA included,
	 * has a writing hint.
	 */
	public static enum WallCategoryCTA {
		DEFAULT_CTA		  (-1, null, 						 R.string.whats_on_your_mind_question),
		STUDENT_FEED	  (1,  R.string.share_something,	 R.string.whats_on_your_mind_question),
		BUY_AND_SELL 	  (4,  R.string.sell_something, 	 R.string.describe_the_item),
		LOST_AND_FOUND    (5,  null,	 				 R.string.describe_the_item),
		HOUSING  		  (6,  null, 						 R.string.whats_on_your_mind_question), 
		NEWS 			  (7,  null, 						 R.string.whats_new), 
		RIDE_SHARING      (8,  null, 						 R.string.going_somewhere_question);
		
		final int channelId;
		@Nullable final Integer selectionStringResId;
		public final int postWritingHintStringResId;
		
		private WallCategoryCTA(int channelId, @Nullable Integer selectionStringResId, int postWritingHintStringResId) {
			this.channelId = channelId;
			this.selectionStringResId = selectionStringResId;
			this.postWritingHintStringResId = postWritingHintStringResId;
		}
	}
	
	@NonNull
	static WallCategoryCTA getSocialPostCategoryCTA(@Nullable SocialPostCategory socialPostCategory) {
		if (socialPostCategory == null) {
			return WallCategoryCTA.DEFAULT_CTA;
		}
		for (WallCategoryCTA wallCategory : WallCategoryCTA.values()) {
			if (wallCategory.channelId == socialPostCategory.id) {
				return wallCategory;
			}
		}
		
		return WallCategoryCTA.DEFAULT_CTA;
	}

	@Nullable
	private static Integer getSocialPostCategoryTextStringResId(@NonNull SocialPostCategory category) {
		return getSocialPostCategoryCTA(category).selectionStringResId;
	}

	/**
	 * Returns the pair (title, description). With no selection string the pair is (name, null).
	 * Otherwise, for category 1 named "Campus", the title is the share_something string and the
	 * description is in_channel_x formatted with "Campus".
	 */
	private Tuple2<String, String> getSocialPostCategoryTexts(@NonNull SocialPostCategory category) {
		Integer textRes = getSocialPostCategoryTextStringResId(category);
		if (textRes == null) {
			return new Tuple2<String, String>(category.name, null);
		}else {
			return new Tuple2<String, String>(controller.getMainActivity().getString(textRes), controller.getMainActivity().getString(R.string.in_channel_x, category.name));
		}
	}

	private void updateListAdapter() {
		List<SocialPostCategory> categoryList = controller.getModel().getSchoolInfo().getCampusFeedPostCategories();

		// Builds a new list rather than filtering in place, so the model's category list is never
		// changed; categories that are not postable are dropped.
		List<SocialPostCategory> filteredCategoryList = new ArrayList<SocialPostCategory>();
		for (SocialPostCategory category : categoryList) {
			if (category.is_postable) {
				filteredCategoryList.add(category);
			}
		}

		//add the line separator below the last static category
		for (int i = 0; i < filteredCategoryList.size(); i++) {
			// Inserting at i pushes that category to i+1. Without the break, the loop would reach
			// the same category again and keep inserting nulls forever. Example: ids [1, 4, 6]
			// become [1, 4, null, 6]. If the first category has no selection string, the separator
			// lands at index 0; if every category has one, no separator is added.
			if (getSocialPostCategoryTextStringResId(filteredCategoryList.get(i)) == null) {
				filteredCategoryList.add(i, null);
				break;
			}
		}

		setListAdapterContent(filteredCategoryList);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.new_post;
	}

	@Override
	@NonNull
	protected REArrayAdapter<SocialPostCategory> createMainListViewAdapter() {
		// Two view types keep ListView from handing a separator view to a category row or the
		// other way round. That is why the separator branch can return _convertView unchanged.
		return new REArrayAdapter<SocialPostCategory>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			public int getItemViewType(int _position){
				SocialPostCategory socialPostCategory = getItem(_position);
	            if (socialPostCategory == null) {
	                return 0; //separator view is 0
	            }else {
	                return 1; //cell view
	            }
	        }
			
			@NonNull
			@Override
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				final SocialPostCategory socialPostCategory_i = getItem(_position);
	            
				if (socialPostCategory_i == null) {
					if (_convertView == null) {
						// A null item is the separator; it is inflated with no parent and reused
						// as is when recycled.
						return controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full_1_dp_embedded, null);
					}else {
						return _convertView;
					}
                }
				
				AndroidImageLoaderUtils.RELoadableImage icon = AbstractFeedSubPage.getSocialPostCategoryIcon(socialPostCategory_i);
				SimpleListElementDisplay.SLEDParams.Builder componentParams  = new SimpleListElementDisplay.SLEDParams.Builder().setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW).setIconSizeDip(24).setIconBackgroundOutline(false).setIcon(icon);

				Tuple2<String, String> categoryTexts = getSocialPostCategoryTexts(socialPostCategory_i);
				componentParams.setTitle(categoryTexts.get1());
				componentParams.setLongDescription(categoryTexts.get2());
	        	
				// The holder comes from REListElementDisplay and may be a recycled one. Titles may
				// wrap to two lines and are cut with an ellipsis at the end.
				SimpleListElementDisplay.SimpleListElementViewHolder holder = REListElementDisplay.getViewHolderForListAdapter(controller, _convertView, _parent, componentParams);
	        	holder.titleTextView.setSingleLine(false);
	        	holder.titleTextView.setMaxLines(2);
	        	holder.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
	        	holder.titleTextView.setTypeface(Fonts.getRegularTF(controller.getMainActivity()));
	        	
	        	//set proper color for texts
	        	holder.longDescriptionTextView.setTypeface(Fonts.getRegularTF(controller.getMainActivity()));
	         	holder.longDescriptionTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.gray));
	        	holder.imageHintTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.gray));
	        	
				return holder.rootView;
			}
		};
	}
	
	@Override
	protected boolean hasListDivider() {
		return false;
	}
	
	@Override
	protected void initComponents(View view) {
		// The base components are set up first. The listener is then registered before the first
		// fill, so a category change is not missed after it.
		super.initComponents(view);
		
		addModelListener(new REModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				updateListAdapter();
			}
		});
		
		updateListAdapter();
	}

	@Override
	protected void handleListItemClicked(@Nullable SocialPostCategory socialPostCategory) {
		// Null is the separator row, so tapping it does nothing.
		if (socialPostCategory == null) {
			return;
		}
		
		// The anonymous subclass closes this selection page as soon as the post has been sent.
		mainView.openPage(new CreateCWTSubPage(mainView, socialPostCategory) {
			@Override 
			protected void sendingSuccessfull() {
				SelectFeedChannelSubPage.this.closeSubPage();
			}
		});
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.WRITE_POST_CATEGORY_SELECTION;
	}
}
