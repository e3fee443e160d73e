package com.telmerex.storage.filesystem;

import com.telmerex.storage.ComponentPresentation;
import com.telmerex.storage.StorageTypeMapping;
import com.telmerex.storage.util.ComponentPresentationTypeEnum;

import java.io.File;

/**
 * Stand-in for the framework's file system storage of component presentations.
 */
public class FSComponentPresentationDAO extends FSBaseDAO {

    public FSComponentPresentationDAO(String storageId, StorageTypeMapping typeMapping, File root) {
        super(storageId, typeMapping, root);
    }

    /**
     * @return the presentation's file: &lt;root&gt;/&lt;publication&gt;/&lt;component&gt;-&lt;template&gt;.&lt;extension&gt;
     */
    public String getFileLocation(ComponentPresentation cp, ComponentPresentationTypeEnum type) {
        File folder = new File(root, String.valueOf(cp.getPublicationId()));
        return new File(folder, cp.getComponentId() + "-" + cp.getTemplateId() + "." + type.getExtension()).getPath();
    }
}
