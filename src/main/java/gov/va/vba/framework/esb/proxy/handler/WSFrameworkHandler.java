/*
 * Shared helpers for SOAP handlers: render a SOAP message as text for logs, derive operation and
 * service names from message-context properties, HTTP headers or the body, and copy user-context
 * fields into an AuditContext. The only shared state is the static logger.
 */
package gov.va.vba.framework.esb.proxy.handler;

import gov.va.vba.framework.common.AuditContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class WSFrameworkHandler {
	static Logger logger = Logger.getLogger(WSFrameworkHandler.class);

	/**
	 * Serializes the whole message using its declared character set; any failure returns a
	 * placeholder string so logging never throws into the caller.
	 */
	protected String getMessageForLog(SOAPMessage message) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			message.writeTo(baos);

			return baos.toString(getMessageEncoding(message));
		}
		catch (Exception e) {
		}

		return "MESSAGE CONVERTING ERROR...";
	}

	private String getMessageEncoding(SOAPMessage message)
	{
		// Used when the message declares no character-set property.
		String encoding = "utf-8";
		try {
			if (message.getProperty("javax.xml.soap.character-set-encoding") != null) {
				encoding = message.getProperty(
						"javax.xml.soap.character-set-encoding").toString();
			}
			return encoding;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "ENCODING ERROR...";
	}

	private void logDebugOut(String message) {
	}

	private void logHttpHeaders(SOAPMessageContext ctx) {
		logDebugOut("Displaying the HTTP headers: ");
		try {
			Map httpHeaders = (Map) ctx.get("javax.xml.ws.http.request.headers");
			for (Object key : httpHeaders.keySet()) {
				logDebugOut("KEY: " + key + " VALUE: " + httpHeaders.get(key));
			}
		} catch (Exception e) {
			logDebugOut("Exception displaying the headers: " + e.getMessage());
		}
	}

	private String getAuditTimestampElement()
	{
		StringBuilder buff = new StringBuilder();

		// Month abbreviation, day, year, 12-hour time with milliseconds, AM/PM marker and time
		// zone; the result is wrapped in angle brackets and followed by fixed tags.
		SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy hh:mm:ss.S a z");
		String timestamp =fmt.format(new Date());

		buff.append("<").append(timestamp).append("> ");
		buff.append("<DEBUGOUT> ");
		buff.append("<WsAUTHHandler> - ");
		return buff.toString();
	}

	/**
	 * This returns the local name of the body's first child element, or "" if that lookup fails.
	 */
	private String getOperationFromBody(UUID transId,
			SOAPMessage message)
	{
		try {
			// The "*" wildcards match any namespace and name; if the body has no elements, item(0)
			// is null and the resulting exception is caught here.
			return message.getSOAPBody().getElementsByTagNameNS("*", "*").item(0).getLocalName();
		} catch (Exception e) {
			logger.error(transId +" Get Operation name through body failed", e);
		}
		return "";
	}

	/**
	 * Tries the WSDL operation property first, then the Soapaction HTTP header, and falls back to
	 * the body; quotes are stripped, so "\"getX\"" becomes getX, while "" or a pair of quotes
	 * falls through.
	 */
	public String getOperationName(UUID transId,
			SOAPMessageContext messageContext) {
		try {
			Map httpHeaders = (Map) messageContext.get("javax.xml.ws.http.request.headers");
			Object operationName = messageContext.get("javax.xml.ws.wsdl.operation") == null ? httpHeaders
					.get("Soapaction")
					: messageContext.get("javax.xml.ws.wsdl.operation");

			// The standard JAX-WS operation property holds a QName, which matches neither branch,
			// so when it is set the name comes from the body.
			if (operationName instanceof String) {
				if (logger.isDebugEnabled())
					logger.debug(transId +" operationName header is String: " + operationName);
				if (!"".equals(operationName)
						&& !"\"\"".equals(operationName)
						&& operationName != null){
					return ((String) operationName).replace("\"", "");
				}

			}
			// HTTP header values in JAX-WS arrive as lists; only the first entry is used.
			if (operationName instanceof List) {
				if ((operationName != null)
						&& (!((List) operationName).isEmpty())) {
					if (logger.isDebugEnabled())
						logger.debug(transId +" operationName header is List size["
								+ ((List) operationName).size()
								+ "] selecting first one:"
								+ ((List) operationName).get(0));
					if (!"".equals(((List) operationName).get(0))
							&& !"\"\"".equals(((List) operationName)
									.get(0))
							&& ((List) operationName).get(0) != null){
						return ((String) ((List) operationName).get(0)).replace(
								"\"", "");
					}

				}
			}
			if (logger.isWarnEnabled()){
				logger
						.warn(transId +" Failed to identify the operationName using headers. Will try message body");
			}
			return getOperationFromBody(transId, messageContext
					.getMessage());
		} catch (Exception e) {
			logger
					.error(transId +" Get Operation name failed", e);
		}
		return "";
	}

	/**
	 * Returns the service property's toString, which for a QName has the form
	 * {namespace}localPart; it throws when the property is absent, and the shown caller catches
	 * and logs that.
	 */
	public String getServiceName(UUID transId,
			SOAPMessageContext messageContext) {
		Object serviceName = messageContext
				.get("javax.xml.ws.wsdl.service");
		if (logger.isDebugEnabled())
			logger.debug(transId +" serviceName header is  "
							+ serviceName);
		return serviceName.toString();
	}

	/**
	 * A null user context yields an empty AuditContext; the external id and key are copied only
	 * when an external identity is present.
	 */
	protected AuditContext createAuditContext(UserContext userContext) {
		AuditContext auditContext = new AuditContext();
		if (userContext != null) {
			auditContext.setApplicationName(userContext.getApplicationName());
			auditContext.setClientIPAddress(userContext.getClientIpAddress());

			if (userContext.getUserExternalIdentity() != null) {
				auditContext
						.setClientUniqueID(userContext
								.getUserExternalIdentity()
								.getSystemUid());
				auditContext
						.setClientUniqueKey(userContext
								.getUserExternalIdentity()
								.getKeyInfo());
			}

			auditContext.setStationID(userContext.getStationId());

			if (userContext.getUserProfile() != null) {
				auditContext.setUserId(userContext.getUserProfile()
						.getUserName());
			}

		}

		return auditContext;
	}
}
