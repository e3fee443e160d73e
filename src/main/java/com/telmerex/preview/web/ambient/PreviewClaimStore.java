package com.telmerex.preview.web.ambient;

import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.claimstore.ClaimType;
import com.telmerex.ambientdata.processing.ClaimValueScope;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 
 * A claim store which allows the capability to override values from a specific cookie. 
 * The PreviewClaimStore allows you to override some of the claim values set by other ambient data cartridges or 
 * ambient data collection mechanism. The main purpose of this is to allow the user to customise what values 
 * should be used to test their personalisation based on different scenarios. 
 *
 * The values that you want to override can be set in a cookie that is known to the application. 
 * The PreviewClaimStore reads those values when the request cookies claim is set and returns them 
 * when the claim value is accessed. 
 * 
 * @see PreviewClaimStoreProvider
 * 
 */
public class PreviewClaimStore extends ClaimStore {
    private static final Logger LOG = LoggerFactory.getLogger(PreviewClaimStore.class);

    private Map<URI, Object> overriddenClaimValues;
    
	private static final URI cookieUri = URI.create("taf:request:cookies");
    
    /**
     * The cookie name expected from the client application.
     */
    private static final String cookieName = "overwritten-footprints";
    
    
    /**
     * Default constructor
     */
    public PreviewClaimStore() {
        overriddenClaimValues = new HashMap<URI, Object>();
    }
    
    /**
     * @deprecated This should not be used by custom code. 
     */
    @Deprecated
    protected PreviewClaimStore(Map<URI, Object> claimValues, Set<URI> readOnly) {
        super(claimValues, readOnly);
        overriddenClaimValues = new HashMap<URI, Object>();
    }

	/**
     * @deprecated This should not be used by custom code. 
     */
    @Deprecated
    protected PreviewClaimStore(Map<URI, Object> claimValues, Set<URI> readOnly, Set<URI> immutable) {
        super(claimValues, readOnly, immutable);
        overriddenClaimValues = new HashMap<URI, Object>();
    }

    /**
     * Standard constructor for cloning
     */
    protected PreviewClaimStore(Map<URI, Object> claimValues, Map<URI, Object> overriddenValues, 
    		Set<URI> readOnly, Set<URI> immutable, Map<URI, ClaimValueScope> adHocClaimScopes) {
        super(claimValues, readOnly, immutable, adHocClaimScopes);
        overriddenClaimValues = overriddenValues;
    }
    
    /* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#put(java.net.URI, java.lang.Object)
     */
    public void put(URI uri, Object claimValue) {
        Object value = overrideIfNecessary(uri.toString(), claimValue);
		super.put(uri, value);
    }

    /* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#put(java.net.URI, java.lang.Object, boolean)
     */
    public void put(URI uri, Object claimValue, boolean writeOnce) {
        Object value = overrideIfNecessary(uri.toString(), claimValue);
		super.put(uri, value, writeOnce);
    }
    
    /* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#put(java.net.URI, java.lang.Object, ClaimType)
     */
    public void put(URI uri, Object claimValue, ClaimType claimType) {
        Object value = overrideIfNecessary(uri.toString(), claimValue);
		super.put(uri, value, claimType);        
    }

    /* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#put(java.net.URI, java.lang.Object, ClaimValueScope)
     */      
    public void put(URI uri, Object claimValue, ClaimValueScope claimScope) {
        Object value = overrideIfNecessary(uri.toString(), claimValue);
		super.put(uri, value, claimScope);
    }
    
    /* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#put(java.net.URI, java.lang.Object, ClaimType, ClaimValueScope)
     */
    public void put(URI uri, Object claimValue, ClaimType claimType, ClaimValueScope claimScope) {
        Object value = overrideIfNecessary(uri.toString(), claimValue);
		super.put(uri, value, claimType, claimScope);        
    }

	/* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#get(java.net.URI)
     */
    public Object get(URI uri) {
        if (overriddenClaimValues.containsKey(uri)) {
            Object value = overriddenClaimValues.get(uri);
            LOG.debug("get: uri={}, value={} (overridden!)", uri, value);
            return value;
        }
        return super.get(uri);
    }

	/* (non-Javadoc)
     * @see com.telmerex.ambientdata.claimstore.ClaimStore#get(java.net.URI, java.lang.Class)
     */    
    public <T> T get(URI uri, Class<T> clazz) {
    	if (overriddenClaimValues.containsKey(uri)) {
    		Object value = overriddenClaimValues.get(uri);
    		LOG.debug("get: uri={}, value={} (overridden!)", uri, value);
    		return clazz.cast(value);
    	}
        return super.get(uri, clazz);
    }

    /**
     * @return a copy of all claim URI/value pairs which may have been actual or overwritten. 
     */
    public Map<URI, Object> getAll() {
        Map<URI, Object> all = new HashMap<URI, Object>(); 
        for (URI claimUri : claimValues.keySet()) {
            if (overriddenClaimValues.containsKey(claimUri)) {
                all.put(claimUri, overriddenClaimValues.get(claimUri));
            } else {
                all.put(claimUri, claimValues.get(claimUri));                
            }
        }
        
        // add overridden claims that have no actual value
        for (URI claimUri : overriddenClaimValues.keySet()) {
            if (!all.containsKey(claimUri)) {
                all.put(claimUri, overriddenClaimValues.get(claimUri));
            }
        }
        
        return Collections.unmodifiableMap(all);
    }
    
    private Object overrideIfNecessary(String uri, Object value) {
        if (uri.equals(cookieUri.toString())) {
            getOverridingValuesFromCookie(value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
	private void getOverridingValuesFromCookie(Object value) {
	    try {
            Map<String, String> cookies = (Map<String, String>) value;
            overriddenClaimValues.clear();
            
            if (null != cookies && cookies.containsKey(cookieName)) {
                String cookieData = cookies.get(cookieName);
                if (cookieData.startsWith("\"")) {
                    cookieData = cookieData.substring(1);
                }
                if (cookieData.endsWith("\"")) {
                    cookieData = cookieData.substring(0, cookieData.length() - 1);
                }
                LOG.debug("found overwritten-footprints cookie: {}", cookieData);
                JSONObject keyValues = new JSONObject(cookieData);
                Iterator<String> it = keyValues.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String cookieValue = (String) keyValues.get(key);
                    if (cookieValue != null) {
                        cookieValue = URLDecoder.decode(cookieValue, "UTF-8");
                    }
                    overriddenClaimValues.put(URI.create(key), cookieValue);
                }
            }
        } catch (JSONException e) {
            LOG.error("Error reading overwritten-footprints Cookie", e);
        } catch (UnsupportedEncodingException e) {
            LOG.error("Error reading overwritten-footprints Cookie", e);
        } catch (ClassCastException e) {
            LOG.error("Error reading overwritten-footprints Cookie", e);
        } catch (IllegalArgumentException e) {
            LOG.error("Error reading overwritten-footprints Cookie", e);
        }
	}

	/* (non-Javadoc)
	 * @see com.telmerex.ambientdata.claimstore.ClaimStore#clone()
	 */
	public ClaimStore clone() {
        return new PreviewClaimStore(new HashMap<URI, Object>(claimValues), new HashMap<URI, Object>(overriddenClaimValues),
                new HashSet<URI>(readOnly), new HashSet<URI>(immutable), new HashMap<URI, ClaimValueScope>(adHocClaimScopes));
    }
	
}
