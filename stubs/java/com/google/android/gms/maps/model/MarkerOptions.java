/* Stand-in for the Google Maps API's MarkerOptions (not available): a marker's position, title and visibility. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition = null;
	private String mTitle = null;
	private boolean mVisible = true;

	public MarkerOptions position(LatLng latLng) {
		mPosition = latLng;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isVisible() {
		return mVisible;
	}

}
