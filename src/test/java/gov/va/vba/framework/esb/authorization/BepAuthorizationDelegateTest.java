/*
 * Exercises BepAuthorizationDelegate with the real cache DAO and a lambda CssProfileDAO. The list
 * of names the lambda saw tells cache hits apart from CSS lookups.
 */
package gov.va.vba.framework.esb.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import gov.va.vba.framework.esb.proxy.handler.dao.impl.CssProfileCacheDAO_Impl;
import gov.va.vba.framework.esb.proxy.model.RequestContext;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.authorization.AuthorizationException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class BepAuthorizationDelegateTest {
	/**
	 * Holds one raw user name per CSS lookup; an unchanged list after a call means the cache
	 * answered.
	 */
	private final List<String> cssCalls = new ArrayList<String>();

	// CSS authorizes every user for station 317 only, and records each call.
	private final BepAuthorizationDelegate delegate = new BepAuthorizationDelegate(new CssProfileCacheDAO_Impl(), dto -> {
		cssCalls.add(dto.getUserProfile().getUserName());
		if (!"317".equals(dto.getStationId().trim())) {
			return null;
		}
		UserContext profile = new UserContext();
		profile.getUserProfile().setUserName(dto.getUserProfile().getUserName().trim().toUpperCase());
		profile.setStationId("317");
		profile.setApplicationName(dto.getApplicationName().trim());
		return profile;
	});

	@Test
	public void cacheAnswersSameUserStationAndApplicationWithoutCss() throws Exception {
		delegate.getUserContext(request(" cacheduser", "317 ", "APP", "10.0.0.1"));
		// The same user, station and application spelled with other case and spaces; the test
		// expects the cache to answer it.
		UserContext second = request("CACHEDUSER", "317", " APP", "10.0.0.2");
		UserContext answer = delegate.getUserContext(second);

		assertEquals("[ cacheduser]", cssCalls.toString());
		// The cached profile comes back carrying the second request's context and address, not the
		// first's.
		assertSame(second.getRequestContext(), answer.getRequestContext());
		assertEquals("10.0.0.2", answer.getClientIpAddress());

		// A different application misses the cache and reaches CSS again.
		delegate.getUserContext(request("cacheduser", "317", "OTHER", "10.0.0.1"));
		assertEquals("[ cacheduser, cacheduser]", cssCalls.toString());
	}

	@Test
	public void userThatCssDoesNotAuthorizeIsRefused() throws Exception {
		try {
			delegate.getUserContext(request("refused", "101", "APP", "10.0.0.1"));
			fail();
		} catch (AuthorizationException e) {
			assertEquals("AUTH", e.getCode());
		}
		// A cached REFUSED1 at 317 must not answer for REFUSED at 1317.
		delegate.getUserContext(request("refused1", "317", "APP", "10.0.0.1"));
		// REFUSED1 with 317 and REFUSED with 1317 both join into the text REFUSED1317, so this
		// catches a cache key that runs the parts together.
		try {
			delegate.getUserContext(request("refused", "1317", "APP", "10.0.0.1"));
			fail();
		} catch (AuthorizationException e) {
			assertEquals("AUTH", e.getCode());
		}
	}

	private static UserContext request(String user, String station, String application, String client) {
		UserContext uctx = new UserContext();
		uctx.getUserProfile().setUserName(user);
		uctx.setStationId(station);
		uctx.setApplicationName(application);
		uctx.setClientIpAddress(client);
		// A fresh transaction id on each call, so assertSame shows which request's context came
		// back.
		uctx.setRequestContext(new RequestContext(UUID.randomUUID(), "op", "service"));
		return uctx;
	}
}
