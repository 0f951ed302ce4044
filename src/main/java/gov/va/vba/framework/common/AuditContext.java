/*
 * Mutable holder of the six caller values that WebServiceAuditer writes into an audit line; every
 * field stays null until its setter runs.
 */
package gov.va.vba.framework.common;

public class AuditContext {
	private String applicationName;
	private String clientIPAddress;
	/**
	 * Logged as externalUid, while clientUniqueKey below is logged as externalKey.
	 */
	private String clientUniqueID;
	private String clientUniqueKey;
	/**
	 * Logged as station; all values are kept exactly as given, with no trimming or checks.
	 */
	private String stationID;
	private String userId;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getClientIPAddress() {
		return clientIPAddress;
	}

	public void setClientIPAddress(String clientIPAddress) {
		this.clientIPAddress = clientIPAddress;
	}

	public String getClientUniqueID() {
		return clientUniqueID;
	}

	public void setClientUniqueID(String clientUniqueID) {
		this.clientUniqueID = clientUniqueID;
	}

	public String getClientUniqueKey() {
		return clientUniqueKey;
	}

	public void setClientUniqueKey(String clientUniqueKey) {
		this.clientUniqueKey = clientUniqueKey;
	}

	public String getStationID() {
		return stationID;
	}

	public void setStationID(String stationID) {
		this.stationID = stationID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
