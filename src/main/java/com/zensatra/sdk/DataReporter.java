package com.zensatra.sdk;

import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Holds the Alipay report service a DataReportTask sends through, and the last result.
 */
public class DataReporter {
    public static DataReportResult reportResult;
    private final DataReportService service;

    public DataReporter(DataReportService service) {
        this.service = service;
    }

    public static DataReportService getReportService(DataReporter reporter) {
        return reporter.service;
    }

    public static void setReportResult(DataReportResult result) {
        reportResult = result;
    }
}
