package com.telmerex.preview.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An HttpServletFilter which intercepts all requests sent to the requested Web Application and
 * overrides the URI which will be used by the application server to serve it.
 *
 * This filter is programmed to handle preview sessions for pages from Content Manager Explorer.
 *
 */
public class PageContentFilter extends AbstractContentFilter {

    private static final Logger LOG = LoggerFactory.getLogger(PageContentFilter.class);

    @Override
    protected String handleRequest(String fullURL, String realPath, String rootPath) {
        // Delegates to the static page handler with no virtual path prefix; null means the URL was
        // not handled.
        return PageHandler.handleRequest(fullURL, realPath, rootPath);
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
