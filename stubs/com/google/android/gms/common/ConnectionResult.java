/* Stand-in for Google Play services common (com.google.android.gms.common): the outcome of a
 * connection attempt. Not the real library. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
