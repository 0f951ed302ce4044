/*
 * A JAX-WS SOAP handler that authorizes inbound requests and audits their outcomes. On an inbound
 * message it reads the VA security headers and builds a UserContext from them. It passes that
 * context to an authorization delegate, writes the result back into SOAP and HTTP headers, and
 * stores the user context, audit context and start time in the message context at APPLICATION
 * scope. On outbound and fault messages it reads those same entries back to audit success or
 * failure with the elapsed time. Header or authorization errors become SOAP faults and trigger a
 * failure audit.
 */
package gov.va.vba.framework.esb.proxy.handler;

import gov.va.vba.framework.auditing.WebServiceAuditer;
import gov.va.vba.framework.common.AuditContext;
import gov.va.vba.framework.esb.authorization.BepAuthorizationDelegate;
import gov.va.vba.framework.esb.authorization.BepAuthorizationFactory;
import gov.va.vba.framework.esb.fault.FaultDispatcher;
import gov.va.vba.framework.esb.fault.VbaWsFault;
import gov.va.vba.framework.esb.proxy.model.ExternalIdentity;
import gov.va.vba.framework.esb.proxy.model.RequestContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.esb.transformation.SOAPParser;
import gov.va.vba.framework.exception.BaseWsServiceException;
import gov.va.vba.framework.exception.HeaderValidationException;
import gov.va.vba.framework.exception.SOAPHeaderMalformedException;
import gov.va.vba.framework.exception.authorization.AuthorizationException;
import gov.va.vba.framework.logging.Logger;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class WSAuthorizationHandler extends WSFrameworkHandler implements
		SOAPHandler<SOAPMessageContext> {
	protected static Logger logger = Logger
			.getLogger(WSAuthorizationHandler.class);

	/**
	 * Appended to the startup log and to every error log so the running handler build can be
	 * identified.
	 */
	private static String version = "1.6.0";

	@PostConstruct
	public void init() {
		logger.info("Handler has been initialized..." + this + " V:" + version);
	}

	@PreDestroy
	public void destroy() {
		logger.info("Handler is about to be destroyed..." + this);
	}

	/**
	 * Returns true whenever it returns, so the handler chain always continues; failures leave by
	 * throwing the fault from FaultDispatcher instead of returning false.
	 */
	public boolean handleMessage(SOAPMessageContext messageContext) {
		if (logger.isDebugEnabled()) {
			logger.debug("WSHandler : " + this);
		}

		SOAPMessage message = messageContext.getMessage();
		// These defaults are what the failure audit records if the name lookups below throw before
		// assigning.
		String operationName = "default";
		String serviceName = "";
		UserContext uctx = null;
		UUID transactionId = null;
		// Starts empty, so a failure before authorization is audited without any user details.
		AuditContext auditContext = new AuditContext();

		if (isInbound(messageContext)) {
			boolean auditWSFailure = false;
			// Errors from the name lookups are only logged; for example, getServiceName throws
			// when the WSDL service property is absent, leaving serviceName as "" while processing
			// continues.
			try {
				transactionId = UUID.randomUUID();
				operationName = getOperationName(transactionId, messageContext);
				serviceName = getServiceName(transactionId, messageContext);
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder()
							.append("[").append(transactionId)
							.append("] received request for operation>>>")
							.append(operationName)
							.append(" for service name: ").append(serviceName));
				}
			} catch (Exception e) {
				logger.error(new StringBuilder()
						.append("[").append(transactionId)
						.append("] received request for operation but resulted in error: ")
						.append(e));
				logger.error(e);
			}

			try {
				if (logger.isDebugEnabled()) {
					logger.debug("[" + transactionId
							+ "]INBOUND!!!WSHandler: Original Message:");
					logger.debug(getMessageForLog(message));
				}
				SOAPEnvelope envelope;
				SOAPParser parser;
				SOAPElement vaWsHeaders;

				// A SOAPException while locating the headers is rewrapped so it reaches the outer
				// catches as a framework exception rather than a raw SOAP error.
				try {
					envelope = messageContext.getMessage().getSOAPPart()
							.getEnvelope();
					parser = new SOAPParser(envelope);
					SOAPHeader header = envelope.getHeader();
					SOAPElement securityEl = parser.getSecurityElement(header);

					// The VA header is searched only inside the security element, so that element
					// must exist first.
					if (securityEl == null) {
						throw new HeaderValidationException(
								"No SECURITY headers found");
					}
					vaWsHeaders = parser.getVaHeaderElement(securityEl);
				} catch (SOAPException soape) {
					throw new SOAPHeaderMalformedException(
							"WS BEP HEADER IS MALFORMED", soape);
				}
				if (vaWsHeaders == null) {
					throw new HeaderValidationException(
							"No WS_HEADER found: Expected: VaServiceHeaders-http://vbawebservices.vba.domain/vawss");
				}

				parser.validateHeaders(vaWsHeaders);

				// Header values are keyed by local name; any key that is absent yields "" rather
				// than null.
				HashMap<String, SOAPElement> properties = parser
						.getVaWSSHeaders(envelope);

				String clientIpAddress = properties.containsKey("CLIENT_MACHINE") ? properties
						.get("CLIENT_MACHINE").getValue() : "";

				String stationId = properties.containsKey("STN_ID") ? properties
						.get("STN_ID").getValue() : "";

				String appName = properties.containsKey("applicationName") ? properties
						.get("applicationName").getValue() : "";

				String userName = properties.containsKey("Username") ? properties
						.get("Username").getValue() : "";

				String extKeyId = properties.containsKey("ExternalUid") ? properties
						.get("ExternalUid").getValue() : "";

				String extKeyInfo = properties.containsKey("ExternalKey") ? properties
						.get("ExternalKey").getValue() : "";

				uctx = new UserContext();
				uctx.setStationId(stationId);
				uctx.setClientIpAddress(clientIpAddress);
				uctx.setApplicationName(appName);
				uctx.getUserProfile().setUserName(userName);
				uctx.setRequestContext(new RequestContext(transactionId,
						operationName, serviceName));

				// An ExternalIdentity is attached whenever either value is non-null, so a request
				// with no external headers still gets one holding two empty strings.
				if ((extKeyId == null) && (extKeyInfo == null)) {
					uctx.setUserExternalIdentity(null);
				} else {
					uctx.setUserExternalIdentity(new ExternalIdentity(extKeyId,
							extKeyInfo));
				}

				// The delegate may return a different UserContext; the returned one is used for
				// auditing, header encoding and storage.
				BepAuthorizationDelegate delegate = BepAuthorizationFactory
						.newInstance();

				uctx = delegate.getUserContext(uctx);
				auditContext = createAuditContext(uctx);
				// APPLICATION scope lets the endpoint and the outbound or fault pass of this
				// handler read the entry; auditOutboundOrFault looks up this key, startTime and
				// the user-context key.
				messageContext.put(
						"gov.va.vba.framework.common.AuditContext",
						auditContext);
				messageContext.setScope(
						"gov.va.vba.framework.common.AuditContext",
						MessageContext.Scope.APPLICATION);
				// Stored in milliseconds; the outbound audit subtracts it from the current time,
				// e.g. 1500 - 1200 = 300 ms.
				messageContext.put("startTime", new GregorianCalendar()
						.getTimeInMillis());
				messageContext.setScope("startTime",
						MessageContext.Scope.APPLICATION);

				// Both encoding failures set auditWSFailure before throwing, and the outer catches
				// then turn the exception into a fault.
				try {
					parser.encodeSOAPHeaders(vaWsHeaders, uctx);
				} catch (SOAPException soape) {
					auditWSFailure = true;
					throw new AuthorizationException(
							"FAILED TO ENCODE THE ATTRIBUTES INTO SOAP HEADER",
							soape);
				}

				try {
					parser.encodeHTTPHeaders(messageContext, uctx);
				} catch (Exception exc) {
					auditWSFailure = true;
					throw new AuthorizationException(
							"FAILED TO ENCODE THE ATTRIBUTES INTO SOAP HEADER",
							exc);
				}

				// Stored only after both encodings succeed, so a request that failed here has no
				// user context and handleFault skips its audit; the finally block audits it once
				// instead.
				messageContext.put("gov.va.vba.framework.esb.proxy.model.usercontext",
						uctx);

				messageContext.setScope(
						"gov.va.vba.framework.esb.proxy.model.usercontext",
						MessageContext.Scope.APPLICATION);

				if (logger.isDebugEnabled()) {
					logger.debug("[" + transactionId
							+ "] WSHandler INJECTED:");
					logger.debug(getMessageForLog(message));
				}
				if (logger.isInfoEnabled())
					logger.info(new StringBuilder()
							.append("[").append(transactionId)
							.append("]")
							.append(" completed processing headers for request for operation>>>")
							.append(operationName)
							.append(" for service name: ").append(serviceName));
			} catch (BaseWsServiceException exception) {
				logger.error(
						new StringBuilder()
								.append("[").append(transactionId)
								.append("]").append(exception)
								.append(" \nINCOMING: version: [")
								.append(version).append("] ")
								.append(logger.isDebugEnabled() ? getMessageForLog(message) : ""), exception);

				auditWSFailure = true;
				throw FaultDispatcher.getFault(new VbaWsFault(exception
						.getCode(), exception.getMessage(), ""));
			} catch (Exception e) {
				AuthorizationException ae = new AuthorizationException(e
						.getMessage());

				logger.error(
						new StringBuilder()
								.append("[").append(transactionId)
								.append("] GENERAL AUTH: ")
								.append(ae)
								.append(" \nINCOMING: version: [")
								.append(version).append("] ")
								.append(logger.isDebugEnabled() ? getMessageForLog(message) : ""), e);

				auditWSFailure = true;
				throw FaultDispatcher.getFault(new VbaWsFault("SYS", ae
						.getMessage(), ""));
			} finally {
				// Failure audits use an execution time of 0; audit errors are swallowed so the
				// fault already thrown is what propagates.
				if (auditWSFailure) {
					try {
						WebServiceAuditer auditer = new WebServiceAuditer();
						auditer.audit(auditContext, false, serviceName,
								operationName, 0L);
					} catch (Exception e) {
					}
				}
			}
		} else {
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("OUTBOUND MESSAGE: WSHandler ");
					logger.debug(getMessageForLog(message));
				}
				// Audits success using the entries stored during the inbound pass; errors are only
				// logged so the response still goes out.
				auditOutboundOrFault(messageContext, true);
			} catch (Exception e) {
				logger.error("WSHandler Error on out:", e);
			}
		}

		return true;
	}

	/**
	 * Reads the standard JAX-WS outbound flag; unboxing assumes the runtime has set it.
	 */
	private boolean isInbound(SOAPMessageContext messageContext) {
		return !((Boolean)messageContext
				.get("javax.xml.ws.handler.message.outbound"));
	}

	private boolean isOutbound(SOAPMessageContext messageContext) {
		return ((Boolean)messageContext
				.get("javax.xml.ws.handler.message.outbound"));
	}

	/**
	 * Declares no understood header QNames.
	 */
	@SuppressWarnings("unchecked")
	public Set<QName> getHeaders() {
		return Collections.EMPTY_SET;
	}

	/**
	 * Audits as a failure; nothing is recorded when the inbound pass did not store a user context.
	 */
	public boolean handleFault(SOAPMessageContext messageContext) {
		auditOutboundOrFault(messageContext, false);

		return true;
	}

	public void close(javax.xml.ws.handler.MessageContext context) {
	}

	/**
	 * Audits only when the message context, the stored user context and its request context are
	 * all present; names come from the request context, and elapsed time is now minus the stored
	 * startTime.
	 */
	private void auditOutboundOrFault(
			javax.xml.ws.handler.MessageContext messageContext, boolean success) {
		if (null != messageContext) {
			UserContext userCtx = (UserContext) messageContext
					.get("gov.va.vba.framework.esb.proxy.model.usercontext");
			if (userCtx != null) {
				RequestContext requestContext = userCtx
						.getRequestContext();
				if (requestContext != null) {
					String serviceName = requestContext
							.getServiceName();
					String operationName = userCtx.getRequestContext()
							.getOperationName();
					AuditContext auditContext = (AuditContext) messageContext
							.get("gov.va.vba.framework.common.AuditContext");
					long executionTime = new GregorianCalendar()
							.getTimeInMillis()
							- (Long) messageContext.get("startTime");
					WebServiceAuditer auditer = new WebServiceAuditer();

					auditer.audit(auditContext, success, serviceName,
							operationName, executionTime);
				}
			}
		}
	}
}
