/*
 * Holds a login result: a status plus a DataBean with the customer profile, host, a default device
 * and a device list. Every nested object and list is created up front, so data.defaultDevice and
 * data.deviceList start non-null.
 */
package com.valrivik.domain;

import java.util.ArrayList;
import java.util.List;

public class LoginData {
    public String status;
    public DataBean data = new DataBean();

    public static class DataBean {
        /**
         * -1 marks an unset id here, as do deviceId and brandId below.
         */
        public int customerId = -1;
        public String telephone = "";
        public boolean isBankInfo = false;
        public String loginTime = "";
        public String lastname = "";
        public String icon = "";
        public String host = "";
        public DeviceBean defaultDevice = new DeviceBean();
        public List<DeviceBean> deviceList = new ArrayList<>();
        public int loginAccount;

        public static class DeviceBean {
            public int deviceId = -1;
            public String deviceSn = "";
            /**
             * Starts as a fixed non-empty placeholder text instead of an empty string.
             */
            public String deviceName = "未设置";
            public String autocarName = "";
            public String autocarTag = "";
            public String deviceIccId = "";
            public int brandId = -1;
        }
    }
}
