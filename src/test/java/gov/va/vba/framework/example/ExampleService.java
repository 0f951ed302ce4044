/*
 * whoAmI is the one operation the web app tests call; it returns its text followed by three header
 * values, or a fault for empty text.
 */
package gov.va.vba.framework.example;

import gov.va.vba.framework.esb.fault.FaultDispatcher;
import gov.va.vba.framework.esb.fault.VbaWsFault;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * Example service behind WSAuthorizationHandler: it answers with the authorized values the
 * handler encoded into the HTTP headers, and with a fault for an empty argument.
 */
@WebService(targetNamespace = "http://example.framework.vba.va.gov/")
public class ExampleService {
	/**
	 * Injected by the JAX-WS runtime; it gives access to the current request's message context.
	 */
	@Resource
	private WebServiceContext context;

	@SuppressWarnings("unchecked")
	public String whoAmI(String text) {
		if (text == null || text.isEmpty()) {
			// The detail is empty, so FaultDispatcher adds no detail entry and the client sees
			// code EMPTY.
			throw FaultDispatcher.getFault(new VbaWsFault("EMPTY", "text must not be empty", ""));
		}
		Map<String, List<String>> headers = (Map<String, List<String>>) context.getMessageContext()
				.get(MessageContext.HTTP_REQUEST_HEADERS);
		// Each header is a one-element list as encodeHTTPHeaders writes it, so get(0) is the
		// value.
		return new StringBuilder(text).append(": user=").append(headers.get("Username").get(0))
				.append(" station=").append(headers.get("STN_ID").get(0))
				.append(" application=").append(headers.get("applicationName").get(0)).toString();
	}
}
