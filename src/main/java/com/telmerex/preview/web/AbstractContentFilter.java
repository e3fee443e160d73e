package com.telmerex.preview.web;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.preview.web.util.AmbientDataUtil;
import com.telmerex.preview.web.util.WebClaims;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * The base of the preview content filters: it hands each request that is not on an excluded path
 * to {@link #handleRequest(String, String, String)} and forwards it to the file name that comes
 * back, or passes it down the chain when none does.
 */
public abstract class AbstractContentFilter implements Filter {

    private ServletContext servletContext;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        servletContext = filterConfig.getServletContext();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final String path = httpRequest.getServletPath() + (httpRequest.getPathInfo() != null ? httpRequest.getPathInfo() : "");
        if (AmbientDataUtil.isExcludedPath(path)) {
            chain.doFilter(request, response);
            return;
        }
        final String fullURL = httpRequest.getRequestURL().toString();
        final String realPath = servletContext.getRealPath(path);
        final String rootPath = servletContext.getRealPath("/");
        final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
        if (claimStore != null) {
            claimStore.put(WebClaims.REQUEST_FULL_URL, fullURL);
            claimStore.put(WebClaims.REQUEST_REAL_PATH, realPath);
            claimStore.put(WebClaims.REQUEST_ROOT_PATH, rootPath);
        }
        final String fileName = handleRequest(fullURL, realPath, rootPath);
        if (fileName == null) {
            chain.doFilter(request, response);
            return;
        }
        if (claimStore != null) {
            claimStore.put(WebClaims.SESSION_FILE_RELATIVE_PATH, fileName);
            claimStore.put(WebClaims.REQUEST_FORWARDING, Boolean.TRUE);
        }
        getLogger().debug("Forwarding '{}' to '{}'", path, fileName);
        request.getRequestDispatcher(fileName).forward(request, response);
    }

    @Override
    public void destroy() {
    }

    /**
     * Writes the session content of the requested resource, if any, to the file system.
     *
     * @param fullURL the request URL
     * @param realPath the real path on disk of the requested resource
     * @param rootPath the real path on disk of the web application
     * @return the file name relative to the root path to forward to, or null if not handled
     */
    protected abstract String handleRequest(String fullURL, String realPath, String rootPath);

    /**
     * @return the logger of the concrete filter
     */
    protected abstract Logger getLogger();
}
