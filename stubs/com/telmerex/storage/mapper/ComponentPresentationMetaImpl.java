package com.telmerex.storage.mapper;

import com.telmerex.meta.ComponentPresentationMeta;

/**
 * Stand-in for the framework's component presentation metadata on a page: the stored metadata's
 * ids and content type. The priority and the template's output format are taken and not kept:
 * nothing here reads them.
 */
public class ComponentPresentationMetaImpl extends com.telmerex.storage.ComponentPresentationMeta implements ComponentPresentationMeta {

    public ComponentPresentationMetaImpl(int publicationId, int componentId, int templateId, int priority,
            String contentType, String outputFormat) {
        super(publicationId, componentId, templateId, contentType);
    }
}
