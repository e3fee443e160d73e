package com.telmerex.preview.web;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.broker.StorageException;
import com.telmerex.dynamiccontent.DynamicMetaRetriever;
import com.telmerex.meta.BinaryMeta;
import com.telmerex.preview.web.util.HandleSessionContentUtil;
import com.telmerex.preview.web.util.WebClaims;
import com.telmerex.storage.BinaryContent;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.storage.StorageTypeMapping;
import com.telmerex.storage.dao.BinaryContentDAO;
import com.telmerex.storage.model.session.PreviewSession;
import com.telmerex.storage.model.session.PreviewSessionItem;
import com.telmerex.storage.persistence.session.SessionHandlingException;
import com.telmerex.storage.persistence.session.SessionItemStateUtil;
import com.telmerex.storage.session.SessionManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the class with the main logic for handling preview requests for binary assets from Content Manager Explorer.
 *
 * It is used by BinaryContentFilter.
 *
 *
 */
public class BinaryContentHandler {

    private static final Logger LOG = LoggerFactory.getLogger(BinaryContentHandler.class);

    /**
     * Process a preview request, write the session content of the resource to the file system
     * and get back its file name relative to the root path.
     *
     * @param fullURL
     * @param realPath the real path on disk
     * @param rootPath
     * @return the file name relative to the root path, or null if not handled
     */
    public static String handleRequest(final String fullURL, final String realPath, final String rootPath) {

        //real path is the request resource full path on the file system (e.g. on your file system:
        //C:\apache-tomcat\webapps\webapp\visualeditor.js
        String realFileName = null;
        // Returns null unless the session wrappers are installed, a preview session is active and
        // binary metadata exists for the URL.
        LOG.trace("handleRequest, fullURL={}, realPath={}, rootPath={}", fullURL, realPath, rootPath);
        //first verify if the SessionWrappers are correctly installed!
        if (HandleSessionContentUtil.checkIfSessionWrappersAreAvailable()) {
            LOG.debug("The session wrappers are correctly installed.");
            final PreviewSession session = SessionManagerFactory.getSessionManager().getCurrentSession();
            if (session != null) {
                LOG.debug("The session {} was found loaded!", session.getPreviewSessionId());
                String outputFilePath = null;
                //obtain the content for the URL using DMD
                final BinaryMeta binaryMeta = new DynamicMetaRetriever().getBinaryMetaByURL(fullURL);
                if (binaryMeta != null) {
                    LOG.debug("Found binary meta:{} for given url:{}.", binaryMeta, fullURL);
                    try {
                        final BinaryContentDAO bcDAO = (BinaryContentDAO)StorageManagerFactory.getDAO(binaryMeta.getPublicationId(), StorageTypeMapping.BINARY_CONTENT);
                        // Binary content is keyed by publication, item id and variant id; the item
                        // id is narrowed to int for this lookup.
                        final BinaryContent binaryContent = bcDAO.findByPrimaryKey(binaryMeta.getPublicationId(), (int)binaryMeta.getId(), binaryMeta.getVariantId());
                        // A missing or zero-length body counts as not found: no file is written
                        // and null is returned.
                        if (binaryContent != null && binaryContent.getContent() != null && binaryContent.getContent().length > 0) {
                            LOG.debug("Found binary content with type {} that has {} bytes length!", binaryMeta.getType(), binaryContent.getContent().length);
                            outputFilePath = HandleSessionContentUtil.setUpFilePath(realPath, session.getPreviewSessionId());
                            //this should be the part of the url from the pathBegin in the folder structure (from the file path on disk): <relative url> = <pathThatStartsFromTheContextRootName>
                            //e.g. file path on disk/tomcat directory structure: webapp\disk_tri_sites\2012\09\111.jpg
                            //e.g. url of the request (can be relative or full): //webapp//2012//09//111.jpg
                            //e.g. relative URI : /webapp/2012/09/111.jpg
                            if (rootPath.endsWith(File.separator)) {
                                // The slice keeps the separator so the result starts with one.
                                // With rootPath "/srv/app/" (9 chars) and output
                                // "/srv/app/img/a.jpg", substring(8) gives "/img/a.jpg"; without
                                // the trailing separator, "/srv/app" gives the same. Relies on
                                // outputFilePath beginning with rootPath.
                                realFileName = outputFilePath.substring(rootPath.length() - 1);
                            }
                            else {
                                realFileName = outputFilePath.substring(rootPath.length());
                            }
                            // Backslashes from Windows paths become forward slashes so the name
                            // can be used as a URI path.
                            realFileName = realFileName.replace('\\', '/');
                            final String objectKey = SessionItemStateUtil.buildObjectKey(binaryContent);
                            // The session item for this binary; its state decides whether the file
                            // on disk must be rewritten.
                            final PreviewSessionItem sisBC = SessionManagerFactory.getSessionManager().getSessionItem(session, objectKey);
                            //we should ask first the session item state if the content has been changed
                            if (HandleSessionContentUtil.needToUpdateContent(outputFilePath, sisBC)) {
                                // Only written when needed; otherwise the file already in the
                                // session folder is served as is.
                                HandleSessionContentUtil.writeContentOnFS(new ByteArrayInputStream(binaryContent.getContent()), outputFilePath);
                                LOG.debug("Updating the item state of the page with the file path.");
                                HandleSessionContentUtil.updateItemSessionState(sisBC, outputFilePath, session);
                            }
                            // The full disk path is published as a claim for later code in this
                            // request; skipped when no claim store is active.
                            final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
                            if (claimStore != null) {
                                claimStore.put(WebClaims.SESSION_BINARY_FULL_PATH, outputFilePath);
                            }
                        }
                        else {
                            LOG.debug("Did not found binary content for url {}.", fullURL);
                        }
                    }
                    catch (StorageException se) {
                    	// No file is removed on this path; returning null leaves the request
                    	// unhandled.
                    	LOG.error("StorageException while processing request", se);
                        realFileName = null;
                    }
                    catch (IOException ioe) {
                        // The output may be partly written, so it is deleted before returning
                        // null. outputFilePath is still null if the failure came before it was
                        // set.
                        LOG.error("IOException while processing request", ioe);
                        if (outputFilePath != null) {
                            new File(outputFilePath).delete();
                        }
                        realFileName = null;
                    }
                    catch (SessionHandlingException she) {
                        LOG.error("SessionHandlingException while processing request", she);
                        if (outputFilePath != null) {
                            new File(outputFilePath).delete();
                        }
                        realFileName = null;
                    }
                }
                else {
                    LOG.debug("Did not found binary meta for url {}.", fullURL);
                }
            }
        }
        return realFileName;
    }
}
