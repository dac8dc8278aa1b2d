/*
 * Reply shape whose data holds five identity and bank strings, each read through a getter. Every
 * string starts empty, so on a freshly built object the getters return "" rather than null.
 */
package com.valrivik.domain;

public class BankInfoData {
    public String status;
    public String msg;
    public DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String idCard = "";
        public String bankAccount = "";
        public String bankNumber = "";
        public String bankCode = "";
        public String bankSubbranch = "";

        public String getIdCard() {
            return idCard;
        }

        public String getBankAccount() {
            return bankAccount;
        }

        public String getBankNumber() {
            return bankNumber;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getBankSubbranch() {
            return bankSubbranch;
        }
    }
}
