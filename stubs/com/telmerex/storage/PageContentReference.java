package com.telmerex.storage;

/**
 * Stand-in for the framework's reference to the stored content of a page.
 */
public class PageContentReference {

    private final int publicationId;
    private final int pageId;

    public PageContentReference(int publicationId, int pageId) {
        this.publicationId = publicationId;
        this.pageId = pageId;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getPageId() {
        return pageId;
    }
}
