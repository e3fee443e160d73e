package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.BinaryContent;
import com.telmerex.storage.StorageManagerFactory;

/**
 * Stand-in for the framework's binary storage: the current preview session's content of a
 * binary, the file binary-&lt;publication&gt;-&lt;binary&gt;.
 */
public class BinaryContentDAO {

    public BinaryContent findByPrimaryKey(int publicationId, int binaryId, String variantId) throws StorageException {
        byte[] content = StorageManagerFactory.readSessionContent("binary-" + publicationId + "-" + binaryId);
        return content == null ? null : new BinaryContent(publicationId, binaryId, variantId, content);
    }
}
