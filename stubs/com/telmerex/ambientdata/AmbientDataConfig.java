package com.telmerex.ambientdata;

import com.telmerex.configuration.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the ambient data framework's configuration, read from ambientdata.properties on
 * the classpath.
 */
public class AmbientDataConfig {

    /**
     * @return the paths, from the comma separated setting excludedPaths, that the framework leaves alone
     * @throws ConfigurationException when the settings file is missing or can't be read
     */
    public List<String> getExcludedPaths() throws ConfigurationException {
        Properties settings = new Properties();
        try (InputStream in = AmbientDataConfig.class.getResourceAsStream("/ambientdata.properties")) {
            if (in == null) {
                throw new IOException("ambientdata.properties is not on the classpath");
            }
            settings.load(in);
        } catch (IOException e) {
            throw new ConfigurationException("Could not read the ambient data settings", e);
        }
        List<String> paths = new ArrayList<String>();
        for (String path : settings.getProperty("excludedPaths", "").split(",")) {
            if (!path.trim().isEmpty()) {
                paths.add(path.trim());
            }
        }
        return paths;
    }
}
