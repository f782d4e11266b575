/* Stand-in for Google Play services' ConnectionResult (not available): the status code that AtvMap compares. */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

}
