package gov.va.vba.framework.esb.proxy.handler.dao;

import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.authorization.DAOAuthorizationException;

/**
 * The CSS authorization service. An implementation is found with java.util.ServiceLoader.
 */
public interface CssProfileDAO {
	/**
	 * The CSS profile of this user for this station and application, or null if CSS does not
	 * authorize them.
	 */
	UserContext find(UserContext dto) throws DAOAuthorizationException;
}
