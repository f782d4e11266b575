/* Stand-in for the Google Maps API's GoogleMap (not available): keeps the camera position and the visible
 * markers and shows them as text in the SupportMapFragment's view, e.g. "37.5, 126.9 (zoom 14.0)\n● title". */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final TextView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private CameraUpdate mCamera = null;
	private final List<String> mMarkers = new ArrayList<String>();

	GoogleMap(TextView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		show();
	}

	public void clear() {
		mMarkers.clear();
		show();
	}

	public void addMarker(MarkerOptions options) {
		if (options.isVisible()) {
			mMarkers.add(options.getPosition().latitude + ", " + options.getPosition().longitude + " " + options.getTitle());
		}
		show();
	}

	private void show() {
		StringBuilder sb = new StringBuilder();
		if (mCamera != null) {
			sb.append(mCamera.target.latitude).append(", ").append(mCamera.target.longitude).append(" (zoom ").append(mCamera.zoom).append(")");
		}
		for (String marker : mMarkers) {
			sb.append("\n● ").append(marker);
		}
		mView.setText(sb);
	}

}
