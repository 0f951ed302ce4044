/*
 * Works on the wsse:Security header of one SOAP envelope. It locates Security and its
 * VaServiceHeaders child, checks that required entries exist, and writes a UserContext back both
 * as VaServiceHeaders children and as HTTP request headers. Both writers draw on headerValues, so
 * they carry the same names, order and empty-for-null values. Lookups go by local name through
 * collect, which walks every depth.
 */
package gov.va.vba.framework.esb.transformation;

import gov.va.vba.framework.esb.proxy.model.ExternalIdentity;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.HeaderValidationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Finds, validates, reads and rewrites the WS-Security and VA service headers of one envelope.
 */
public class SOAPParser {
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String VAWSS_NS = "http://vbawebservices.vba.domain/vawss";
	/**
	 * Checked by validateHeaders in this order, so the first missing name is the one reported.
	 */
	private static final String[] REQUIRED = { "CLIENT_MACHINE", "STN_ID", "applicationName" };

	private final SOAPEnvelope envelope;

	public SOAPParser(SOAPEnvelope envelope) {
		this.envelope = envelope;
	}

	public SOAPElement getSecurityElement(SOAPHeader header) {
		return header == null ? null : firstChild(header, new QName(WSSE_NS, "Security"));
	}

	/**
	 * securityElement must not be null, since firstChild reads its children; a Security element
	 * with no VaServiceHeaders child gives null.
	 */
	public SOAPElement getVaHeaderElement(SOAPElement securityElement) {
		return firstChild(securityElement, new QName(VAWSS_NS, "VaServiceHeaders"));
	}

	/**
	 * Only presence is checked, so an empty value passes. Because collect walks every depth and
	 * keys by local name, a matching element nested deeper or in another namespace also counts.
	 * Example: with STN_ID absent, the message is Required header STN_ID is missing from
	 * VaServiceHeaders.
	 */
	public void validateHeaders(SOAPElement vaHeaders) throws HeaderValidationException {
		Map<String, SOAPElement> entries = new HashMap<String, SOAPElement>();
		collect(vaHeaders, entries);
		for (String name : REQUIRED) {
			if (!entries.containsKey(name)) {
				throw new HeaderValidationException(new StringBuilder("Required header ")
						.append(name).append(" is missing from VaServiceHeaders").toString());
			}
		}
	}

	/**
	 * Every element under wsse:Security, at any depth, by local name.
	 */
	public HashMap<String, SOAPElement> getVaWSSHeaders(SOAPEnvelope env) throws SOAPException {
		// When two elements share a local name, the later one in document order wins, since
		// collect visits depth first and HashMap.put overwrites.
		HashMap<String, SOAPElement> headers = new HashMap<String, SOAPElement>();
		SOAPElement security = getSecurityElement(env.getHeader());
		if (security != null) {
			collect(security, headers);
		}
		return headers;
	}

	/**
	 * Each value is written as a VaServiceHeaders child, replacing any child of the same name.
	 */
	public void encodeSOAPHeaders(SOAPElement vaHeaders, UserContext uctx) throws SOAPException {
		Map<String, SOAPElement> existing = new HashMap<String, SOAPElement>();
		// Gathered at every depth, so a same-named element nested deeper is detached too; only the
		// last element of each name is removed.
		collect(vaHeaders, existing);
		for (Map.Entry<String, String> entry : headerValues(uctx).entrySet()) {
			if (existing.containsKey(entry.getKey())) {
				existing.get(entry.getKey()).detachNode();
			}
			// New entries are appended at the end under the parent's own prefix, in headerValues
			// order.
			vaHeaders.addChildElement(new QName(VAWSS_NS, entry.getKey(), vaHeaders.getPrefix()))
					.addTextNode(entry.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	public void encodeHTTPHeaders(SOAPMessageContext messageContext, UserContext uctx) throws Exception {
		Map<String, List<String>> httpHeaders = (Map<String, List<String>>) messageContext
				.get(MessageContext.HTTP_REQUEST_HEADERS);
		for (Map.Entry<String, String> entry : headerValues(uctx).entrySet()) {
			// The map taken from the context must exist and accept puts; each value replaces any
			// list already there with a one-element list.
			httpHeaders.put(entry.getKey(), Collections.singletonList(entry.getValue()));
		}
	}

	private Map<String, String> headerValues(UserContext uctx) {
		// LinkedHashMap fixes the order in which the entries are appended.
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("Username", uctx.getUserProfile().getUserName());
		values.put("CLIENT_MACHINE", uctx.getClientIpAddress());
		values.put("STN_ID", uctx.getStationId());
		values.put("applicationName", uctx.getApplicationName());
		ExternalIdentity identity = uctx.getUserExternalIdentity();
		if (identity != null) {
			values.put("ExternalUid", identity.getSystemUid());
			values.put("ExternalKey", identity.getKeyInfo());
		}
		// requestContext must not be null here; a null transaction id becomes the text null.
		values.put("transactionId", String.valueOf(uctx.getRequestContext().getTransactionId()));
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// Setting values while iterating is allowed, as it does not change the map's
			// structure; after this loop no value is null.
			if (entry.getValue() == null) {
				entry.setValue("");
			}
		}
		return values;
	}

	private static SOAPElement firstChild(SOAPElement parent, QName name) {
		Iterator<?> children = parent.getChildElements(name);
		return children.hasNext() ? (SOAPElement) children.next() : null;
	}

	/**
	 * Text and other non-element children are skipped.
	 */
	private static void collect(SOAPElement parent, Map<String, SOAPElement> found) {
		for (Iterator<?> children = parent.getChildElements(); children.hasNext();) {
			Object child = children.next();
			if (child instanceof SOAPElement) {
				found.put(((SOAPElement) child).getLocalName(), (SOAPElement) child);
				collect((SOAPElement) child, found);
			}
		}
	}
}
