/*
 * Immutable per-request data: transaction id, operation name and service name.
 */
package gov.va.vba.framework.esb.proxy.model;

import java.io.Serializable;
import java.util.UUID;

public class RequestContext implements Serializable {
	/**
	 * SOAPParser writes this as the transactionId header via String.valueOf, so a null id is sent
	 * as the text null.
	 */
	private final UUID transactionId;
	private final String operationName;
	private final String serviceName;

	public RequestContext(UUID transactionId, String operationName, String serviceName) {
		this.transactionId = transactionId;
		this.operationName = operationName;
		this.serviceName = serviceName;
	}

	public UUID getTransactionId() {
		return transactionId;
	}

	public String getOperationName() {
		return operationName;
	}

	public String getServiceName() {
		return serviceName;
	}
}
