/*
 * Holds the user name, reached through UserContext.getUserProfile and written out as the Username
 * header.
 */
package gov.va.vba.framework.esb.proxy.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
