package com.telmerex.storage.util;

/**
 * Stand-in for the framework's kinds of component presentation, by the file extension they are
 * stored with.
 */
public enum ComponentPresentationTypeEnum {
    HTML("html"),
    XML("xml");

    private final String extension;

    ComponentPresentationTypeEnum(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
