/* Stand-in for Google Play services' ConnectionResult: the app only receives it. */
package com.google.android.gms.common;

/**
 * Has no error code or resolution, unlike Play services' class.
 */
public class ConnectionResult {
}
