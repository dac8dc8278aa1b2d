// Stand-in for the Baidu location SDK (not served here): a position fix with its address.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final Address mAddress;

    BDLocation(double latitude, double longitude, Address address) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public Address getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        return "latitude: " + mLatitude + ", longitude: " + mLongitude + ", city: " + mAddress.city;
    }
}
