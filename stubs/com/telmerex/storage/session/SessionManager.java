package com.telmerex.storage.session;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.web.WebClaims;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.storage.model.session.PreviewSession;
import com.telmerex.storage.model.session.PreviewSessionItem;
import com.telmerex.storage.persistence.session.SessionHandlingException;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's preview session manager. A preview session is a folder under the
 * storage folder's sessions/; the current one is the one whose id the current request carries in
 * the preview-session-token cookie. Sessions and their items are kept in memory.
 */
public class SessionManager {

    private final Map<String, PreviewSession> sessions = new ConcurrentHashMap<String, PreviewSession>();

    /**
     * @return the current request's preview session, or null when it names none that the storage holds
     */
    public PreviewSession getCurrentSession() {
        ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
        Map<?, ?> cookies = claimStore == null ? null : claimStore.get(WebClaims.REQUEST_COOKIES, Map.class);
        Object id = cookies == null ? null : cookies.get("preview-session-token");
        String[] held = new File(StorageManagerFactory.getRoot(), "sessions").list();
        if (id == null || held == null || !Arrays.asList(held).contains(id)) {
            return null;
        }
        return sessions.computeIfAbsent((String) id, PreviewSession::new);
    }

    /**
     * @return the session's item for the key; a new one, changed on disk, until one is updated
     */
    public PreviewSessionItem getSessionItem(PreviewSession session, String key) throws SessionHandlingException {
        if (session == null) {
            throw new SessionHandlingException("There is no preview session to keep " + key + " in");
        }
        PreviewSessionItem item = session.getItems().get(key);
        return item != null ? item : new PreviewSessionItem(key);
    }

    /**
     * Keeps the item, with its path, flag and state, in the session.
     */
    public void updateItemForPath(PreviewSessionItem item, PreviewSession session) {
        session.getItems().put(item.getKey(), item);
    }
}
