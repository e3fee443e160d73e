/*
 * Runs the device type, session and search claim processors the way the framework's servlet filter
 * calls them: when a session starts, a new store comes from the preview provider; the request's
 * headers and cookies are put in it; then each processor gets onSessionStart, on the first request
 * only, and onRequestStart, on every request. Passing a store that request returned sends a later
 * request of the same session, which shows what a processor keeps across requests and what it
 * works out again each time. onRequestEnd is never called here.
 */
package com.telmerex.preview.web.ambient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmerex.ambientdata.AmbientDataException;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.processing.ClaimProcessor;
import com.telmerex.ambientdata.web.WebClaims;
import com.telmerex.siteedit.preview.PreviewClaimStoreProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The claim processors and the preview claim store, called as the framework's filter calls them.
 */
public class ClaimProcessorsTest {

    /**
     * Called in this order on each request.
     */
    private static final List<ClaimProcessor> PROCESSORS = Arrays.<ClaimProcessor>asList(
            new DeviceTypeClaimProcessor(), new SessionClaimProcessor(), new SearchClaimProcessor());

    /**
     * The device claims depend on an Accept header: without one both stay null, as the last check
     * of deviceTypeAndMobileDevice shows.
     */
    private static final String ACCEPT = "text/html,*/*";
    private static final String DESKTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    /** The overwritten-footprints cookie's value as a container hands it on, still quoted. */
    private static final String OVERRIDE = "\"{\"taf:claim:ambientdata:footprintcartridge:devicetype\":\"Tablet\"}\"";

    /**
     * One request: a new session's when the store is null. Headers come as name, value pairs.
     */
    private static ClaimStore request(ClaimStore claimStore, Map<String, String> cookies, String... headers) throws AmbientDataException {
        // A null store stands for the first request of a new session.
        boolean sessionStart = claimStore == null;
        ClaimStore store = sessionStart ? new PreviewClaimStoreProvider().newClaimStore() : claimStore;
        Map<String, String[]> headerValues = new HashMap<String, String[]>();
        for (int i = 0; i < headers.length; i += 2) {
            headerValues.put(headers[i], new String[] {headers[i + 1]});
        }
        store.put(WebClaims.REQUEST_HEADERS, headerValues);
        store.put(WebClaims.REQUEST_COOKIES, cookies);
        // For a new session each processor gets onSessionStart just before its own onRequestStart,
        // rather than all session starts first, which is the same interleaving the filter uses.
        for (ClaimProcessor processor : PROCESSORS) {
            if (sessionStart) {
                processor.onSessionStart(store);
            }
            processor.onRequestStart(store);
        }
        return store;
    }

    private static ClaimStore device(String userAgent) throws AmbientDataException {
        return request(null, Collections.<String, String>emptyMap(), "accept", ACCEPT, "user-agent", userAgent);
    }

    @Test
    public void deviceTypeAndMobileDevice() throws AmbientDataException {
        // An agent with no phone or tablet markers is expected to be Desktop and NotMobile.
        ClaimStore desktop = device(DESKTOP);
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Desktop, desktop.get(DeviceTypeClaimProcessor.DEVICE_TYPE));
        assertEquals(DeviceTypeClaimProcessor.MobileDevice.NotMobile, desktop.get(DeviceTypeClaimProcessor.MOBILE_DEVICE));

        ClaimStore iphone = device("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Mobile, iphone.get(DeviceTypeClaimProcessor.DEVICE_TYPE));
        assertEquals(DeviceTypeClaimProcessor.MobileDevice.IPhone, iphone.get(DeviceTypeClaimProcessor.MOBILE_DEVICE));

        ClaimStore android = device("Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36");
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Mobile, android.get(DeviceTypeClaimProcessor.DEVICE_TYPE));
        assertEquals(DeviceTypeClaimProcessor.MobileDevice.Android, android.get(DeviceTypeClaimProcessor.MOBILE_DEVICE));

