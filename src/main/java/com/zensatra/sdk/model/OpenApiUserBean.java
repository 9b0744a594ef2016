/*
 * Holds login-type answers: rcode and rdesc give the outcome, and result carries the session and
 * profile fields. Only the nested ResultBean is Serializable, so only it can be stored with a
 * user; the outer bean's code and message are not kept with it.
 */
package com.zensatra.sdk.model;

import java.io.Serializable;

/**
 * Body of every login-type answer: {"rcode":0,"rdesc":"..","result":{"userid":"..",...}}. Field
 * names are the JSON keys.
 */
public class OpenApiUserBean {
    private int rcode;
    private String rdesc;
    private ResultBean result;

    public int getRcode() {
        return rcode;
    }

    public String getRdesc() {
        return rdesc;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * Serializable because JZUser, which holds it, is stored serialized.
     */
    public static class ResultBean implements Serializable {
        /**
         * Fixed at 1 so stored results stay readable across builds; changing it makes Java
         * deserialization reject every result stored before the change.
         */
        private static final long serialVersionUID = 1L;
        private int has_pwd;
        private String login_code_ext;
        private String login_code;
        /**
         * Absolute expiry in epoch seconds.
         */
        private int expire_time;
        private String token;
        private String account_type;
        private String userid;
        private String nickname;
        /**
         * Masked ID number as sent, e.g. 1101**********1234; the demo tests read the same text
         * back through extend call 2001.
         */
        private String id_code;
        private String telphone_set;
        private String face_url;
        private boolean sdk_id_verify;
        private int info_age;

        public int getHas_pwd() {
            return has_pwd;
        }

        public String getLogin_code_ext() {
            return login_code_ext;
        }

        public String getLogin_code() {
            return login_code;
        }

        /**
         * A signed int of epoch seconds tops out at 2147483647; compare it with
         * System.currentTimeMillis() / 1000, never with raw milliseconds.
         */
        public int getExpire_time() {
            return expire_time;
        }

        public String getToken() {
            return token;
        }

        public String getAccount_type() {
            return account_type;
        }

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getId_code() {
            return id_code;
        }

        public String getTelphone_set() {
            return telphone_set;
        }

        public String getFace_url() {
            return face_url;
        }

        public boolean getSdk_id_verify() {
            return sdk_id_verify;
        }

        public int getInfo_age() {
            return info_age;
        }
    }
}
