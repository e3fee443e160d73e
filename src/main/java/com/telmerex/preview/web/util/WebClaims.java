/*
 * Holds the URI keys for preview claims, grouped into request data, forwarding, component
 * presentations and session file paths. The class only holds constants and cannot be instantiated.
 */
package com.telmerex.preview.web.util;

import java.net.URI;

public class WebClaims {

    /** No instantiation */
    private WebClaims() {}

    /**
     * Request claims describe the incoming request's full URL and its real and root filesystem
     * paths.
     */
    public static final URI REQUEST_FULL_URL = URI.create("taf:session:preview:request:full_url");
    public static final URI REQUEST_REAL_PATH = URI.create("taf:session:preview:request:real_path");
    public static final URI REQUEST_ROOT_PATH = URI.create("taf:session:preview:request:root_path");

    public static final URI REQUEST_FORWARDING = URI.create("taf:session:preview:request:forwarding");

    public static final URI REQUEST_COMPONENT_PRESENTATIONS = URI.create("taf:session:preview:request:component_presentations");
    public static final URI REQUEST_COMPONENT_PRESENTATION_ROOT_PATH = URI.create("taf:session:preview:request:component_presentation_root_path");

    /**
     * Session claims locate the preview content written for the session, as a relative path or as
     * full paths.
     */
    public static final URI SESSION_FILE_RELATIVE_PATH = URI.create("taf:session:preview:session_file_relative_path");

    public static final URI SESSION_PAGE_FULL_PATH = URI.create("taf:session:preview:session_page_full_path");
    public static final URI SESSION_BINARY_FULL_PATH = URI.create("taf:session:preview:session_binary_full_path");
    public static final URI SESSION_COMPONENT_PRESENTATION_FULL_PATHS = URI.create("taf:session:preview:session_component_presentation_full_paths");
}
