/*
 * Runs App.main end to end against an HttpServer started in the test on a free local port. The
 * handler records each request's method, URI, auth header and body as one string in arrived, and
 * it answers with the status and reply fields, which tests change to simulate refusals. Each test
 * gets a new server and a temporary ak1/sk1 key file. An empty arrived list shows that checks
 * stopped the call before anything was sent.
 */
package com.xiaomi.autoDeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.autoDeploy.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// 通过App.main调用,对面是测试内的HTTP服务,记录收到的请求
public class AppTest {
	private static final String APP = "{\"namespace\":\"ns\",\"appName\":\"app\"}";
	private HttpServer server;
	private List<String> arrived = new ArrayList<String>();
	private int status = 200;
	private String reply = "{\"code\":0}";
	private String url;
	private String aksk;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The \A delimiter makes the whole body one token; an empty body gives hasNext false
			// and records "".
			Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
			// A request without the auth header is recorded with the text null in that place.
			arrived.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst(Common.HEADER_X_AUTODEPLOY_AUTHORIZATION) + " " + (body.hasNext() ? body.next() : ""));
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		aksk = write("ak=ak1\nsk=sk1\n");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String write(String text) throws Exception {
		File file = File.createTempFile("autoDeploy", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	// 运行App,返回它在stdout和stderr上打印的内容
	private String run(String... args) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, and stdout and stderr share one buffer, so errors and the success line
		// land in printed order.
		PrintStream capture = new PrintStream(buf, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			App.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString("UTF-8");
	}

	private void assertSent(String printed, String request) {
		// The success line must be the last thing printed, not merely present somewhere.
		assertTrue(printed, printed.endsWith(Common.SUCCESS_INFO + System.lineSeparator()));
		// Exactly one request must have arrived, equal to the expected string.
		assertEquals(Arrays.asList(request), arrived);
	}

	@Test
	public void help() throws Exception {
		assertTrue(run("-h", "-url", url).contains("usage: " + Common.SERVICE_INFO));
		assertTrue(arrived.isEmpty());
	}

	@Test
	public void createFromFile() throws Exception {
		// The body is given as a temp file path, so getContent reads the file and APP arrives as
		// the POST body.
		assertSent(run("-url", url, "-f", aksk, "-c", write(APP)), "POST /apps/ ak1:7ZuBQ0ApcDioKTcgx5gKMUkyDsw= " + APP);
	}

	@Test
	public void update() throws Exception {
		assertSent(run("-url", url, "-f", aksk, "-u", APP, "-n", "ns", "-a", "app"), "PUT /apps/ns/app ak1:liKqJcKJIPkgt3QYoyimf0nP1EQ= " + APP);
	}

	@Test
	public void replica() throws Exception {
		// -r takes no value; the count comes from -rc, and with no body the recorded line ends in
		// a space.
		assertSent(run("-url", url, "-f", aksk, "-r", "-rc", "3", "-n", "ns", "-a", "app"), "PUT /apps/ns/app/replicas/3 ak1:K0wL5WK/JIU9l40zdvcDK/eQM0o= ");
	}

	@Test
	public void delete() throws Exception {
		// The signature matches update's because both sign the same path, /apps/ns/app.
		assertSent(run("-url", url, "-f", aksk, "-d", "-n", "ns", "-a", "app"), "DELETE /apps/ns/app ak1:liKqJcKJIPkgt3QYoyimf0nP1EQ= ");
	}

	@Test
	public void operationMustBeOne() throws Exception {
		assertTrue(run("-url", url, "-f", aksk, "-c", APP, "-d", "-n", "ns", "-a", "app").contains(Common.ERR_REPEAT_OPT));
		// With no operation flag at all, the run reports ERR_INVAILD_REQUEST.
		assertTrue(run("-url", url, "-f", aksk, "-n", "ns", "-a", "app").contains(Common.ERR_INVAILD_REQUEST));
		assertTrue(arrived.isEmpty());
	}

	@Test
	public void missingParamsSendNothing() throws Exception {
		// Missing -a here, missing -rc on the next line and missing -f on the one after each stop
		// the call before sending.
		assertTrue(run("-url", url, "-f", aksk, "-d", "-n", "ns").contains(Common.ERR_MISS_REQ_PARAM));
		assertTrue(run("-url", url, "-f", aksk, "-r", "-n", "ns", "-a", "app").contains(Common.ERR_MISS_REQ_PARAM));
		assertTrue(run("-url", url, "-c", APP).contains(Common.ERR_MISS_REQ_PARAM));
		assertTrue(arrived.isEmpty());
	}

	@Test
	public void bodyMustBeJson() throws Exception {
		assertTrue(run("-url", url, "-f", aksk, "-c", "{not json").contains(Common.ERR_PARSE_STR));
		assertTrue(arrived.isEmpty());
	}

	@Test
	public void serverRefusals() throws Exception {
		status = 401;
		// A 401 status must be reported as ERR_CHECK_AUTH_FAILD.
		assertTrue(run("-url", url, "-f", aksk, "-d", "-n", "ns", "-a", "app").contains(Common.ERR_CHECK_AUTH_FAILD));
		status = 200;
		reply = "{\"code\":1,\"message\":\"not found\"}";
		// A 200 status with a nonzero code must print ERR_BAD_REQUEST followed by the server's
		// message.
		assertTrue(run("-url", url, "-f", aksk, "-d", "-n", "ns", "-a", "app").contains(Common.ERR_BAD_REQUEST + "not found"));
	}

	@Test
	public void badUrl() throws Exception {
		// The space and slash fail IsUrlOrRegion, so nothing is sent.
		assertTrue(run("-url", "no such/url", "-f", aksk, "-d", "-n", "ns", "-a", "app").contains("url doesn't exist"));
		assertTrue(arrived.isEmpty());
	}
}
