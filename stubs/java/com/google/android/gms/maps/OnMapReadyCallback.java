/* Stand-in for the Google Maps API's OnMapReadyCallback (not available). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);

}
