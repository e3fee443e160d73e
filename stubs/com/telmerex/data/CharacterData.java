package com.telmerex.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the framework's character content of a page.
 */
public class CharacterData {

    private final int publicationId;
    private final int id;
    private final byte[] content;

    public CharacterData(int publicationId, int id, byte[] content) {
        this.publicationId = publicationId;
        this.id = id;
        this.content = content;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getId() {
        return id;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }
}
