package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.data.CharacterData;
import com.telmerex.storage.StorageManagerFactory;

/**
 * Stand-in for the framework's page storage: the current preview session's content of a page,
 * the file page-&lt;publication&gt;-&lt;page&gt;.
 */
public class PageDAO {

    public CharacterData findByPrimaryKey(int publicationId, int pageId) throws StorageException {
        byte[] content = StorageManagerFactory.readSessionContent("page-" + publicationId + "-" + pageId);
        return content == null ? null : new CharacterData(publicationId, pageId, content);
    }
}
