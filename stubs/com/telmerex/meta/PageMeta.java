package com.telmerex.meta;

import java.util.List;

/**
 * Stand-in for the framework's metadata of a published page.
 */
public class PageMeta {

    private final int publicationId;
    private final int id;
    private final List<ComponentPresentationMeta> componentPresentationMetas;

    public PageMeta(int publicationId, int id, List<ComponentPresentationMeta> componentPresentationMetas) {
        this.publicationId = publicationId;
        this.id = id;
        this.componentPresentationMetas = componentPresentationMetas;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getId() {
        return id;
    }

    public List<ComponentPresentationMeta> getComponentPresentationMetas() {
        return componentPresentationMetas;
    }
}
