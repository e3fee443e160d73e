package com.telmerex.storage.mapper;

import com.telmerex.data.CharacterData;
import com.telmerex.meta.ComponentPresentationMeta;
import com.telmerex.storage.PageContentReference;
import com.telmerex.storage.dao.ComponentPresentationDAO;
import com.telmerex.storage.filesystem.FSBaseDAO;
import com.telmerex.storage.util.ComponentPresentationTypeEnum;

/**
 * Stand-in for the framework's mapping between its storage and metadata types.
 */
public final class MapperFactory {

    private MapperFactory() {}

    /**
     * @return XML for an XML content type, else HTML, the default kind
     */
    public static ComponentPresentationTypeEnum getComponentPresentationType(String contentType) {
        return contentType != null && contentType.toLowerCase().contains("xml")
                ? ComponentPresentationTypeEnum.XML : ComponentPresentationTypeEnum.HTML;
    }

    public static PageContentReference mapPageContentReference(CharacterData page) {
        return new PageContentReference(page.getPublicationId(), page.getId());
    }

    public static ComponentPresentationMeta mapComponentPresentationMeta(com.telmerex.storage.ComponentPresentationMeta meta) {
        return meta == null ? null : new ComponentPresentationMetaImpl(meta.getPublicationId(), meta.getComponentId(),
                meta.getTemplateId(), 0, meta.getContentType(), null);
    }

    public static FSBaseDAO getWrappedDAO(ComponentPresentationDAO dao) {
        return dao.getWrappedDAO();
    }
}
