/*
 * Runs two Robolectric checks on pay bookkeeping. The first check parses a pay result string that
 * fails, flushes StatisticLogger, and reads the report it saves to shared preferences. The second
 * runs DataReportTask twice, once with a reporter function that answers and once with one that
 * throws, and reads the static DataReporter.reportResult after each run.
 */
package com.zensatra.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.example.myapplication.DemoHarness;
import com.zensatra.sdk.DataReportTask;
import com.zensatra.sdk.DataReporter;
import com.zensatra.sdk.StatisticLogger;
import com.zensatra.sdk.core.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay flow's bookkeeping: the statistic report of one pay attempt and the Alipay data report task. */
@RunWith(RobolectricTestRunner.class)
public class PayReportTest {

	@Test
	public void malformedPayResultIsSavedInOneReport() {
		Context context = RuntimeEnvironment.getApplication();
		// Clears any recorder an earlier test left, so the report built below holds only this
		// test's lines.
		StatisticLogger.recorder = null;
		// Parsed while recorder is null, before init; the two-line count asserted below expects
		// this parse to add no line.
		new PayResult("resultStatus=9000");
		StatisticLogger.init(context);
		PayResult result = new PayResult("resultStatus=9000;memo={ok}");
		assertEquals("6001", result.getResultStatus());

		StatisticLogger.flushRecords(context, "pay");
		// flushRecords is expected to drop the recorder, so later records need a new init.
		assertNull(StatisticLogger.recorder);
		SharedPreferences saved = context.getSharedPreferences(StatisticLogger.RECORD_NAME, Context.MODE_PRIVATE);
		// waitFor polls because the saved "report" key may appear only after flushRecords returns.
		DemoHarness.waitFor(() -> saved.contains("report"));
		String[] lines = saved.getString("report", "").split("\n");
		// There are two lines: a header that starts with the tag and the package name, then the
		// one error record.
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("pay," + context.getPackageName() + ","));
		assertTrue(lines[1], lines[1].startsWith("error,biz,FormatResultEx,java.lang.StringIndexOutOfBoundsException"));
	}

	@Test
	public void dataReportTaskKeepsTheServiceAnswer() {
		DataReportRequest request = new DataReportRequest();
		DataReportResult answer = new DataReportResult();
		answer.success = true;
		// The function answers only this exact request object; assertSame then checks that the
		// task stores that same instance.
		new DataReportTask(new DataReporter(r -> r == request ? answer : null), request).run();
		assertSame(answer, DataReporter.reportResult);

		// reportResult is static and shared by both tasks, so this failing run replaces the answer
		// above. Its resultCode is the fixed prefix followed by the exception's toString().
		new DataReportTask(new DataReporter(r -> { throw new IllegalStateException("timeout"); }), request).run();
		assertFalse(DataReporter.reportResult.success);
		assertEquals("static data rpc upload error, java.lang.IllegalStateException: timeout", DataReporter.reportResult.resultCode);
	}
}
