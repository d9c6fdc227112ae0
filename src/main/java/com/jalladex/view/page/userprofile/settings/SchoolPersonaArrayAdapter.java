/*
 * List adapter that shows each SchoolPersona as a button row and keeps track of one selected
 * persona. Clicking a row stores that persona as selected and calls notifyDataSetChanged so every
 * row is rebound. It then calls the overridable currentlySelectedSchoolPersonaChanged hook and
 * reports the persona id with the analytics click. The nested view holder draws a row from a
 * (selected, name) pair: filled with the branding color and white text when selected, and white
 * with a gray border and gray text otherwise.
 */
package com.jalladex.view.page.userprofile.settings;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.AbstractREViewHolder;

import java.util.List;

public class SchoolPersonaArrayAdapter extends ItemListAdapter<SchoolPersona> {
	
	/**
	 * Null until the first row is clicked; rows are matched against it by id, not by reference.
	 */
	@Nullable private SchoolPersona currentlySelectedSchoolPersona;
	
	private final MainViewController mainView;
	
	protected SchoolPersonaArrayAdapter(@NonNull AppController controller, @NonNull MainViewController mainView, @NonNull List<SchoolPersona> schoolPersonas) {
		// The simple_list_item_1 layout only satisfies the super constructor; rows are actually
		// inflated from the view holder's own layout.
		super(controller.getMainActivity(), android.R.layout.simple_list_item_1, schoolPersonas);
		
		this.mainView = mainView;
	}
	
	/**
	 * No-op hook that subclasses override; it runs after each click, once the new selection is
	 * stored and a redraw has been requested.
	 */
	protected void currentlySelectedSchoolPersonaChanged() {} //override me
	
	public @Nullable SchoolPersona getCurrentlySelectedSchoolPersona() {
		return currentlySelectedSchoolPersona;
	}
	
	@Override
	protected boolean isItemEnabled(int position) {
		return false;
	}
	
	@Override
	public @NonNull View getItemView(int position, View convertView, ViewGroup parent) {
		final SchoolPersona schoolPersona = getItem(position);
		
		boolean isCurentlySelected = currentlySelectedSchoolPersona != null && schoolPersona.id == currentlySelectedSchoolPersona.id;
		
		// convertView is passed through so an existing row view can be reused and only re-filled
		// with the new (selected, name) pair.
		SchoolPersonaSelectionButtonViewHolder viewHolder = SchoolPersonaSelectionButtonViewHolder.getViewHolder(mainView, parent, convertView, new Pair<>(isCurentlySelected, schoolPersona.name));
		
		// A new listener is attached on every bind so it captures the persona now shown in this
		// possibly recycled row.
		viewHolder.rowButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_SCHOOL_PERSONA_SELECTION) {
			@Override
			public void onClickImpl(View clickedView, ClickCallback listenerCallback) {
				currentlySelectedSchoolPersona = schoolPersona;
				// Rebinding all rows is what restyles the previously selected row as unselected.
				notifyDataSetChanged();
				
				currentlySelectedSchoolPersonaChanged();
				
				listenerCallback.completeWithExtra(schoolPersona.id);
			}
		});
		
		return viewHolder.rootView;
	}
	
	static final class SchoolPersonaSelectionButtonViewHolder extends AbstractREViewHolder<Pair<Boolean, String>> {
		
		private final REButton rowButton;
		
		SchoolPersonaSelectionButtonViewHolder(MainViewController mainView, ViewGroup parent) {
			super(mainView, parent);
			
			rowButton = (REButton) rootView.findViewById(R.id.subpage_user_school_persona_edit__row_button);
			
			// Vertical padding is forced to 12dp converted to pixels; the layout's left and right
			// padding are kept.
			int verticalPadding = (int) ViewUtils.dpToPx(controller.getMainActivity(), 12f);
			rowButton.setPadding(rowButton.getPaddingLeft(), verticalPadding, rowButton.getPaddingRight(), verticalPadding);
		}
		
		static SchoolPersonaSelectionButtonViewHolder getViewHolder(MainViewController mainView, ViewGroup parent, View existingRootView, Pair<Boolean, String> displayData) {
			return getViewHolder(SchoolPersonaSelectionButtonViewHolder.class, mainView, parent, existingRootView, displayData);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.subpage_user_school_persona_edit__row;
		}
		
		@Override
		public void setViewHolderContent(Pair<Boolean, String> displayData) {
			int brandBackground;
			int backgroundBorder;
			int textColor;
			int rippleStyle;
			int brandingColor = BrandingStore.getBrandingColor(controller.getMainActivity());
			
			// getFirst is the selected flag computed in getItemView.
			if (displayData.getFirst()) {
				brandBackground = brandingColor;
				backgroundBorder = brandBackground;
				textColor = Color.WHITE;
				rippleStyle = 15;
			} else {
				brandBackground = Color.WHITE;
				backgroundBorder = ViewUtils.getColor(controller.getMainActivity(), R.color.gray);
				// An unselected row uses the same gray for its border and its text.
				textColor = backgroundBorder;
				rippleStyle = 16;
			}
			
			// Style attributes are built anew on each bind, then the background and border colors
			// are overridden for the current state.
			RERippleTouchFeedbackView.Attrs attrs = new RERippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, rippleStyle);
			attrs.backgroundColor = brandBackground;
			attrs.borderColor = backgroundBorder;
			rowButton.setREStyle(attrs);
			
			rowButton.setTextColor(textColor);
			rowButton.setText(displayData.getSecond());
		}
	}
	
}
