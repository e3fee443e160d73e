package com.telmerex.storage;

/**
 * Stand-in for the framework's stored component presentation: a component rendered with a template.
 */
public class ComponentPresentation {

    private final int publicationId;
    private final int componentId;
    private final int templateId;
    private final byte[] content;

    public ComponentPresentation(int publicationId, int componentId, int templateId, byte[] content) {
        this.publicationId = publicationId;
        this.componentId = componentId;
        this.templateId = templateId;
        this.content = content;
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

    public byte[] getContent() {
        return content;
    }
}
