/* Stand-in for the Google Maps API's SupportMapFragment (not available): a support-v4 Fragment whose view is
 * a TextView on which the GoogleMap stand-in shows its camera and markers. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		mMap = new GoogleMap(view);
		return view;
	}

	/** the view is made when the layout is inflated, so the map is ready at once */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(mMap);
	}

}
