/*
 * Response listing other users; each UserData holds customer id, device serial and phone as
 * strings, and firstName starts empty.
 */
package com.valrivik.domain;

import java.util.ArrayList;

public class OtherUserData {
    public String status;
    public String msg;
    public ArrayList<UserData> data  = new ArrayList<>();

    public static class UserData {
        public String customerId;
        public String deviceSn;
        public String telephone;
        public String firstName = "";
    }
}
