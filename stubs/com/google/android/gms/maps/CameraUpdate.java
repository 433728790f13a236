/* Stand-in for Google Play services maps (com.google.android.gms.maps): a rule for deriving the
 * next camera position from the current one. Not the real library. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> mRule;

    CameraUpdate(UnaryOperator<CameraPosition> rule) {
        mRule = rule;
    }

    CameraPosition apply(CameraPosition current) {
        return mRule.apply(current);
    }
}
