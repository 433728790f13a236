/* Stand-in for Google Play services common (com.google.android.gms.common.api): names an API a
 * client can use. Not the real library. */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
