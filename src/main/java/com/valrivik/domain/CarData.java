package com.valrivik.domain;

/**
 * Reply shape whose data describes one car together with the device id, serial and name bound to
 * it.
 */
public class CarData {
    public String status;
    public String msg;
    public CarDetail data = new CarDetail();

    public static class CarDetail {
        /**
         * deviceId, customerId and autocarBrand start at -1 rather than 0, so an object not filled
         * from a reply can be told apart from one holding 0.
         */
        public int deviceId = -1;
        public int customerId = -1;
        public String deviceSn = "";
        public String deviceName = "";
        public String autocarName = "";
        public String autocarTag = "";
        public String autocarTel = "";
        public int autocarBrand = -1;
        public String brandName = "";
        public String modelName = "";
        public String autocarFrame = "";
        public String autocarEngine = "";
    }
}
