// Stand-in for Play Services (not served): ConnectionResult, the outcome of a GoogleApiClient connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
