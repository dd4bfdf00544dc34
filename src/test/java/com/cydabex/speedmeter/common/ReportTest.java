package com.cydabex.speedmeter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;

import com.cydabex.speedmeter.AppHost;
import com.cydabex.speedmeter.ContentContainerActivity;
import com.cydabex.speedmeter.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void reportReachesTheServerStandInAndItsAnswerComesBack() throws Exception {
		File reports = new File("target/reports.jsonl");
		reports.delete();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/report/ReportServer.java", reports.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/report-server.log")).start();
		try {
			AppHost.waitFor(() -> {
				try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 443)) {
					return true;
				} catch (Exception notYet) {
					return false;
				}
			});
			ContentContainerActivity activity = AppHost.launch(true).get();
			AppHost.fix(24.86, 67.01, 0f);

			DialogReport cancelled = new DialogReport(activity);
			cancelled.showCommonDialog();
			((EditText) cancelled.findViewById(R.id.et_message_report)).setText("not sent");
			cancelled.findViewById(R.id.textview_popup_cancel).performClick();
			assertFalse(cancelled.isShowing());

			DialogReport dialog = new DialogReport(activity);
			dialog.showCommonDialog();
			((EditText) dialog.findViewById(R.id.et_message_report)).setText("  Needle stuck  ");
			((CheckBox) dialog.findViewById(R.id.checkBox_qibla_not_working)).setChecked(true);
			dialog.findViewById(R.id.textview_popup_ok).performClick();
			assertFalse(dialog.isShowing());
			AppHost.waitFor(() -> !ShadowLog.getLogsForTag("Report").isEmpty());

			List<String> received = Files.readAllLines(reports.toPath(), StandardCharsets.UTF_8);
			assertEquals(1, received.size());
			JSONObject report = new JSONObject(received.get(0));
			assertEquals("24.86", report.getString("device_lat"));
			assertEquals("67.01", report.getString("device_lng"));
			assertEquals("Needle stuck", report.getString("message"));
			assertEquals("true", report.getString("direction_error"));
			assertEquals("false", report.getString("timing_error"));
			String answer = ShadowLog.getLogsForTag("Report").get(0).msg;
			assertEquals(report.toString(), new JSONObject(answer.replace("ReportResult", ""))
					.getJSONObject("fields").toString());
		} finally {
			server.destroy();
		}
	}

	@Test
	public void requestWithNoValuesHandsTheBodyOfAGetToItsListener() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/status", exchange -> {
			byte[] body = exchange.getRequestMethod().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final String[] result = new String[1];
		try {
			new PostGetRequestAsyncThread(completed -> result[0] = completed, null,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/status").execute();
			AppHost.waitFor(() -> result[0] != null);
			assertEquals("GET", result[0]);
		} finally {
			server.stop(0);
		}
	}
}
