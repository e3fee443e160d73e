package com.telmerex.storage.model.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's preview session: its id and the items it keeps, by key.
 */
public class PreviewSession {

    private final String previewSessionId;
    private final Map<String, PreviewSessionItem> items = new ConcurrentHashMap<String, PreviewSessionItem>();

    public PreviewSession(String previewSessionId) {
        this.previewSessionId = previewSessionId;
    }

    public String getPreviewSessionId() {
        return previewSessionId;
    }

    public Map<String, PreviewSessionItem> getItems() {
        return items;
    }
}
