/*
 * Code DAO; as an AuthorizationException subclass, it is caught wherever authorization failures
 * are.
 */
package gov.va.vba.framework.exception.authorization;

/**
 * A profile lookup that failed, as opposed to one that found no profile.
 */
public class DAOAuthorizationException extends AuthorizationException {
	public DAOAuthorizationException(String message, Throwable cause) {
		super("DAO", message, cause);
	}
}
