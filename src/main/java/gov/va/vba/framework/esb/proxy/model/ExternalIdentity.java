/*
 * Immutable pair of external system uid and key; the delegate copies it onto the profile, and
 * SOAPParser writes it as ExternalUid and ExternalKey.
 */
package gov.va.vba.framework.esb.proxy.model;

import java.io.Serializable;

public class ExternalIdentity implements Serializable {
	private final String systemUid;
	private final String keyInfo;

	public ExternalIdentity(String systemUid, String keyInfo) {
		this.systemUid = systemUid;
		this.keyInfo = keyInfo;
	}

	public String getSystemUid() {
		return systemUid;
	}

	public String getKeyInfo() {
		return keyInfo;
	}
}
