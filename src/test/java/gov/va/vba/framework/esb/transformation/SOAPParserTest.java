/*
 * Tests SOAPParser on envelopes parsed from strings whose Security header holds a given fragment.
 * It covers where the Security and VaServiceHeaders elements are found, what getVaWSSHeaders
 * gathers, and how encodeSOAPHeaders rewrites the entries.
 */
package gov.va.vba.framework.esb.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.va.vba.framework.esb.proxy.model.ExternalIdentity;
import gov.va.vba.framework.esb.proxy.model.RequestContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;

import org.junit.Test;

public class SOAPParserTest {
	/**
	 * Holds only CLIENT_MACHINE and STN_ID, with no applicationName.
	 */
	private static final String VA_HEADERS = "<v:VaServiceHeaders xmlns:v=\"http://vbawebservices.vba.domain/vawss\">"
			+ "<v:CLIENT_MACHINE>10.1.1.1</v:CLIENT_MACHINE><v:STN_ID>317</v:STN_ID></v:VaServiceHeaders>";

	@Test
	public void securityAndVaHeadersAreFoundOnlyWhereTheyStand() throws Exception {
		SOAPEnvelope envelope = envelope("<w:UsernameToken><w:Username>jdoe</w:Username></w:UsernameToken>" + VA_HEADERS);
		SOAPParser parser = new SOAPParser(envelope);
		SOAPElement security = parser.getSecurityElement(envelope.getHeader());

		assertEquals("VaServiceHeaders", parser.getVaHeaderElement(security).getLocalName());
		// A null header gives null, not an exception.
		assertNull(parser.getSecurityElement(null));
		// A Security header that is present but empty gives null for VaServiceHeaders rather than
		// an exception.
		assertNull(parser.getVaHeaderElement(parser.getSecurityElement(envelope("").getHeader())));
		HashMap<String, SOAPElement> headers = parser.getVaWSSHeaders(envelope);
		// Username sits two levels down, under UsernameToken, and is still found by its local
		// name.
		assertEquals("jdoe", headers.get("Username").getValue());
		assertEquals("317", headers.get("STN_ID").getValue());
	}

	@Test
	public void contextValuesReplaceTheSoapHeaderEntries() throws Exception {
		SOAPEnvelope envelope = envelope(VA_HEADERS);
		SOAPParser parser = new SOAPParser(envelope);
		SOAPElement vaHeaders = parser.getVaHeaderElement(parser.getSecurityElement(envelope.getHeader()));
		UserContext uctx = new UserContext();
		uctx.getUserProfile().setUserName("JDOE");
		uctx.setClientIpAddress("10.2.2.2");
		uctx.setStationId("318");
		uctx.setApplicationName("VBMS");
		uctx.setUserExternalIdentity(new ExternalIdentity("uid", null));
		UUID transactionId = UUID.randomUUID();
		uctx.setRequestContext(new RequestContext(transactionId, "op", "service"));

		// The two existing entries are detached, and all seven values are appended in headerValues
		// order.
		parser.encodeSOAPHeaders(vaHeaders, uctx);

		StringBuilder entries = new StringBuilder();
		// getChildElements returns an Iterator, so the method reference is cast to Iterable for
		// the loop.
		for (Node child : (Iterable<Node>) vaHeaders::getChildElements) {
			SOAPElement entry = (SOAPElement) child;
			entries.append(entry.getLocalName()).append('=').append(entry.getValue()).append(' ');
		}
		assertEquals("Username=JDOE CLIENT_MACHINE=10.2.2.2 STN_ID=318 applicationName=VBMS ExternalUid=uid ExternalKey=null "
				+ "transactionId=" + transactionId + " ", entries.toString());
	}

	/**
	 * Wraps the fragment in wsse:Security inside the Header, with an empty Body.
	 */
	private static SOAPEnvelope envelope(String security) throws Exception {
		String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
				+ "<w:Security xmlns:w=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ security + "</w:Security></s:Header><s:Body/></s:Envelope>";
		return MessageFactory.newInstance().createMessage(null,
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getSOAPPart().getEnvelope();
	}
}
