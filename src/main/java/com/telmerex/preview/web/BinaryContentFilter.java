package com.telmerex.preview.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An HttpServletFilter which intercepts all requests sent to the requested Web Application and
 * overrides the URI which will be used by the application server to serve it.
 *
 * This filter is programmed to handle preview sessions for binary assets from Content Manager Explorer.
 *
 */
public class BinaryContentFilter extends AbstractContentFilter {

    private static final Logger LOG = LoggerFactory.getLogger(BinaryContentFilter.class);

    @Override
    protected String handleRequest(String fullURL, String realPath, String rootPath) {
        // Delegates to the shared static handler, which returns null when no session binary exists
        // for this URL.
        return BinaryContentHandler.handleRequest(fullURL, realPath, rootPath);
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }
}
