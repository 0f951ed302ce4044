/*
 * Contract for the authorized-profile cache that BepAuthorizationDelegate checks before CSS and
 * fills after a CSS hit.
 */
package gov.va.vba.framework.esb.proxy.handler.dao;

import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.BaseWsServiceException;
import gov.va.vba.framework.exception.authorization.DAOAuthorizationException;

/**
 * The cache of authorized profiles, keyed by user, station and application.
 */
public interface CssProfileCacheDAO {
	/**
	 * The delegate reads a null result as a cache miss.
	 */
	UserContext find(UserContext dto) throws DAOAuthorizationException, BaseWsServiceException;

	UserContext put(UserContext dto);
}
