/*
 * Starts Jetty on a free port with the web app in src/test/webapp, posts hand-built SOAP envelopes
 * to /example, and checks both the response text and the framework's log. A java.util.logging
 * handler on the package logger copies every message into LOG. Server and log are shared by all
 * tests, LOG is cleared before each test, and startup messages are saved separately. Each request
 * must leave exactly one AUDIT line.
 */
package gov.va.vba.framework.esb.proxy.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WSAuthorizationHandler, run through the example web app in Jetty with the JAX-WS RI and the CSS stand-in.
 */
public class WSAuthorizationHandlerWebAppTest {
	/**
	 * Records from every framework class logger reach this package logger's handler; holding it in
	 * a static field keeps the logger, and so the handler, from being collected.
	 */
	private static final Logger FRAMEWORK_LOG = Logger.getLogger("gov.va.vba.framework");
	/**
	 * Written by server threads while the test thread reads it.
	 */
	private static final List<String> LOG = new CopyOnWriteArrayList<String>();
	/**
	 * Holds all three headers that validateHeaders requires, so requests using it pass validation.
	 */
	private static final String VA_HEADERS = "<v:CLIENT_MACHINE>10.1.1.1</v:CLIENT_MACHINE><v:STN_ID>317</v:STN_ID>"
			+ "<v:applicationName>VBMS</v:applicationName>";
	private static List<String> startLog;
	private static Server server;
	private static String url;

	@BeforeClass
	public static void startExample() throws Exception {
		FRAMEWORK_LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				LOG.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// Port 0 picks a free port; the real one is read from getURI after start.
		server = new Server(0);
		WebAppContext webApp = new WebAppContext("src/test/webapp", "/");
		// Classes are looked up in the test classpath first, so the web app uses the same
		// framework classes and loggers this test watches.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		startLog = new ArrayList<String>(LOG);
		url = server.getURI().resolve("/example").toString();
	}

	@AfterClass
	public static void stopExample() throws Exception {
		server.stop();
	}

	@Before
	public void clearLog() {
		LOG.clear();
	}

	@Test
	public void hostCallsInitWhenItCreatesTheHandler() {
		assertTrue(startLog.toString(), startLog.stream().anyMatch(line -> line.startsWith("Handler has been initialized")));
	}

	@Test
	public void authorizedRequestReachesServiceAndIsAuditedAsSuccess() throws Exception {
		String answer = post(request("jdoe", VA_HEADERS, "hello"));

		// jdoe is sent but JDOE comes back, so the service sees the authorized profile's values
		// rather than the request's.
		assertTrue(answer, answer.contains("hello: user=JDOE station=317 application=VBMS"));
		assertOneAudit("AUDIT SUCCESS .* operation=whoAmI executionTime=\\d+ms user=JDOE station=317 application=VBMS client=10.1.1.1 .*");
	}

	@Test
	public void badHeadersGiveHeaderFaultAndOneFailureAudit() throws Exception {
		// The envelope has no Header element at all, so the Security lookup finds nothing.
		String noSecurity = post("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<e:whoAmI xmlns:e=\"http://example.framework.vba.va.gov/\"><arg0>x</arg0></e:whoAmI></s:Body></s:Envelope>");
		assertTrue(noSecurity, noSecurity.contains(":HDR</faultcode><faultstring>No SECURITY headers found<"));
		// Requests refused before the service runs are expected to audit 0ms.
		assertOneAudit("AUDIT FAILURE .* executionTime=0ms .*");

		LOG.clear();
		String noStation = post(request("jdoe", "<v:CLIENT_MACHINE>10.1.1.1</v:CLIENT_MACHINE>"
				+ "<v:applicationName>VBMS</v:applicationName>", "x"));
		assertTrue(noStation, noStation.contains(":HDR</faultcode><faultstring>Required header STN_ID"));
		assertOneAudit("AUDIT FAILURE .* executionTime=0ms .*");
		// The failed request must not leave any log line naming UsernameToken.
		assertTrue(LOG.toString(), LOG.stream().noneMatch(line -> line.contains("UsernameToken")));
	}

	@Test
	public void unknownUserGivesAuthorizationFault() throws Exception {
		String answer = post(request("nobody", VA_HEADERS, "x"));

		// The fault string is the delegate's refusal message, built from the request's user name.
		assertTrue(answer, answer.contains(":AUTH</faultcode><faultstring>User nobody is not authorized"));
		assertOneAudit("AUDIT FAILURE .* executionTime=0ms .*");
	}

	@Test
	public void serviceFaultIsAuditedByHandleFault() throws Exception {
		String answer = post(request("jdoe", VA_HEADERS, ""));

		assertTrue(answer, answer.contains(":EMPTY</faultcode>"));
		assertOneAudit("AUDIT FAILURE .* operation=whoAmI executionTime=\\d+ms user=JDOE .*");

		LOG.clear();
		// Whitespace after <s:Body> makes the body's first child a text node, yet the operation
		// must still be found as whoAmI.
		String indented = post(request("jdoe", VA_HEADERS, "").replace("<s:Body>", "<s:Body>\n\t"));
		assertTrue(indented, indented.contains(":EMPTY</faultcode>"));
		assertOneAudit("AUDIT FAILURE .* operation=whoAmI executionTime=\\d+ms user=JDOE .*");
	}

	private static void assertOneAudit(String pattern) {
		// Only lines starting with AUDIT count, and String.matches requires the pattern to cover
		// the whole line.
		List<String> audits = LOG.stream().filter(line -> line.startsWith("AUDIT")).collect(Collectors.toList());
		assertEquals(audits.toString(), 1, audits.size());
		assertTrue(audits.get(0), audits.get(0).matches(pattern));
	}

	private static String request(String user, String vaHeaders, String text) {
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
				+ "<w:Security xmlns:w=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<w:UsernameToken><w:Username>" + user + "</w:Username></w:UsernameToken>"
				+ "<v:VaServiceHeaders xmlns:v=\"http://vbawebservices.vba.domain/vawss\">" + vaHeaders
				+ "</v:VaServiceHeaders></w:Security></s:Header><s:Body>"
				+ "<e:whoAmI xmlns:e=\"http://example.framework.vba.va.gov/\"><arg0>" + text + "</arg0></e:whoAmI>"
				+ "</s:Body></s:Envelope>";
	}

	private static String post(String envelope) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		// A SOAP fault comes back with a non-200 status, so its body is read from the error
		// stream.
		try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream()
				: connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
