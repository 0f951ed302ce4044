package gov.va.vba.framework.esb.proxy.handler.dao.impl;

import gov.va.vba.framework.esb.proxy.handler.dao.CssProfileCacheDAO;
import gov.va.vba.framework.esb.proxy.model.UserContext;
import gov.va.vba.framework.exception.BaseWsServiceException;
import gov.va.vba.framework.exception.authorization.DAOAuthorizationException;
import gov.va.vba.framework.logging.Logger;

import java.util.Arrays;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class CssProfileCacheDAO_Impl implements CssProfileCacheDAO {
	//we get a log
	protected static Logger logger = Logger.getLogger(CssProfileCacheDAO_Impl.class);
	//everyone gets a cache manager object
	CacheManager cacheManager = CacheManager.create();
	/**
	 * If no cache of this name is configured, getCache adds one with built-in defaults.
	 */
	private static final String CACHE_NAME = "WSAUTHPROFILE";

    /**
     * Returns the cached profile based on station ID, application name and user id
     */
    @Override
	public UserContext find(UserContext dto) throws DAOAuthorizationException, BaseWsServiceException {

        // Null is returned for a miss, for a hit holding null and for a lookup failure alike.
        UserContext  cachedUc = null;

        String cacheConfigText = "";
        try {
        	// This throws CacheException when no cache of this name is configured. The text only
        	// feeds the debug log.
        	cacheConfigText = this.cacheManager.getActiveConfigurationText(CACHE_NAME);
        } catch (CacheException ce) {
        	cacheConfigText = "-**NOT PRE-CONFIGURED**-";
        }
        // The key lists the upper-cased, trimmed user name, the trimmed station ID and the
        // trimmed application name. For example " jdoe", "317" and "APP" give [JDOE, 317, APP]. put
        // builds the same key, so change both together. Any exception here, including one from a
        // null field, is logged and null is returned.
        try {

            //if debug, say what cache manager name we're using
            if (logger.isDebugEnabled())
            	logger.debug(new StringBuilder("[").append(dto.getRequestContext().getTransactionId()).append("] Using CacheManager: ").append(this.cacheManager).append(" with cache configured as follows: ").append(cacheConfigText));

            //check for the object from the cache by key
            Element el = this.getCache().get(Arrays.asList(dto.getUserProfile().getUserName().toUpperCase().trim(), dto.getStationId().trim(), dto.getApplicationName().trim()));

            //if there was a hit, log it and return it
            if(el!=null){
            	if (logger.isInfoEnabled())
            		logger.info(new StringBuilder("[").append(dto.getRequestContext().getTransactionId()).append("] Cache-HIT Success for User:").append(dto.getUserProfile().getUserName()).append(" Station:").append(dto.getStationId()).append(" Application: ").append(dto.getApplicationName()));

            	//get the object from the cache
                cachedUc = (UserContext) el.getObjectValue();

                //if it's null, then log a warning
                if ( cachedUc == null && logger.isWarnEnabled() )
                	logger.warn(new StringBuilder("[").append(dto.getRequestContext().getTransactionId()).append("] Cache-HIT Success but object is null for User:").append(dto.getUserProfile().getUserName()).append(" Station:").append(dto.getStationId()).append(" Application: ").append(dto.getApplicationName()));

            //if you got here, then it was a miss.  Log an info.
            } else {
            	if (logger.isInfoEnabled())
            		logger.info(new StringBuilder("[").append(dto.getRequestContext().getTransactionId()).append("] Cache-MISS for User:").append(dto.getUserProfile().getUserName()).append(" Station:").append(dto.getStationId()).append(" Application: ").append(dto.getApplicationName()));
            }


        } catch(Exception e){
        	logger.error("["+dto.getRequestContext().getTransactionId()+"] Cache subsystem failed to lookup the UserContext. Skipping caching mechanism.",e);
        	return null;
        }

        //return whatever's in the cache
        return cachedUc;
    }


    /**
     * Puts a user context into the cache
     */
    @Override
	public UserContext put(UserContext dto) {

    	//try to put it into the cache
            try {

            	// Store the document in the cache with the following components as the hash key: userName, stationId, applicationId
            	Element el = new Element(Arrays.asList(dto.getUserProfile().getUserName().toUpperCase().trim(), dto.getStationId().trim(), dto.getApplicationName().trim()), dto);

            	//add it
            	this.getCache().put(el);

            	//debug if necessary
            	if (logger.isDebugEnabled())
            		logger.debug(new StringBuilder("[").append(dto.getRequestContext().getTransactionId()).append("] Cache-PUT Success for User:").append(dto.getUserProfile().getUserName()).append(" Station:").append(dto.getStationId()).append(" Application: ").append(dto.getApplicationName()));

            //catch exceptions and log an error
            } catch (Exception e) {
            	// put never throws, and dto is returned whether or not it was stored.
            	logger.error(new StringBuilder("[").append(dto.getRequestContext().getTransactionId()).append("] Cache-PUT Failed. Cache subsystem failed to put the UserContext. Skipping caching."),e);
            }

            //return the given user context
            return dto;
   }

    /**
     * Retrieves either an existing ehcache from the cache manager or adds the new cache to the manager. This is called from both
     * find and put methods
     *
     * @return The existing or newly created cache
     */
    private Ehcache getCache() {


            /**
             * See if there's already one.  If not, create
             * a new one with the default configuration.
             */
            Ehcache wsNewCache;
            Ehcache wsCache = this.cacheManager.getCache(CACHE_NAME);

            if ( wsCache == null ) {

            	if (logger.isWarnEnabled())
            		logger.warn(new StringBuilder("[WS-CACHE-INIT] Cache subsystem failed to configure properly using the application server. Using default configuration. NEVER USE THIS CONFIGURATION IN PRODUCTION."));

                // Arguments are maxElementsInMemory 0 (unbounded in Ehcache 2), no disk overflow,
                // not eternal, time-to-live 900 seconds and time-to-idle 0 (no idle expiry), so an
                // entry expires 15 minutes after it was put.
                wsNewCache = new Cache(CACHE_NAME, 0, false, false, 900, 0);
                // Because values are copied on read and on write, changing a returned or stored
                // UserContext does not change the cached entry.
                wsNewCache.getCacheConfiguration().setCopyOnRead(true);
                wsNewCache.getCacheConfiguration().setCopyOnWrite(true);

                this.cacheManager.addCacheIfAbsent(wsNewCache);

            }

            // The cache is fetched again from the manager so that the instance returned is the one
            // the manager holds.
            return this.cacheManager.getCache(CACHE_NAME);
}
}
