package com.telmerex.storage.model.session;

/**
 * Stand-in for the framework's preview session item: where a piece of the session's content was
 * written, and whether it changed since.
 */
public class PreviewSessionItem {

    private final String key;
    private String filePath;
    private boolean changedOnDisk = true;
    private int previewSessionState;

    public PreviewSessionItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChangedOnDisk() {
        return changedOnDisk;
    }

    public void setChangedOnDisk(boolean changedOnDisk) {
        this.changedOnDisk = changedOnDisk;
    }

    public void setPreviewSessionState(int previewSessionState) {
        this.previewSessionState = previewSessionState;
    }
}
