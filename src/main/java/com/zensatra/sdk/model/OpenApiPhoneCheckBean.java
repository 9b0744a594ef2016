/*
 * Holds the phone check answer; only result is kept, and rcode and rdesc are not read into it.
 */
package com.zensatra.sdk.model;

/**
 * Answer of /user/phoneAccountCheck: {"rcode":0,"rdesc":"","result":{"has_pwd":1,"is_jz_account":1}}.
 */
public class OpenApiPhoneCheckBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Missing keys leave the int fields at their Java default 0, so a 0 here can't be told
         * apart from an absent key.
         */
        private int has_pwd;
        /**
         * 1 when the phone already has an account.
         */
        private int is_jz_account;

        public int getHas_pwd() {
            return has_pwd;
        }

        public int getIs_jz_account() {
            return is_jz_account;
        }
    }
}