        // The iPad agent also says Mobile, yet it is expected to count as a tablet.
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Tablet, device("Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1")
                .get(DeviceTypeClaimProcessor.DEVICE_TYPE));
        // This Android agent lacks the word Mobile, which the phone agent at 438 has, and it is
        // expected to be a tablet.
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Tablet, device("Mozilla/5.0 (Linux; Android 13; SM-X700) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36")
                .get(DeviceTypeClaimProcessor.DEVICE_TYPE));

        ClaimStore noAccept = request(null, Collections.<String, String>emptyMap(), "user-agent", DESKTOP);
        assertNull(noAccept.get(DeviceTypeClaimProcessor.DEVICE_TYPE));
        assertNull(noAccept.get(DeviceTypeClaimProcessor.MOBILE_DEVICE));
    }

    @Test
    public void acceptLanguageRecurringVisitorAndSessionLifetime() throws AmbientDataException {
        // A TAFTrackingId cookie marks a recurring visitor, the first Accept-Language entry
        // without its quality becomes the language, and a new session's lifetime starts at 0.
        ClaimStore recurring = request(null, Collections.singletonMap("TAFTrackingId", "7"), "accept-language", "nl-NL,en;q=0.8");
        assertEquals("nl-NL", recurring.get(SessionClaimProcessor.ACCEPT_LANGUAGE));
        assertEquals(Boolean.TRUE, recurring.get(SessionClaimProcessor.RECURRING_VISITOR));
        assertEquals(Long.valueOf(0), recurring.get(SessionClaimProcessor.SESSION_LIFETIME));

        // Lifetime is counted in whole minutes: creation set at least 300,500 ms back, about 5.008
        // minutes, is expected to read 5.
        recurring.put(SessionClaimProcessor.SESSION_CREATION_TIMESTAMP, System.currentTimeMillis() - 5 * 60 * 1000 - 500);
        // Passing the store makes this a later request, so onSessionStart is skipped and the
        // timestamp put just above is what the lifetime is computed from.
        request(recurring, Collections.<String, String>emptyMap());
        assertEquals(Long.valueOf(5), recurring.get(SessionClaimProcessor.SESSION_LIFETIME));

        // Without the tracking cookie the claim is FALSE rather than null.
        assertEquals(Boolean.FALSE, request(null, Collections.<String, String>emptyMap()).get(SessionClaimProcessor.RECURRING_VISITOR));
    }

    @Test
    public void searchQueryFromASearchEnginesReferer() throws AmbientDataException {
        // The query comes only from a known search engine's referer, and the + is decoded to a
        // space.
        assertEquals("red shoes", request(null, Collections.<String, String>emptyMap(), "referer", "https://www.google.com/search?q=red+shoes")
                .get(SearchClaimProcessor.SEARCH_QUERY));
        // The same path and query on another host yield no query.
        assertNull(request(null, Collections.<String, String>emptyMap(), "referer", "https://www.example.com/search?q=red+shoes")
                .get(SearchClaimProcessor.SEARCH_QUERY));
        // A trailing % that starts no valid escape is kept as it is instead of failing the
        // request.
        assertEquals("100%", request(null, Collections.<String, String>emptyMap(), "referer", "https://www.google.com/search?q=100%")
                .get(SearchClaimProcessor.SEARCH_QUERY));
    }

    @Test
    public void theOverwrittenFootprintsCookieOverridesAClaimForItsRequest() throws AmbientDataException {
        ClaimStore claimStore = device(DESKTOP);
        request(claimStore, Collections.singletonMap("overwritten-footprints", OVERRIDE));
        assertEquals("Tablet", claimStore.get(DeviceTypeClaimProcessor.DEVICE_TYPE));
        // The override is stored as the plain string Tablet, not the enum, and getAll shows the
        // same, so it lives in the store itself.
        assertEquals("Tablet", claimStore.getAll().get(DeviceTypeClaimProcessor.DEVICE_TYPE));

        // The next request, without the cookie, works out Desktop again, so an override lasts for
        // one request only.
        request(claimStore, Collections.<String, String>emptyMap());
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Desktop, claimStore.get(DeviceTypeClaimProcessor.DEVICE_TYPE));

        // A value that is not a string, here the number 5, does not replace the claim that was
        // worked out.
        request(claimStore, Collections.singletonMap("overwritten-footprints", "{\"taf:claim:ambientdata:footprintcartridge:devicetype\":5}"));
        assertEquals(DeviceTypeClaimProcessor.DeviceType.Desktop, claimStore.get(DeviceTypeClaimProcessor.DEVICE_TYPE));
    }
}
