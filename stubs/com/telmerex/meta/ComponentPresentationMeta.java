package com.telmerex.meta;

/**
 * Stand-in for the framework's metadata of a component presentation on a page.
 */
public interface ComponentPresentationMeta {

    int getPublicationId();

    int getComponentId();

    int getTemplateId();

    /**
     * @return the content type, or null for the default kind
     */
    String getContentType();
}
