/*
 * Writes session-specific copies of preview content to disk and records them in the current
 * preview session. The helpers combine in this order: decide whether a write is needed, derive a
 * per-session file name, copy the stream to that file, then clear the item's changed flag and
 * store its path through the session manager.
 */
package com.telmerex.preview.web.util;

import com.telmerex.storage.model.session.PreviewSession;
import com.telmerex.storage.model.session.PreviewSessionItem;
import com.telmerex.storage.persistence.session.SessionHandlingException;
import com.telmerex.storage.session.SessionManagerFactory;
import com.telmerex.webservices.claimprocessor.WritableODataClaimProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleSessionContentUtil {

    private static final Logger LOG = LoggerFactory.getLogger(HandleSessionContentUtil.class);

    public static boolean checkIfSessionWrappersAreAvailable() {
        WritableODataClaimProcessor.guaranteeInitialized();
        if (!WritableODataClaimProcessor.isSessionWrapperAvailable()) {
            LOG.debug("There are no session wrappers into storage config file!");
            return false;
        }
        return true;
    }

    /**
     * A missing file always needs writing. An existing file needs writing only when some item is
     * flagged as changed on disk, so with no items it is left alone.
     */
    public static boolean needToUpdateContent(String filePath, PreviewSessionItem... items) {
        File file = new File(filePath);
        if (file.exists()) {
            for (PreviewSessionItem item : items) {
                if (item.isChangedOnDisk()) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static String setUpFilePath(String realPath, String sessionId) {
        File outputFile = new File(realPath);
        outputFile.getParentFile().mkdirs();
        String outputFilePath = outputFile.getAbsolutePath();
        // Inserts the session id before the last dot, so "/site/index.html" with session "abc"
        // becomes "/site/index_abc.html".
        int extensionIndex = outputFilePath.lastIndexOf(".");
        String extension = outputFilePath.substring(extensionIndex);
        outputFilePath = outputFilePath.substring(0, extensionIndex) +  "_" + sessionId + extension;
        LOG.debug("Will write content file: {}", outputFilePath);
        return outputFilePath;
    }

    public static void writeContentOnFS(InputStream inputStream, String outputFilePath) throws IOException {
        File file = new File(outputFilePath);
        file.getParentFile().mkdirs();
        //createNewFile - only if exists returns false
        file.createNewFile();
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Copies in 1 KB chunks until read returns -1. The outer finally closes the input
                // stream even if writing fails, so the caller hands the stream over.
                byte[] buffer = new byte[1024];
                int i;
                while ((i = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, i);
                }
            }
        } finally {
            inputStream.close();
        }
    }

    public static void updateItemSessionState(PreviewSessionItem sessionItem, String outputFilePath, PreviewSession session) throws SessionHandlingException {
        // Clearing the flag stops later needToUpdateContent calls from rewriting this item while
        // its file exists.
        sessionItem.setChangedOnDisk(false);
        sessionItem.setFilePath(outputFilePath);
        SessionManagerFactory.getSessionManager().updateItemForPath(sessionItem, session);
    }

    public static void insertPathIntoSession(String path) {
        try {
            // Records the path itself as the item's file path in the current session. A failure is
            // only logged.
            PreviewSessionItem sessionItem = SessionManagerFactory.getSessionManager().getSessionItem(SessionManagerFactory.getSessionManager().getCurrentSession(), path);
            updateItemSessionState(sessionItem, path, SessionManagerFactory.getSessionManager().getCurrentSession());
        } catch (SessionHandlingException e) {
            LOG.error("Couldn't add state for a file, it won't be deleted when session will end: " + path);
        }
    }
}
