package com.telmerex.storage;

/**
 * Stand-in for the framework's kinds of stored content, by which a DAO is asked for.
 */
public enum StorageTypeMapping {
    PAGE,
    BINARY_CONTENT,
    COMPONENT_PRESENTATION,
    COMPONENT_PRESENTATION_META
}
