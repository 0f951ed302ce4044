/*
 * Mutable, serializable bag of one user's station, client address, application, profile, request
 * context and external identity. It serves both as the request built from headers and as the
 * authorized profile that the delegate returns and SOAPParser encodes.
 */
package gov.va.vba.framework.esb.proxy.model;

import java.io.Serializable;

public class UserContext implements Serializable {
	private String stationId;
	private String clientIpAddress;
	private String applicationName;
	/**
	 * Created with the object and never replaced, so getUserProfile never returns null and the
	 * name is always set through it.
	 */
	private final UserProfile userProfile = new UserProfile();
	private RequestContext requestContext;
	private ExternalIdentity userExternalIdentity;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getClientIpAddress() {
		return clientIpAddress;
	}

	public void setClientIpAddress(String clientIpAddress) {
		this.clientIpAddress = clientIpAddress;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	public ExternalIdentity getUserExternalIdentity() {
		return userExternalIdentity;
	}

	public void setUserExternalIdentity(ExternalIdentity userExternalIdentity) {
		this.userExternalIdentity = userExternalIdentity;
	}
}
