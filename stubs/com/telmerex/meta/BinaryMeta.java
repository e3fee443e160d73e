package com.telmerex.meta;

/**
 * Stand-in for the framework's metadata of a published binary.
 */
public class BinaryMeta {

    private final int publicationId;
    private final long id;
    private final String variantId;
    private final String type;

    public BinaryMeta(int publicationId, long id, String variantId, String type) {
        this.publicationId = publicationId;
        this.id = id;
        this.variantId = variantId;
        this.type = type;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public long getId() {
        return id;
    }

    public String getVariantId() {
        return variantId;
    }

    /**
     * @return the MIME type
     */
    public String getType() {
        return type;
    }
}
