// Stand-in for the Baidu location SDK (not served here): how the phone is located.
package com.baidu.location;

public class LocationClientOption {
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
