// Stand-in for the Baidu location SDK (not served here): the province and city of a position.
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;

    Address(String province, String city) {
        this.province = province;
        this.city = city;
    }
}
