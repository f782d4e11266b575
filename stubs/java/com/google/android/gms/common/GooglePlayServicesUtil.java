/* Stand-in for Google Play services' GooglePlayServicesUtil (not available): the stand-in map service in
 * com.google.android.gms.maps is always there, so it reports SUCCESS. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS in this stub, unlike Google Play services, which returns another code
		// when the services are missing or outdated.
		return ConnectionResult.SUCCESS;
	}

}
