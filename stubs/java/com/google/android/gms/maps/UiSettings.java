/* Stand-in for the Google Maps API's UiSettings (not available): the stand-in map is a text view without
 * controls or gestures, so these settings change nothing. */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

}
