package com.telmerex.dynamiccontent;

import com.telmerex.broker.StorageException;
import com.telmerex.meta.BinaryMeta;
import com.telmerex.meta.ComponentPresentationMeta;
import com.telmerex.meta.PageMeta;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.storage.mapper.ComponentPresentationMetaImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the framework's metadata retrieval: the published metadata that the storage's
 * meta.properties holds for a URL's path, as
 * page.&lt;path&gt;=&lt;publication&gt; &lt;page id&gt; [&lt;component&gt;-&lt;template&gt; ...] and
 * binary.&lt;path&gt;=&lt;publication&gt; &lt;binary id&gt; &lt;MIME type&gt; [&lt;variant&gt;].
 */
public class DynamicMetaRetriever {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicMetaRetriever.class);

    /**
     * @return the page's metadata, with its component presentations, or null
     */
    public PageMeta getPageMetaByURL(String url) {
        String[] meta = find("page.", url);
        if (meta == null) {
            return null;
        }
        int publicationId = Integer.parseInt(meta[0]);
        List<ComponentPresentationMeta> cpMetas = new ArrayList<ComponentPresentationMeta>();
        for (int i = 2; i < meta.length; i++) {
            String[] ids = meta[i].split("-");
            cpMetas.add(new ComponentPresentationMetaImpl(publicationId, Integer.parseInt(ids[0]), Integer.parseInt(ids[1]), 0, null, null));
        }
        return new PageMeta(publicationId, Integer.parseInt(meta[1]), cpMetas);
    }

    /**
     * @return the binary's metadata, or null
     */
    public BinaryMeta getBinaryMetaByURL(String url) {
        String[] meta = find("binary.", url);
        if (meta == null) {
            return null;
        }
        return new BinaryMeta(Integer.parseInt(meta[0]), Long.parseLong(meta[1]), meta.length > 3 ? meta[3] : null, meta[2]);
    }

    private static String[] find(String kind, String url) {
        try {
            String meta = StorageManagerFactory.readMeta().getProperty(kind + URI.create(url).getPath());
            return meta == null ? null : meta.trim().split("\\s+");
        } catch (StorageException e) {
            LOG.error("Could not read the published metadata", e);
            return null;
        }
    }
}
