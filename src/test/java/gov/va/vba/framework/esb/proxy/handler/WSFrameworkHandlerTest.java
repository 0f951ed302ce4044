/*
 * Checks how WSFrameworkHandler picks the operation name, using a SOAPMessageContext built as a
 * dynamic proxy over a fixed message whose body holds findVeteran.
 */
package gov.va.vba.framework.esb.proxy.handler;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.junit.Test;

public class WSFrameworkHandlerTest {
	private final WSFrameworkHandler handler = new WSFrameworkHandler();

	@Test
	public void operationNameComesFromSoapactionElseFromBody() throws Exception {
		// Quotes around the Soapaction value are dropped. An empty value, or a list whose first
		// entry is empty, falls back to the body element, and from a list only the first entry is
		// used.
		assertEquals("getUser", handler.getOperationName(null, context("\"getUser\"")));
		assertEquals("findVeteran", handler.getOperationName(null, context("\"\"")));
		assertEquals("first", handler.getOperationName(null, context(Arrays.asList("\"first\"", "second"))));
		assertEquals("findVeteran", handler.getOperationName(null, context(Arrays.asList(""))));
	}

	private static SOAPMessageContext context(Object soapAction) throws Exception {
		Map<String, Object> httpHeaders = new HashMap<String, Object>();
		// The map takes Object values, so the header can be a single String or a List, the two
		// shapes the test feeds.
		httpHeaders.put("Soapaction", soapAction);
		SOAPMessage message = MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(
				("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<findVeteran/></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8)));
		return (SOAPMessageContext) Proxy.newProxyInstance(SOAPMessageContext.class.getClassLoader(),
				new Class<?>[] { SOAPMessageContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("getMessage")) {
						return message;
					}
					// The key is the value of MessageContext.HTTP_REQUEST_HEADERS; any other
					// lookup gives null.
					return "javax.xml.ws.http.request.headers".equals(args[0]) ? httpHeaders : null;
				});
	}
}
