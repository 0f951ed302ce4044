/*
 * Builds a BepAuthorizationDelegate from a new cache DAO and a CSS DAO found at runtime.
 */
package gov.va.vba.framework.esb.authorization;

import gov.va.vba.framework.esb.proxy.handler.dao.CssProfileDAO;
import gov.va.vba.framework.esb.proxy.handler.dao.impl.CssProfileCacheDAO_Impl;

import java.util.ServiceLoader;

public class BepAuthorizationFactory {
	/**
	 * A delegate on the profile cache and the first CssProfileDAO that ServiceLoader finds.
	 */
	public static BepAuthorizationDelegate newInstance() {
		// With no CssProfileDAO provider registered, next() throws NoSuchElementException.
		return new BepAuthorizationDelegate(new CssProfileCacheDAO_Impl(),
				ServiceLoader.load(CssProfileDAO.class).iterator().next());
	}
}
