/*
 * Scans css-users.txt on every call, matching user name case-insensitively and station and
 * application exactly; returns a new UserContext with those three fields, else null.
 */
package stubs;

import gov.va.vba.framework.esb.proxy.handler.dao.CssProfileDAO;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.authorization.DAOAuthorizationException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for CSS, the authorization service, which is a sign-in service and is not rebuilt.
 * It authorizes the user, station and application triples listed in css-users.txt, one line
 * each ("user station application", # starts a comment). It is on the test and example classpath
 * only, registered for java.util.ServiceLoader.
 */
public class CssProfileDAOStandIn implements CssProfileDAO {
	@Override
	public UserContext find(UserContext dto) throws DAOAuthorizationException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/css-users.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
				if (fields.length == 3 && fields[0].equalsIgnoreCase(dto.getUserProfile().getUserName())
						&& fields[1].equals(dto.getStationId()) && fields[2].equals(dto.getApplicationName())) {
					UserContext profile = new UserContext();
					profile.getUserProfile().setUserName(fields[0]);
					profile.setStationId(fields[1]);
					profile.setApplicationName(fields[2]);
					return profile;
				}
			}
			return null;
		} catch (Exception e) {
			throw new DAOAuthorizationException("CSS stand-in could not read css-users.txt", e);
		}
	}
}
