/*
 * Holds a rectangular geographic extent as west, south, east and north degrees, either parsed from
 * a comma-separated metadata string or built directly, and derives its midpoint for positioning
 * the map. CreateFromString, getCenter and the two center getters all read the same four mutable
 * fields, so a setter call changes every later center result.
 */
package com.dorsatix.util;

import com.dorsatix.MetadataFormatException;
import com.google.android.gms.maps.model.LatLng;

public class Bounds {

    private double mWest;
    private double mSouth;
    private double mEast;
    private double mNorth;

    public Bounds(double w, double s, double e, double n)
    {
        mWest = w;
        mSouth = s;
        mEast = e;
        mNorth = n;
    }
    
    /**
     * Expects exactly four comma-separated numbers in west,south,east,north order, such as
     * "-10,40,20,60", and reports both a wrong count and an unparsable number as
     * MetadataFormatException.
     */
    public static Bounds CreateFromString(String s) throws MetadataFormatException
    {
        String[] bounds = s.split(",");
        // String.split drops trailing empty pieces, so "1,2,3," yields three parts and is rejected
        // here.
        if (bounds.length != 4)
            throw new MetadataFormatException("Invalid bounds - " + s);
        
        try
        {
            double w = Double.parseDouble(bounds[0]);
            double south = Double.parseDouble(bounds[1]);
            double east = Double.parseDouble(bounds[2]);
            double north = Double.parseDouble(bounds[3]);
            
            return new Bounds(w, south, east, north);
        }
        catch (NumberFormatException nfe)
        {
            throw new MetadataFormatException("Invalid bounds - " + s);
        }
    }
    
    /**
     * The center is the plain average of each pair, so west -10 and east 20 give longitude 5; note
     * that LatLng takes latitude first.
     */
    public LatLng getCenter()
    {
        double lon = (mWest + mEast) / 2d;
        double lat = (mNorth + mSouth) / 2d;
        
        return new LatLng(lat, lon);
    }
    
    public double getCenterLatitude() {
        return (mNorth + mSouth) / 2.0;
    }

    public double getCenterLongitude() {
        return (mWest + mEast) / 2.0;
    }

    public double getmWest() {
        return mWest;
    }

    public void setmWest(double mWest) {
        this.mWest = mWest;
    }
    
    public double getmEast() {
        return mEast;
    }
    
    public void setmEast(double mEast) {
        this.mEast = mEast;
    }
    
    public double getmSouth() {
        return mSouth;
    }
    
    public void setmSouth(double mSouth) {
        this.mSouth = mSouth;
    }
    
    public double getmNorth() {
        return mNorth;
    }
    
    public void setmNorth(double mNorth) {
        this.mNorth = mNorth;
    }
    
    public String toString() {
    	LatLng p = getCenter();
        return "west: " + mWest + ", south: " + mSouth + ", east: " + mEast + ", north: " + mNorth + "; center(lon: " + p.longitude + ", lat: " + p.latitude + ")";
    }
    
    public String getBoundingBoxString() {
    	return "north: " + mNorth +
    		"\nsouth: " + mSouth +
    		"\nwest: " + mWest +
    		"\neast: " + mEast ;
    }
}
