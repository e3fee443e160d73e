/*
 * Checks that insertPathIntoSession, called while a store naming preview session demo is current,
 * records the path as an item of that session, which the session manager then finds with the same
 * file path and not marked as changed on disk.
 */
package com.telmerex.preview.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.preview.web.ambient.PreviewClaimStore;
import com.telmerex.storage.model.session.PreviewSessionItem;
import com.telmerex.storage.session.SessionManager;
import com.telmerex.storage.session.SessionManagerFactory;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class HandleSessionContentUtilTest {

    @After
    public void endRequest() {
        // Cleared because the current store is kept per thread and would otherwise carry over into
        // later tests.
        AmbientDataContext.setCurrentClaimStore(null);
    }

    @Test
    public void insertPathIntoSessionRecordsThePathInTheCurrentSession() throws Exception {
        PreviewClaimStore claimStore = new PreviewClaimStore();
        claimStore.put(com.telmerex.ambientdata.web.WebClaims.REQUEST_COOKIES, Collections.singletonMap("preview-session-token", "demo"));
        AmbientDataContext.setCurrentClaimStore(claimStore);

        HandleSessionContentUtil.insertPathIntoSession("/site/extra_demo.css");

        // The manager finds the current session through the store made current above, so this must
        // run before endRequest.
        SessionManager manager = SessionManagerFactory.getSessionManager();
        PreviewSessionItem item = manager.getSessionItem(manager.getCurrentSession(), "/site/extra_demo.css");
        assertEquals("/site/extra_demo.css", item.getFilePath());
        assertFalse(item.isChangedOnDisk());
    }
}
