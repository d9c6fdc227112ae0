package com.jalladex.view.campusmap;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.maps.MapViewWrapper;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;

import java.util.List;

/**
 * The views of a campus map page that {@link CampusMapController} drives: the map, the search bar
 * with its category icon, and a bottom drawer that shows one panel at a time (results list, POI
 * details or the grid of categories).
 */
abstract class CampusMapView extends SubPage {

	/**
	 * The bottom drawer under the map. Open, it takes half of the page; closed, the map takes all
	 * but the drawer's current panel header.
	 */
	static final class Drawer {
		@NonNull private final View drawerView;
		@NonNull private final View topSeparatorLine;
		private boolean open;

		Drawer(@NonNull View drawerView, @NonNull View topSeparatorLine) {
			this.drawerView = drawerView;
			this.topSeparatorLine = topSeparatorLine;
		}

		/**
		 * Open, weight 1 with height 0 lets the drawer share the parent's leftover height by
		 * weight. Closed, weight 0 with wrap content sizes it to its visible panel.
		 */
		void setDrawerOpen(boolean open) {
			this.open = open;
			// The cast needs the drawer's parent to be a LinearLayout. With no params yet, only
			// the open flag changes.
			final android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) drawerView.getLayoutParams();
			if (params != null) {
				params.weight = open ? 1f : 0f;
				params.height = open ? 0 : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				drawerView.setLayoutParams(params);
			}
		}

		boolean isDrawerOpen() {
			return open;
		}

		/**
		 * GONE, not INVISIBLE, so the hidden line takes no space.
		 */
		void setTopSeparatorLineVisible(boolean visible) {
			topSeparatorLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	MapViewWrapper mapView;
	View messageView;
	ViewWithFlatScaledBackground categoryIcon;
	EditText searchInput;
	Drawer drawer;
	View categoriesContainer;
	View searchPanel;
	View markerList;
	View resultsPanel;
	View detailPanel;
	/** Rows of the categories grid; shown by the list view {@link #categoriesGridView}. */
	UIBlocksAdapter categoriesGrid;
	View categoriesGridView;

	CampusMapView(@NonNull MainViewController mainView) {
		super(mainView);
	}

	/** Called once, when the first data is shown. */
	abstract void onDataLoaded();

	/** The POIs listed in the results panel. */
	abstract void setMarkers(@NonNull List<PoiMarker> markers);

	/** Fills the details panel with the POI. */
	abstract void showDetails(@NonNull PoiMarker marker);

	/** Shows this panel of the drawer and hides the others. */
	void switchPanel(@NonNull View panel) {
		// Panels are matched by identity, so a view that is none of the three hides all of them.
		resultsPanel.setVisibility(panel == resultsPanel ? View.VISIBLE : View.GONE);
		detailPanel.setVisibility(panel == detailPanel ? View.VISIBLE : View.GONE);
		categoriesGridView.setVisibility(panel == categoriesGridView ? View.VISIBLE : View.GONE);
	}

	/** Shows the categories grid in the drawer. */
	void switchPanel(@NonNull UIBlocksAdapter grid) {
		switchPanel(categoriesGridView);
	}
}
