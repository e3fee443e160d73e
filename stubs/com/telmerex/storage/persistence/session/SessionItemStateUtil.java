package com.telmerex.storage.persistence.session;

import com.telmerex.data.CharacterData;
import com.telmerex.storage.BinaryContent;
import com.telmerex.storage.ComponentPresentation;
import com.telmerex.storage.PageContentReference;

/**
 * Stand-in for the framework's keys of preview session items: one a kind of content and its ids.
 */
public final class SessionItemStateUtil {

    private SessionItemStateUtil() {}

    public static String buildObjectKey(CharacterData page) {
        return "page-" + page.getPublicationId() + "-" + page.getId();
    }

    public static String buildObjectKey(PageContentReference pageContent) {
        return "pagecontent-" + pageContent.getPublicationId() + "-" + pageContent.getPageId();
    }

    public static String buildObjectKey(BinaryContent binary) {
        return "binary-" + binary.getPublicationId() + "-" + binary.getId() + "-" + binary.getVariantId();
    }

    public static String buildObjectKey(ComponentPresentation cp) {
        return "cp-" + cp.getPublicationId() + "-" + cp.getComponentId() + "-" + cp.getTemplateId();
    }
}
