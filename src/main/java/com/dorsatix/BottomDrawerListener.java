/*
 * Declares callbacks for drawer open state, map center changes and alpha.
 */
package com.dorsatix;

public interface BottomDrawerListener {

    public boolean isDrawerOpened();

    public void onMapPositionChanged(double[] center);

    public int getAlpha();
}
