package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.ComponentPresentation;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.storage.StorageTypeMapping;
import com.telmerex.storage.filesystem.FSComponentPresentationDAO;
import com.telmerex.storage.util.ComponentPresentationTypeEnum;

/**
 * Stand-in for the framework's session-aware component presentation storage: it wraps the file
 * system DAO and gives the current preview session's content of a component presentation, the
 * file cp-&lt;publication&gt;-&lt;component&gt;-&lt;template&gt;.
 */
public class ComponentPresentationDAO {

    private final FSComponentPresentationDAO wrappedDAO;

    public ComponentPresentationDAO(FSComponentPresentationDAO wrappedDAO) {
        this.wrappedDAO = wrappedDAO;
    }

    public FSComponentPresentationDAO getWrappedDAO() {
        return wrappedDAO;
    }

    public String getStorageId() {
        return wrappedDAO.getStorageId();
    }

    public String getStorageType() {
        return "filesystem";
    }

    public StorageTypeMapping getTypeMapping() {
        return wrappedDAO.getTypeMapping();
    }

    public ComponentPresentation getComponentPresentation(int publicationId, int componentId, int templateId,
            ComponentPresentationTypeEnum type) throws StorageException {
        byte[] content = StorageManagerFactory.readSessionContent("cp-" + publicationId + "-" + componentId + "-" + templateId);
        return content == null ? null : new ComponentPresentation(publicationId, componentId, templateId, content);
    }
}
