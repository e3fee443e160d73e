package com.telmerex.storage;

/**
 * Stand-in for the framework's stored content of a binary.
 */
public class BinaryContent {

    private final int publicationId;
    private final int id;
    private final String variantId;
    private final byte[] content;

    public BinaryContent(int publicationId, int id, String variantId, byte[] content) {
        this.publicationId = publicationId;
        this.id = id;
        this.variantId = variantId;
        this.content = content;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getId() {
        return id;
    }

    public String getVariantId() {
        return variantId;
    }

    public byte[] getContent() {
        return content;
    }
}
