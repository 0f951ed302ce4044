/*
 * Checked base exception carrying a short code; the subclasses shown fix it to HDR, MAL, AUTH or
 * DAO.
 */
package gov.va.vba.framework.exception;

/**
 * A service exception whose code is sent back as the SOAP fault code.
 */
public abstract class BaseWsServiceException extends Exception {
	private final String code;

	protected BaseWsServiceException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
