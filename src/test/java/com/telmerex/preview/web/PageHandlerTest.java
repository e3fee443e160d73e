/*
 * Calls the page and binary handlers directly, without a container, against the example storage
 * that holds preview session demo. Before each test a new claim store is made current, with
 * cookies naming that session and a temporary folder as the component presentation root. Files are
 * written under a temporary root, and the tests compare them with the stored session files and
 * with the paths and names the handlers return or put in claims. The store is cleared after each
 * test because the current store is kept per thread.
 */
package com.telmerex.preview.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.preview.web.ambient.PreviewClaimStore;
import com.telmerex.preview.web.util.WebClaims;
import com.telmerex.webservices.claimprocessor.WritableODataClaimProcessor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page and binary handlers against the example's storage, which holds preview session "demo".
 */
public class PageHandlerTest {

    private static final String PAGE_URL = "http://localhost/index.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClaimStore claimStore;
    private String root;
    private File cpRoot;

    @Before
    public void startRequest() throws IOException {
        root = folder.getRoot().getPath();
        cpRoot = folder.newFolder("cp");
        claimStore = new PreviewClaimStore();
        // The framework's WebClaims holds the cookies claim and this project's WebClaims holds the
        // presentation root, hence the fully qualified name.
        claimStore.put(com.telmerex.ambientdata.web.WebClaims.REQUEST_COOKIES, Collections.singletonMap("preview-session-token", "demo"));
        // The handlers write component presentations under this folder, as the presentation test
        // checks.
        claimStore.put(WebClaims.REQUEST_COMPONENT_PRESENTATION_ROOT_PATH, cpRoot.getPath());
        AmbientDataContext.setCurrentClaimStore(claimStore);
    }

    @After
    public void endRequest() {
        AmbientDataContext.setCurrentClaimStore(null);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String storage(String name) throws IOException {
        return read(new File("example/storage/sessions/demo", name));
    }

    @Test
    public void writesTheSessionPageBesideThePublishedOneAndNamesIt() throws IOException {
        // Here the root ends with a separator and at 309 it does not; both are expected to give
        // /index_demo.html, so the join must not double the separator.
        assertEquals("/index_demo.html", PageHandler.handleRequest(PAGE_URL, root + "/index.html", root + File.separator));
        assertEquals(storage("page-1-10"), read(new File(root, "index_demo.html")));
        assertEquals(new File(root, "index_demo.html").getPath(), claimStore.get(WebClaims.SESSION_PAGE_FULL_PATH));
        assertEquals("/index_demo.html", PageHandler.handleRequest(PAGE_URL, root + "/index.html", root));
        // A fourth argument is put in front of the returned name: /preview plus /index_demo.html.
        assertEquals("/preview/index_demo.html", PageHandler.handleRequest(PAGE_URL, root + "/index.html", root, "/preview"));
    }

    @Test
    public void keepsAnExistingSessionFileWhileNoItemChanged() throws IOException {
        PageHandler.handleRequest(PAGE_URL, root + "/index.html", root);
        File written = new File(root, "index_demo.html");
        // Marker text: if the next call rewrote the file, the marker would be gone.
        Files.write(written.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        PageHandler.handleRequest(PAGE_URL, root + "/index.html", root);
        assertEquals("kept", read(written));
    }

    @Test
    public void writesThePagesOrTheRequestedComponentPresentationsAndNamesThemInTheClaim() throws IOException {
        // Presentation tcm:1-20 with template tcm:1-30 is expected at 1/20-30_demo.html under the
        // presentation root.
        File cp20 = new File(cpRoot, "1/20-30_demo.html");
        File cp21 = new File(cpRoot, "1/21-30_demo.html");
        PageHandler.handleRequest(PAGE_URL, root + "/index.html", root);
        assertEquals(storage("cp-1-20-30"), read(cp20));
        assertEquals(storage("cp-1-21-30"), read(cp21));
        // The claim joins full paths with |, in the order the presentations were written for the
        // page.
        assertEquals(cp20.getPath() + "|" + cp21.getPath(), claimStore.get(WebClaims.SESSION_COMPONENT_PRESENTATION_FULL_PATHS));

        // request-defined: one without stored meta, one with, and entries that are ignored
        claimStore.put(WebClaims.REQUEST_COMPONENT_PRESENTATIONS, "tcm:1-21_tcm:1-30|20_30|tcm:1-20_tcm:1-30|tcm:1-99_tcm:1-30");
        // Deleting both shows which ones the request-defined list writes again.
        cp20.delete();
        cp21.delete();
        // There is no session page for no-page.html, so null comes back, yet the presentations
        // named in the claim are still written.
        assertNull(PageHandler.handleRequest("http://localhost/no-page.html", root + "/no-page.html", root));
        // The order follows the claim: 21 first, then 20, while the 20_30 entry and the tcm:1-99
        // entry leave no path.
        assertEquals(cp21.getPath() + "|" + cp20.getPath(), claimStore.get(WebClaims.SESSION_COMPONENT_PRESENTATION_FULL_PATHS));
        assertEquals(storage("cp-1-20-30"), read(cp20));
    }

    @Test
    public void leavesTheRequestWithoutSessionMetaOrSessionWrapper() throws Exception {
        // No session content for this page means null and no file beside it.
        assertNull(PageHandler.handleRequest("http://localhost/no-page.html", root + "/no-page.html", root));
        assertFalse(new File(root, "no-page_demo.html").exists());

        claimStore.put(com.telmerex.ambientdata.web.WebClaims.REQUEST_COOKIES, Collections.singletonMap("preview-session-token", "unknown"));
        // An unknown session token also gives null.
        assertNull(PageHandler.handleRequest(PAGE_URL, root + "/index.html", root));
        claimStore.put(com.telmerex.ambientdata.web.WebClaims.REQUEST_COOKIES, Collections.singletonMap("preview-session-token", "demo"));

        // The claim processor's static settings are reached by reflection so that one call can run
        // with sessionWrapper off.
        Field field = WritableODataClaimProcessor.class.getDeclaredField("settings");
        field.setAccessible(true);
        WritableODataClaimProcessor.guaranteeInitialized();
        Properties settings = (Properties) field.get(null);
        settings.setProperty("sessionWrapper", "false");
        try {
            // With sessionWrapper false, null is expected even for a page that has session
            // content.
            assertNull(PageHandler.handleRequest(PAGE_URL, root + "/index.html", root));
        } finally {
            // Restored in finally because the settings are static and so shared with every later
            // test in the same JVM.
            settings.setProperty("sessionWrapper", "true");
        }
        assertFalse(new File(root, "index_demo.html").exists());
    }

    @Test
    public void writesTheSessionBinaryBesideThePublishedOneAndNamesIt() throws IOException {
        // logo.png becomes logo_demo.png in the same images folder, in the same way as the page
        // naming.
        assertEquals("/images/logo_demo.png",
                BinaryContentHandler.handleRequest("http://localhost/images/logo.png", root + "/images/logo.png", root));
        assertEquals(storage("binary-1-40"), read(new File(root, "images/logo_demo.png")));
        // A binary without session content gives null.
        assertNull(BinaryContentHandler.handleRequest("http://localhost/images/none.png", root + "/images/none.png", root));
    }
}
