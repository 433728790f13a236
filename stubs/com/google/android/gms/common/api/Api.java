/* Stand-in for Google Play services common (com.google.android.gms.common.api): an API a client
 * can use. Not the real library. */
package com.google.android.gms.common.api;

public final class Api {
}
