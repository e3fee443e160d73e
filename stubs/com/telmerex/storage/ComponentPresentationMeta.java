package com.telmerex.storage;

/**
 * Stand-in for the framework's stored metadata of a component presentation.
 */
public class ComponentPresentationMeta {

    private final int publicationId;
    private final int componentId;
    private final int templateId;
    private final String contentType;

    public ComponentPresentationMeta(int publicationId, int componentId, int templateId, String contentType) {
        this.publicationId = publicationId;
        this.componentId = componentId;
        this.templateId = templateId;
        this.contentType = contentType;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getContentType() {
        return contentType;
    }
}
