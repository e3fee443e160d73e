package com.telmerex.storage;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.dao.BinaryContentDAO;
import com.telmerex.storage.dao.ComponentPresentationDAO;
import com.telmerex.storage.dao.ComponentPresentationMetaDAO;
import com.telmerex.storage.dao.PageDAO;
import com.telmerex.storage.filesystem.FSComponentPresentationDAO;
import com.telmerex.storage.model.session.PreviewSession;
import com.telmerex.storage.session.SessionManagerFactory;
import com.telmerex.webservices.claimprocessor.WritableODataClaimProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the framework's storage. One folder, the storage setting root, holds the published
 * metadata in meta.properties and each preview session's content under sessions/&lt;id&gt;/, one
 * plain file a page, component presentation or binary (see the README).
 */
public final class StorageManagerFactory {

    private StorageManagerFactory() {}

    public static Object getDAO(int publicationId, StorageTypeMapping typeMapping) {
        return getDAO(publicationId, typeMapping, null);
    }

    public static Object getDAO(int publicationId, StorageTypeMapping typeMapping, String extension) {
        switch (typeMapping) {
            case PAGE:
                return new PageDAO();
            case BINARY_CONTENT:
                return new BinaryContentDAO();
            case COMPONENT_PRESENTATION_META:
                return new ComponentPresentationMetaDAO();
            default:
                FSComponentPresentationDAO fsDAO = new FSComponentPresentationDAO("default", typeMapping, getRoot());
                fsDAO.setDefault(true);
                return new ComponentPresentationDAO(fsDAO);
        }
    }

    public static File getRoot() {
        return new File(WritableODataClaimProcessor.getSetting("root"));
    }

    /**
     * @return the published metadata
     */
    public static Properties readMeta() throws StorageException {
        Properties meta = new Properties();
        byte[] data = read("meta.properties");
        try {
            if (data != null) {
                meta.load(new ByteArrayInputStream(data));
            }
        } catch (IOException e) {
            throw new StorageException("Could not read meta.properties", e);
        }
        return meta;
    }

    /**
     * @return the content of that name in the current preview session, or null when there is none
     */
    public static byte[] readSessionContent(String name) throws StorageException {
        PreviewSession session = SessionManagerFactory.getSessionManager().getCurrentSession();
        return session == null ? null : read("sessions/" + session.getPreviewSessionId() + "/" + name);
    }

    private static byte[] read(String path) throws StorageException {
        File root = getRoot();
        if (!root.isDirectory()) {
            throw new StorageException("The storage folder '" + root + "' can't be read");
        }
        File file = new File(root, path);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new StorageException("Could not read " + file, e);
        }
    }
}
