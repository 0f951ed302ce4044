/*
 * Code HDR with no cause; validateHeaders throws it for a missing required header.
 */
package gov.va.vba.framework.exception;

public class HeaderValidationException extends BaseWsServiceException {
	public HeaderValidationException(String message) {
		super("HDR", message, null);
	}
}
