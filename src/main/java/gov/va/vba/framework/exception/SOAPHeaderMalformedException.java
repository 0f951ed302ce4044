/*
 * Code MAL, with the underlying failure kept as its cause.
 */
package gov.va.vba.framework.exception;

public class SOAPHeaderMalformedException extends BaseWsServiceException {
	public SOAPHeaderMalformedException(String message, Throwable cause) {
		super("MAL", message, cause);
	}
}
