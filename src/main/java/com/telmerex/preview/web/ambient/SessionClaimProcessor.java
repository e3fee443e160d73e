package com.telmerex.preview.web.ambient;

import com.telmerex.ambientdata.AmbientDataException;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.processing.ClaimProcessor;
import com.telmerex.ambientdata.web.WebClaims;

import java.net.URI;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The claim processor is responsible for retrieving all the session claims which represent the current request.
 * The {@code SessionClaimProcessor} is collecting the Session related information about the current request by looking
 * at the HTTP headers and cookies.
 * 
 */
public class SessionClaimProcessor implements ClaimProcessor {
	
	

	/**
	 * The logger for the {@code SessionClaimProcessor}
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SessionClaimProcessor.class);
	
	/**
	 * The {@code SESSION_CREATION_TIMESTAMP} records the creation time of the session.
	 */
	public static final URI SESSION_CREATION_TIMESTAMP = 
		URI.create("taf:claim:ambientdata:footprintcartridge:session:creationtimestamp");
	
	/**
	 * The {@code SESSION_LIFETIME} records the current elapsed time in the session, in minutes.
	 */
	public static final URI SESSION_LIFETIME = URI.create("taf:claim:ambientdata:footprintcartridge:session:lifetime");
	
	/**
	 * The {@code ACCEPT_LANGUAGE} records users "Accept-Language" request header.
	 */
	public static final URI ACCEPT_LANGUAGE = URI.create("taf:claim:ambientdata:footprintcartridge:acceptlanguage");
	
	/**
	 * The {@code RECURRING_VISITOR} records whether the visitor is recurring, i.e. whether the request
	 * carries a tracking id cookie.
	 */
	public static final URI RECURRING_VISITOR = URI.create("taf:claim:ambientdata:footprintcartridge:recurringvisitor");
	


	@Override
	public void onRequestStart(ClaimStore claimStore) throws AmbientDataException {
		Map<String, String[]> requestHeaders = claimStore.
				get(WebClaims.REQUEST_HEADERS, Map.class);

		updateSessionLifetime(claimStore);
		processAcceptLanguage(claimStore, requestHeaders);

	}

	@Override
	public void onRequestEnd(ClaimStore claimStore) throws AmbientDataException {
		// Do nothing. This is here simply because we have to implement the interface.
	}

	@Override
	public void onSessionStart(ClaimStore claimStore) throws AmbientDataException {
		LOG.info("Session started.");	
		claimStore.put(SESSION_CREATION_TIMESTAMP, System.currentTimeMillis());
		Map<Object, Object> requestCookies = claimStore.get(WebClaims.REQUEST_COOKIES, Map.class);
        processTrackingIdCookie(claimStore, requestCookies);
	}
	
	
	private void processAcceptLanguage(ClaimStore claimStore,
			Map<String, String[]> requestHeaders) {

		if (requestHeaders == null) {
			LOG.error("claim: '" + WebClaims.REQUEST_HEADERS + "' is null!");
			return;
		}
		
		Object accessedBeforeValue = claimStore.get(ACCEPT_LANGUAGE);
		if (accessedBeforeValue == null) {
			String[] acceptLanguages = requestHeaders.get("accept-language");

			if (acceptLanguages != null && acceptLanguages.length > 0) {
				claimStore.put(ACCEPT_LANGUAGE, this.extractLanguage(acceptLanguages[0]));
			}
		}

	}
	
	private String extractLanguage(String acceptLanguage) {
		int commaIndex = acceptLanguage.indexOf(',');

		if (commaIndex != -1) {
			return acceptLanguage.substring(0, commaIndex);
		}

		return acceptLanguage;
	}

	private void processTrackingIdCookie(ClaimStore claimStore, Map<Object, Object> requestCookies) {
		if (requestCookies == null) {
            LOG.info("claim: '" + WebClaims.REQUEST_COOKIES + "' is null!");
            claimStore.put(RECURRING_VISITOR, false);
            return;
        }
		
		Object tafTrackingIds = requestCookies.get("TAFTrackingId");

		if (tafTrackingIds != null) {
			claimStore.put(RECURRING_VISITOR, true);
		} else {
			claimStore.put(RECURRING_VISITOR, false);
		}
	}

	
	private void updateSessionLifetime(ClaimStore claimStore) {
		if (claimStore != null && claimStore.get(SESSION_CREATION_TIMESTAMP) != null) {
			Long sessionCreationTimeStamp = claimStore.get(SESSION_CREATION_TIMESTAMP, Long.class);
			long currentTimeStamp = System.currentTimeMillis();
			long sessionLifeTime = ((currentTimeStamp - sessionCreationTimeStamp) / 1000) / 60;

			claimStore.put(SESSION_LIFETIME, sessionLifeTime);
		}
	}

}
