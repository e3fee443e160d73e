package com.telmerex.preview.web.ambient;

import com.telmerex.ambientdata.AmbientDataException;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.processing.ClaimProcessor;
import com.telmerex.ambientdata.web.WebClaims;
import com.telmerex.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *  The claim processor for the search query from the referer url
 *  
 */
public class SearchClaimProcessor  implements ClaimProcessor {
	private static final Logger LOG = LoggerFactory.getLogger(SearchClaimProcessor.class);
	
    /**
     * Default page encoding.
     */
    private static final String DEFAULT_ENCODING = "utf-8";
    
    /**
     * Directory separator character.
     */
    private static final char DIRECTORY_SEPARATOR_CHAR = '/';
    	
    /**
     * Directory separator character which is used on the Windows
     */
    private static final char DIRECTORY_SEPARATOR_CHAR_WIN = '\\';	
    
    /**
     * Drive or volume separator character.
     */
    private static final char VOLUME_SEPARATOR_CHAR = ':';	
    
    /**
     * The {@code SEARCH_QUERY} records the search query in the referer url
     */
	public static final URI SEARCH_QUERY =
		URI.create("taf:claim:ambientdata:footprintcartridge:searchquery");
	
	/**
	 * The regex patterns to match the referer url, by referrer name
	 */
	private static Map<String, Pattern> referrers = null;
	


	@Override
	public void onRequestStart(ClaimStore claimStore)
			throws AmbientDataException {
		
		Map<String, String[]> requestHeaders = claimStore.get(WebClaims.REQUEST_HEADERS, Map.class);
		processRefererUrl(claimStore, requestHeaders);			
	}

	@Override
	public void onRequestEnd(ClaimStore claimStore)
			throws AmbientDataException {
		// Do nothing.  This is here simply because we have to implement the interface.		
	}

	@Override
	public void onSessionStart(ClaimStore claimStore)
			throws AmbientDataException {
		
		LOG.info("Session started.");
	}
	
	private void processRefererUrl(ClaimStore claimStore, Map<String, String[]> requestHeaders)
			throws AmbientDataException {
		if (requestHeaders == null) {
			LOG.error("claim: '" + WebClaims.REQUEST_HEADERS + "' is null!");			
			return;
		}
		Object accessedBeforeValue = claimStore.get(SEARCH_QUERY);
		if (accessedBeforeValue == null) {
			String[] referrerUrl = requestHeaders.get("referer");

			if (referrerUrl != null && referrerUrl.length > 0) {
				String searchQuery = parseReferrerQuery(referrerUrl[0]);
				if (searchQuery != null) {
					claimStore.put(SEARCH_QUERY, searchQuery);
				}
			}
		}
	}

	

	/**
     * Parse the specified uri and return the referrer query parameter.
     * @param uri Referrer String to parse.
     * @return query parameter
     */
    public static String parseReferrerQuery (String uri) throws AmbientDataException {
    	
    	if (StringUtils.isEmpty(uri)) {
    		return null;
    	}
    	String result = null;
    	
		Map<String, Pattern> referrerMap = getReferrers();

		//parse referrer string
		for (String searchEngine : referrerMap.keySet()){
			Pattern searchEnginePattern = referrerMap.get(searchEngine);

			Matcher m =	searchEnginePattern.matcher(uri);
			if (m.find()) {
				LOG.debug(String.format("Found a matching referrer with: %s", searchEngine));
				result = urlDecode(m.group(1));
				break;
			}
    	}
		
		if (result == null) {
			LOG.debug(String.format("No match found for referrer string %s", uri));
		}
    	return result;
    }
    
    private static synchronized Map<String, Pattern> getReferrers() throws AmbientDataException {
		// Has it already been loaded?
		if (referrers != null) {
			return referrers;
		}

		String referrersConfigFile = "ambientdata.referrer.xml";
		String filePath = convertPathChars(referrersConfigFile);

		// If the file path is not rooted then resolve it against the classpath root.
		if (!isPathRooted(filePath)) {
			filePath = DIRECTORY_SEPARATOR_CHAR + filePath;
		}
		
		boolean fileExists = false;
		InputStream in = SearchClaimProcessor.class.getResourceAsStream(filePath);

		if (in != null) {
			fileExists = true;
		}
		
		//if we can't find the file, throw an exception
		if (fileExists == false) {
			throw new AmbientDataException(String.format("The specified referrer configuration file '%s' is missing", referrersConfigFile));
		}

		
		//---OK, file found so pull out the patterns to search engines---
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document refConfigDocument;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			refConfigDocument = builder.parse(in);

			referrers = new HashMap<String, Pattern>();
			NodeList referrerNodes = refConfigDocument.getElementsByTagName("referrer");
			for (int i = 0; i < referrerNodes.getLength();i++) {
				Element node = (Element)referrerNodes.item(i);
				Pattern p =	Pattern.compile(node.getTextContent().trim(), Pattern.CASE_INSENSITIVE);
				referrers.put(node.getAttribute("name"), p);
			}
		} catch (ParserConfigurationException e) {
			throw new AmbientDataException(e);
		} catch (IOException e) {
			throw new AmbientDataException(e);
		} catch (SAXException e) {
			throw new AmbientDataException(e);
		}
		
		return referrers;
	}
    
    /**
     * Returns whether specified path is rooted.
     * i.e. whether it starts with /dir/ or <volume>:\ and so on.
     * Likely does not support all paths on all operating systems.
     * @param path
     * @return true if the path is rooted, otherwise false.
     */
    public static Boolean isPathRooted(String path)
    {
        if (path == null) return false;
        
    	String safePath = convertPathChars(path);
    	int length = safePath.length();
    	
    	return (((length >= 1) && (safePath.charAt(0) == DIRECTORY_SEPARATOR_CHAR)) ||
                ((length >= 2) && (safePath.charAt(1) == VOLUME_SEPARATOR_CHAR)));
    }

    /**
     * Converts windows based path backslashes into forward slashes.
     * @param path original path to convert
     * @return converted path (or null if the path is null)
     */
    private static String convertPathChars(String path)
    {
	   	 if (path != null)
	   	 {
	   		 return path.replace(DIRECTORY_SEPARATOR_CHAR_WIN, DIRECTORY_SEPARATOR_CHAR);
	   	 }
	   	 else
	   	 {
	   		 return null;
	   	 }
    }
    
    /**
     * Encode using the standard {@link URLEncoder} (using UTF-8).
     * 
     * @param text the text to encode
     * @return an encoded url
     */
    public static String urlEncode(String text){
        try {
            return URLEncoder.encode(text, DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            LOG.error("unsupported encoding when trying to urlencode " + text, e);
            return text;
        }
    }
    
    /**
     * Decode using the standard {@link URLDecoder} (using UTF-8).
     * 
     * @param text the text to decode
     * @return a decoded url
     */
    public static String urlDecode(String text){
        try {
            return URLDecoder.decode(text, DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            LOG.error("unsupported encoding when trying to urlencode " + text, e);
            return text;
        } catch (IllegalArgumentException e) {
            LOG.error("malformed escape when trying to urldecode " + text, e);
            return text;
        }
    }
    
}
