package com.jalladex.controller.service.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.imaging.ViewUtils;

import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;

import java.util.Collection;
import java.util.List;

/**
 * Helpers shared by the map pages: the list of buildings found by a search, and the colours that
 * tell the buildings of a tour apart.
 */
public final class MapsUtils {

	private MapsUtils() {
	}

	/**
	 * Rows for the given POIs: the name, and under it the short name; for a point inside a
	 * building, the building's name from allPois. In tour mode (with a callback) the second line
	 * is tappable and hands the POI to the callback.
	 */
	@NonNull
	public static ItemListAdapter<ICampusPOI> createCampusPOIArrayAdapter(@NonNull final AppController controller, @NonNull List<ICampusPOI> pois,
			@NonNull final Collection<ICampusPOI> allPois, final boolean tourMode, @Nullable final ResultCallback<ICampusPOI> poiSelectedCallback) {
		final ItemListAdapter<ICampusPOI> adapter = new ItemListAdapter<ICampusPOI>(controller.getMainActivity(), android.R.layout.simple_list_item_2) {
			@NonNull
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, so both text views and the click listener are set
				// again for every bind.
				final View row = convertView != null ? convertView
						: ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
				final ICampusPOI poi = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(poi.getName());
				final TextView second = row.findViewById(android.R.id.text2);
				second.setText(describe(poi, allPois));
				if (tourMode && poiSelectedCallback != null) {
					second.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							poiSelectedCallback.result(poi);
						}
					});
				} else {
					// setOnClickListener makes a view clickable even for null, so clickable is
					// turned off after it, not before.
					second.setOnClickListener(null);
					second.setClickable(false);
				}
				return row;
			}
		};
		adapter.addAll(pois);
		return adapter;
	}

	@Nullable
	private static String describe(@NonNull ICampusPOI poi, @NonNull Collection<ICampusPOI> allPois) {
		// A building is described by its own short name, which may be null or empty.
		if (poi instanceof CampusPOI) {
			return poi.getShortName();
		}
		// A point inside a building is described by the building holding it.
		for (ICampusPOI candidate : allPois) {
			if (candidate instanceof CampusPOI && ((CampusPOI) candidate).sub_pois != null) {
				for (ICampusPOI sub : ((CampusPOI) candidate).sub_pois) {
					// The first building in allPois that lists this id supplies the name.
					if (sub.getId() == poi.getId()) {
						return candidate.getName();
					}
				}
			}
		}
		// A point found in no building falls back to its own short name, with an empty one turned
		// into null.
		return GeneralUtils.isEmpty(poi.getShortName()) ? null : poi.getShortName();
	}

	/**
	 * Colour of the building at index among count buildings: hues spread evenly from red to
	 * violet, so neighbours on a tour path stay distinct.
	 */
	public static int getColorForBuilding(@NonNull Context context, int index, int count) {
		// Hue runs from 0 to 280 degrees and stops short of red again, e.g. count 5 gives 0, 70,
		// 140, 210, 280; a count of 0 or 1 gives red.
		final float hue = count <= 1 ? 0f : 280f * index / (count - 1);
		return Color.HSVToColor(new float[]{hue, 0.85f, 0.85f});
	}
}
