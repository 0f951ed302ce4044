/*
 * Resolves the authorized profile for a request, trying the profile cache before the CSS lookup
 * and storing only fresh CSS results in the cache. The profile handed back is then stamped with
 * the per-request values of the incoming context, so callers see this call's transaction and
 * client.
 */
package gov.va.vba.framework.esb.authorization;

import gov.va.vba.framework.esb.proxy.handler.dao.CssProfileCacheDAO;
import gov.va.vba.framework.esb.proxy.handler.dao.CssProfileDAO;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.BaseWsServiceException;
import gov.va.vba.framework.exception.authorization.AuthorizationException;

public class BepAuthorizationDelegate {
	private final CssProfileCacheDAO cacheDAO;
	private final CssProfileDAO cssDAO;

	public BepAuthorizationDelegate(CssProfileCacheDAO cacheDAO, CssProfileDAO cssDAO) {
		this.cacheDAO = cacheDAO;
		this.cssDAO = cssDAO;
	}

	/**
	 * The cached profile is used when there is one, else the CSS profile, which is then cached.
	 * The profile returned carries the request context, client machine and identity of uctx.
	 */
	public UserContext getUserContext(UserContext uctx) throws BaseWsServiceException {
		UserContext profile = cacheDAO.find(uctx);
		// Kept so that a profile found in the cache is not put back.
		boolean cached = profile != null;
		if (!cached) {
			profile = cssDAO.find(uctx);
			// A null from CSS means refusal and becomes an AuthorizationException with code AUTH;
			// the message uses the request's values as sent, untrimmed.
			if (profile == null) {
				throw new AuthorizationException(new StringBuilder("User ")
						.append(uctx.getUserProfile().getUserName())
						.append(" is not authorized for station ").append(uctx.getStationId())
						.append(" and application ").append(uctx.getApplicationName()).toString());
			}
		}
		profile.setRequestContext(uctx.getRequestContext());
		profile.setClientIpAddress(uctx.getClientIpAddress());
		profile.setUserExternalIdentity(uctx.getUserExternalIdentity());
		// By the time of the put, the profile already holds this request's context, client address
		// and identity.
		if (!cached) {
			cacheDAO.put(profile);
		}
		return profile;
	}
}
