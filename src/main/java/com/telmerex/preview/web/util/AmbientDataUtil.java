/*
 * Decides whether a request path is skipped by checking it against prefixes read once from the
 * Ambient Data Framework configuration. A nested holder loads those prefixes when the class
 * initializes. If loading fails, the list stays empty and no path is excluded.
 */
package com.telmerex.preview.web.util;

import com.telmerex.ambientdata.AmbientDataConfig;
import com.telmerex.configuration.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmbientDataUtil {

    private static final Logger LOG = LoggerFactory.getLogger(AmbientDataUtil.class);

    /**
     * Built once at class load, so configuration changes after startup are not picked up.
     */
    private static final AmbientDataAccessor ACCESSOR_INSTANCE = new AmbientDataAccessor();

    public static boolean isExcludedPath(String path) {

        if (ACCESSOR_INSTANCE.excludedPaths != null) {
            for (String excludedPath : ACCESSOR_INSTANCE.excludedPaths) {
                // A plain prefix match, so "/static" excludes both "/static/a.css" and
                // "/staticfiles".
                if (path.startsWith(excludedPath)) {
                    LOG.debug("Request for path '{}' was found to match the configured excludedPath:'{}'.", path, excludedPath);
                    return true;
                }
            }
        }
        LOG.debug("Request for '{}' will be processed.", path);
        return false;
    }

    private static class AmbientDataAccessor {
        private List<String> excludedPaths = new ArrayList<>();

        private AmbientDataAccessor() {
            try {
                AmbientDataConfig config = new AmbientDataConfig();
                excludedPaths = config.getExcludedPaths();
            } catch (ConfigurationException e) {
                LOG.warn("Could not get excluded paths from Ambient Data Framework configuration. Will not exclude any paths.");
                LOG.debug("", e);
            }
        }
    }
}
