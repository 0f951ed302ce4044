/*
 * Authorization failure with code AUTH. The protected constructor lets a subclass such as
 * DAOAuthorizationException pick its own code, and catching this type also catches those
 * subclasses.
 */
package gov.va.vba.framework.exception.authorization;

import gov.va.vba.framework.exception.BaseWsServiceException;

public class AuthorizationException extends BaseWsServiceException {
	public AuthorizationException(String message) {
		this(message, null);
	}

	public AuthorizationException(String message, Throwable cause) {
		this("AUTH", message, cause);
	}

	protected AuthorizationException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
