package com.telmerex.storage.filesystem;

import com.telmerex.storage.StorageTypeMapping;

import java.io.File;

/**
 * Stand-in for the framework's file system DAO: a storage id, the kind of content and the root
 * folder of its files.
 */
public class FSBaseDAO {

    private final String storageId;
    private final StorageTypeMapping typeMapping;
    protected final File root;
    private boolean isDefault;

    public FSBaseDAO(String storageId, StorageTypeMapping typeMapping, File root) {
        this.storageId = storageId;
        this.typeMapping = typeMapping;
        this.root = root;
    }

    public String getStorageId() {
        return storageId;
    }

    public StorageTypeMapping getTypeMapping() {
        return typeMapping;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
