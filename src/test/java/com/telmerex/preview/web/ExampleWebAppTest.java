/*
 * Starts a Jetty server once for the class from example/jetty.xml, with the example web app at the
 * root, then fetches resources over HTTP with and without the preview session cookie and compares
 * each body byte for byte with a file on disk. Both tests share the static server and port that
 * start sets, and stop shuts the server down after both. All paths are relative, so the tests must
 * run from a directory that holds the example folder.
 */
package com.telmerex.preview.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web app, set up as the README starts it, over HTTP.
 */
public class ExampleWebAppTest {

    /**
     * Sent as the Cookie header; its token demo matches the folder example/storage/sessions/demo,
     * whose files the session-side assertions compare against.
     */
    private static final String SESSION = "preview-session-token=demo";

    private static Server server;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        XmlConfiguration jettyXml = new XmlConfiguration(Resource.newResource(new File("example/jetty.xml")));
        // Port 0 lets the system pick a free port, so the real one is read back from the connector
        // after start.
        jettyXml.getProperties().put("jetty.http.port", "0");
        server = (Server) jettyXml.configure();
        // Replaces any handler the XML set, so only the example web app, at context path /, serves
        // the requests.
        server.setHandler(new WebAppContext("example/webapp", "/"));
        server.start();
        // Read only after start, since the port is bound then; the cast expects the first
        // connector to be a ServerConnector.
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns the whole body; getInputStream throws on an error status such as 404, so a missing
     * resource fails the test instead of being compared as an error page.
     */
    private static byte[] get(String path, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] file(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void servesTheSessionsPageAndImageToTheSessionAndThePublishedOnesToOthers() throws IOException {
        // Deleting first means the isFile checks below prove that this run's request wrote the
        // files; delete just returns false when a file is absent.
        for (String written : new String[] {"example/webapp/index_demo.html", "example/storage/1/20-30_demo.html", "example/storage/1/21-30_demo.html"}) {
            new File(written).delete();
        }
        assertArrayEquals(file("example/storage/sessions/demo/page-1-10"), get("/index.html", SESSION));
        assertTrue(new File("example/webapp/index_demo.html").isFile());
        assertTrue(new File("example/storage/1/20-30_demo.html").isFile());
        assertTrue(new File("example/storage/1/21-30_demo.html").isFile());
        // Without the cookie the published page comes back unchanged, even though the session's
        // copy now sits beside it.
        assertArrayEquals(file("example/webapp/index.html"), get("/index.html", null));

        assertArrayEquals(file("example/storage/sessions/demo/binary-1-40"), get("/images/logo.png", SESSION));
        assertArrayEquals(file("example/webapp/images/logo.png"), get("/images/logo.png", null));

        // Even with the session cookie, the published file is expected under /static.
        assertArrayEquals(file("example/webapp/static/index.html"), get("/static/index.html", SESSION));
    }

    @Test
    public void aCookieThatOverridesTheComponentPresentationsHasTheirSessionFilesWritten() throws IOException {
        File cp20 = new File("example/storage/1/20-30_demo.html");
        File cp21 = new File("example/storage/1/21-30_demo.html");
        cp20.delete();
        // The next request's cookie carries a quoted JSON object that maps the component
        // presentations claim to tcm:1-21_tcm:1-30, with its inner quotes escaped once for the
        // cookie value and once more for the Java literal.
        cp21.delete();
        get("/index.html", SESSION + "; overwritten-footprints=\"{\\\"taf:session:preview:request:component_presentations\\\":\\\"tcm:1-21_tcm:1-30\\\"}\"");
        assertTrue(cp21.isFile());
        // Only presentation 21 with template 30 is written, while 20 stays absent, unlike the
        // first test, where the page wrote both.
        assertFalse(cp20.exists());
    }
}
