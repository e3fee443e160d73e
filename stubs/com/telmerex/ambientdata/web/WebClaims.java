package com.telmerex.ambientdata.web;

import java.net.URI;

/**
 * Stand-in for the framework's request claims, which its servlet filter puts on each request.
 */
public final class WebClaims {

    private WebClaims() {}

    /** The request headers: lower-case header name to String[] of its values. */
    public static final URI REQUEST_HEADERS = URI.create("taf:request:headers");

    /** The request cookies: cookie name to value. */
    public static final URI REQUEST_COOKIES = URI.create("taf:request:cookies");
}
