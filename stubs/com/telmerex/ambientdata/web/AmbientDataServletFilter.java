package com.telmerex.ambientdata.web;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.ambientdata.AmbientDataException;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.claimstore.providers.ClaimStoreProvider;
import com.telmerex.ambientdata.processing.ClaimProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the ambient data framework's servlet filter. It keeps one claim store per HTTP
 * session, made by the provider named in the init-param claimStoreProvider, puts the request's
 * headers and cookies in it, makes it current and calls the claim processors named, comma
 * separated, in the init-param claimProcessors around the rest of the chain.
 */
public class AmbientDataServletFilter implements Filter {

    private static final String CLAIM_STORE = AmbientDataServletFilter.class.getName();

    private ClaimStoreProvider provider;
    private final List<ClaimProcessor> processors = new ArrayList<ClaimProcessor>();

    @Override
    public void init(FilterConfig config) throws ServletException {
        try {
            provider = (ClaimStoreProvider) Class.forName(config.getInitParameter("claimStoreProvider").trim()).newInstance();
            for (String name : config.getInitParameter("claimProcessors").split(",")) {
                processors.add((ClaimProcessor) Class.forName(name.trim()).newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        }
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpSession session = request.getSession();
        ClaimStore claimStore = (ClaimStore) session.getAttribute(CLAIM_STORE);
        boolean sessionStart = claimStore == null;
        if (sessionStart) {
            claimStore = provider.newClaimStore();
            session.setAttribute(CLAIM_STORE, claimStore);
        }
        Map<String, String[]> headers = new HashMap<String, String[]>();
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.put(name.toLowerCase(), Collections.list(request.getHeaders(name)).toArray(new String[0]));
        }
        Map<String, String> cookies = new HashMap<String, String>();
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                cookies.put(cookie.getName(), cookie.getValue());
            }
        }
        claimStore.put(WebClaims.REQUEST_HEADERS, headers);
        claimStore.put(WebClaims.REQUEST_COOKIES, cookies);
        AmbientDataContext.setCurrentClaimStore(claimStore);
        try {
            for (ClaimProcessor processor : processors) {
                if (sessionStart) {
                    processor.onSessionStart(claimStore);
                }
                processor.onRequestStart(claimStore);
            }
            chain.doFilter(req, res);
            for (ClaimProcessor processor : processors) {
                processor.onRequestEnd(claimStore);
            }
        } catch (AmbientDataException e) {
            throw new ServletException(e);
        } finally {
            AmbientDataContext.setCurrentClaimStore(null);
        }
    }

    @Override
    public void destroy() {
    }
}
