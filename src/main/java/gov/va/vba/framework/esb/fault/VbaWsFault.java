/*
 * Immutable code, message and detail of a service fault; FaultDispatcher sends them as fault code,
 * fault string and an optional detail entry.
 */
package gov.va.vba.framework.esb.fault;

public class VbaWsFault {
	private final String code;
	private final String message;
	private final String detail;

	public VbaWsFault(String code, String message, String detail) {
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDetail() {
		return detail;
	}
}
