package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.ComponentPresentationMeta;
import com.telmerex.storage.StorageManagerFactory;

/**
 * Stand-in for the framework's component presentation metadata storage: the content type that
 * meta.properties holds as cp.&lt;publication&gt;-&lt;component&gt;-&lt;template&gt;.
 */
public class ComponentPresentationMetaDAO {

    public ComponentPresentationMeta findByPrimaryKey(int publicationId, int componentId, int templateId) throws StorageException {
        String contentType = StorageManagerFactory.readMeta().getProperty("cp." + publicationId + "-" + componentId + "-" + templateId);
        return contentType == null ? null : new ComponentPresentationMeta(publicationId, componentId, templateId, contentType.trim());
    }
}
