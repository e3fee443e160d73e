package com.telmerex.webservices.claimprocessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the framework's preview web service claim processor. Here it only holds the
 * storage settings, read once from storage.properties on the classpath: root, the storage folder,
 * and sessionWrapper, true when the storage serves preview sessions.
 */
public final class WritableODataClaimProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(WritableODataClaimProcessor.class);

    private static Properties settings;

    private WritableODataClaimProcessor() {}

    public static synchronized void guaranteeInitialized() {
        if (settings == null) {
            Properties read = new Properties();
            try (InputStream in = WritableODataClaimProcessor.class.getResourceAsStream("/storage.properties")) {
                if (in == null) {
                    LOG.warn("storage.properties is not on the classpath");
                } else {
                    read.load(in);
                }
            } catch (IOException e) {
                LOG.error("Could not read storage.properties", e);
            }
            settings = read;
        }
    }

    public static boolean isSessionWrapperAvailable() {
        return Boolean.parseBoolean(getSetting("sessionWrapper"));
    }

    /**
     * @return the storage setting of that name, or an empty string when it is not set
     */
    public static String getSetting(String name) {
        guaranteeInitialized();
        return settings.getProperty(name, "").trim();
    }
}
