package com.zensatra.sdk.model;

/**
 * Pay channel tips, filled by DialogRechargeSession from the paytips answer. A channel bean is
 * null when the channel is not offered; its tip is shown when status is 0.
 */
public class OpenApiPayTips {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private AlipayBean alipay;
        private YsfBean ysfpay;

        public AlipayBean getAlipay() {
            return alipay;
        }

        public void setAlipay(AlipayBean alipay) {
            this.alipay = alipay;
        }

        public YsfBean getYsfpay() {
            return ysfpay;
        }

        public void setYsfpay(YsfBean ysfpay) {
            this.ysfpay = ysfpay;
        }

        public static class AlipayBean {
            private int status;
            private String tips;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }
        }

        /**
         * The same status and tips as Alipay's.
         */
        public static class YsfBean extends AlipayBean {
        }
    }
}
