package com.telmerex.storage.mapper;

import com.telmerex.meta.ComponentPresentationMeta;

/**
 * Stand-in for the framework's component presentation metadata. The priority and the template's
 * output format are taken and not kept: nothing here reads them.
 */
public class ComponentPresentationMetaImpl implements ComponentPresentationMeta {

    private final int publicationId;
    private final int componentId;
    private final int templateId;
    private final String contentType;

    public ComponentPresentationMetaImpl(int publicationId, int componentId, int templateId, int priority,
            String contentType, String outputFormat) {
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
