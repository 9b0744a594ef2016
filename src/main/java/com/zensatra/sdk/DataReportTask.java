/*
 * A Runnable that sends one report request through the reporter's service and stores the reply in
 * the static DataReporter.reportResult. If anything is thrown, it stores a fresh result instead,
 * marked unsuccessful, whose resultCode holds the error description, so readers see a failure
 * rather than the previous result.
 */
package com.zensatra.sdk;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public class DataReportTask implements Runnable {

    public final DataReporter reporter;
    public final DataReportRequest request;

    public DataReportTask(DataReporter reporter, DataReportRequest request) {
        this.reporter = reporter;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            DataReporter.reportResult = DataReporter.getReportService(reporter).reportData(this.request);
        } catch (Throwable th) {
            DataReporter.setReportResult(new DataReportResult());
            DataReportResult dataReportResult = DataReporter.reportResult;
            dataReportResult.resultCode = "static data rpc upload error, " + ErrorUtil.describe(th);
            dataReportResult.success = false;
            ErrorUtil.describe(th);
        }
    }
}
