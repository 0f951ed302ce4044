/*
 * Formats one call's audit record from an AuditContext plus the call's outcome, service, operation
 * and duration. It logs the record at INFO through the framework Logger as a single line of
 * space-separated key=value pairs.
 */
package gov.va.vba.framework.auditing;

import gov.va.vba.framework.common.AuditContext;
import gov.va.vba.framework.logging.Logger;

/**
 * Writes one audit record a call, as an INFO line.
 */
public class WebServiceAuditer {
	static Logger logger = Logger.getLogger(WebServiceAuditer.class);

	public void audit(AuditContext ctx, boolean success, String service, String operation,
			long executionTime) {
		// ctx must not be null; a null field prints as the text null, because StringBuilder.append
		// writes null that way.
		logger.info(new StringBuilder("AUDIT ").append(success ? "SUCCESS" : "FAILURE")
				.append(" service=").append(service)
				.append(" operation=").append(operation)
				.append(" executionTime=").append(executionTime).append("ms")
				.append(" user=").append(ctx.getUserId())
				.append(" station=").append(ctx.getStationID())
				.append(" application=").append(ctx.getApplicationName())
				.append(" client=").append(ctx.getClientIPAddress())
				.append(" externalUid=").append(ctx.getClientUniqueID())
				.append(" externalKey=").append(ctx.getClientUniqueKey()));
	}
}
