/*
 * Holds the parsed account check answer. No field takes rcode, so only rdesc and the result can be
 * read from it.
 */
package com.zensatra.sdk.model;

/**
 * Answer of /user/fpCheckAccount: {"rcode":0,"rdesc":"..","result":{"phone_bind":1,"phone_fuzzy":"138****0000"}}.
 */
public class OpenApiAccountCheckBean {
    private String rdesc;
    private ResultBean result;

    public String getRdesc() {
        return rdesc;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * 0 means no phone is bound to the account.
         */
        private int phone_bind;
        /**
         * Masked phone exactly as the server sends it, e.g. 138****0000; the full number is never
         * part of this answer.
         */
        private String phone_fuzzy;

        public int getPhone_bind() {
            return phone_bind;
        }

        public String getPhone_fuzzy() {
            return phone_fuzzy;
        }
    }
}
