package com.telmerex.preview.web;

import com.telmerex.ambientdata.AmbientDataContext;
import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.broker.StorageException;
import com.telmerex.data.CharacterData;
import com.telmerex.dynamiccontent.DynamicMetaRetriever;
import com.telmerex.meta.ComponentPresentationMeta;
import com.telmerex.meta.PageMeta;
import com.telmerex.preview.web.util.HandleSessionContentUtil;
import com.telmerex.preview.web.util.WebClaims;
import com.telmerex.storage.ComponentPresentation;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.storage.StorageTypeMapping;
import com.telmerex.storage.dao.ComponentPresentationDAO;
import com.telmerex.storage.dao.ComponentPresentationMetaDAO;
import com.telmerex.storage.dao.PageDAO;
import com.telmerex.storage.filesystem.FSBaseDAO;
import com.telmerex.storage.filesystem.FSComponentPresentationDAO;
import com.telmerex.storage.mapper.ComponentPresentationMetaImpl;
import com.telmerex.storage.mapper.MapperFactory;
import com.telmerex.storage.model.session.PreviewSession;
import com.telmerex.storage.model.session.PreviewSessionItem;
import com.telmerex.storage.persistence.session.SessionHandlingException;
import com.telmerex.storage.persistence.session.SessionItemState;
import com.telmerex.storage.persistence.session.SessionItemStateUtil;
import com.telmerex.storage.session.SessionManagerFactory;
import com.telmerex.storage.util.ComponentPresentationTypeEnum;
import com.telmerex.util.TCMURI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the class with the main logic for handling preview requests for pages from Content Manager Explorer.
 *
 * It is used by PageContentFilter.
 *
 *
 */
public class PageHandler {

    private static final Logger LOG = LoggerFactory.getLogger(PageHandler.class);

    /**
     * Joins session paths in the CP claim and splits the request-defined CP list; split needs it
     * escaped, since "|" is a regex operator.
     */
    private static final String SEPARATOR = "|";

    /**
     * Regex-escaped underscore that separates component and template in each request-defined CP
     * entry.
     */
    private static final String COMPONENT_TEMPLATE_SEPARATOR = "\\_";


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
        // A null virtual path means the returned file name gets no prefix.
        return handleRequest(fullURL, realPath, rootPath, null);
    }

    /**
     * Process a preview request, write the session content of the resource to the file system
     * and get back its file name relative to the root path.
     *
     * @param fullURL
     * @param realPath the real path on disk
     * @param rootPath
     * @param virtualRelativePath virtual relative path to prefix the file name with
     * @return the file name relative to the root path, or null if not handled
     */
    public static String handleRequest(final String fullURL, final String realPath, final String rootPath, final String virtualRelativePath) {

        // Stays null unless page content is found and written without error; a later failure
        // resets it to null.
        String realFileName = null;
        //realPath is the request resource full path on the file system (e.g. on your file system:
        //C:\apache-tomcat\webapps\webapp\templates\9f7dc731-6957-473b-8d1f-73e5a088fb81_4af9761b-150b-4f6e-bd0c-f088b32f8328.html

        LOG.debug("Full URL: '{}'", fullURL);
        LOG.debug("Real path: '{}'", realPath);
        LOG.debug("Root path: '{}'", rootPath);
        LOG.debug("Virtual Relative Path: '{}'", virtualRelativePath);

        //first verify if the SessionWrappers are correctly installed!
        if (HandleSessionContentUtil.checkIfSessionWrappersAreAvailable()) {
            LOG.debug("The session wrappers are correctly installed.");
            final PreviewSession session = SessionManagerFactory.getSessionManager().getCurrentSession();
            if (session != null) {
                LOG.debug("The session {} was found loaded!", session.getPreviewSessionId());
                String outputFilePath = null;
                //obtain the content for the URL using DMD
                final PageMeta pageMeta = new DynamicMetaRetriever().getPageMetaByURL(fullURL);
                //not all urls that are handled by the page handler correspond to a page (e.g. css files, javascript, images, etc. can be resolved here)
                if (pageMeta != null) {
                    try{
                        LOG.debug("Found page meta:{} for given url:{}.", pageMeta, fullURL);
                        final PageDAO pageDAO = (PageDAO)StorageManagerFactory.getDAO(pageMeta.getPublicationId(), StorageTypeMapping.PAGE);
                        // A null result is allowed: the component presentations are still
                        // processed below.
                        final CharacterData cdata = pageDAO.findByPrimaryKey(pageMeta.getPublicationId(), pageMeta.getId());
                        if (cdata != null) {
                            LOG.debug("Got page content for publicationId: {} and pageId: {}.", cdata.getPublicationId(), cdata.getId());
                            outputFilePath = HandleSessionContentUtil.setUpFilePath(realPath, session.getPreviewSessionId());
                            //this should be the part of the url from the pathBegin in the folder structure (from the file path on disk): <relative url> = <pathThatStartsFromTheContextRootName>
                            //e.g. file path on disk structure: webapp\templates\9f7dc731-6957-473b-8d1f-73e5a088fb81_4af9761b-150b-4f6e-bd0c-f088b32f8328.html
                            //e.g. url of the request (can be relative or full): //webapp//templates//9f7dc731-6957-473b-8d1f-73e5a088fb81_4af9761b-150b-4f6e-bd0c-f088b32f8328.html
                            //e.g. relative URI : /webapp/templates/9f7dc731-6957-473b-8d1f-73e5a088fb81_4af9761b-150b-4f6e-bd0c-f088b32f8328.html
                            if (rootPath.endsWith(File.separator)) {
                                // The slice keeps the separator so the result starts with one.
                                // With rootPath "/srv/app/" (9 chars) and output
                                // "/srv/app/p.html", substring(8) gives "/p.html"; without the
                                // trailing separator, "/srv/app" gives the same. Relies on
                                // outputFilePath beginning with rootPath.
                                realFileName = outputFilePath.substring(rootPath.length() - 1);
                            }
                            else {
                                realFileName = outputFilePath.substring(rootPath.length());
                            }
                            // Backslashes from Windows paths become forward slashes so the name
                            // can be used as a URI path.
                            realFileName = realFileName.replace('\\', '/');
                            final String objectKey = SessionItemStateUtil.buildObjectKey(cdata);
                            // The page is tracked under two keys, its character data and its
                            // mapped page content reference. Both items feed the update check and
                            // both are updated after the write, so neither keeps an old path.
                            final String mappedObjectKey = SessionItemStateUtil.buildObjectKey(MapperFactory.mapPageContentReference(cdata));
                            final PreviewSessionItem sisCD = SessionManagerFactory.getSessionManager().getSessionItem(session, objectKey);
                            final PreviewSessionItem sisPC = SessionManagerFactory.getSessionManager().getSessionItem(session, mappedObjectKey);
                            //we should ask first the session item state if the content has been changed
                            if (HandleSessionContentUtil.needToUpdateContent(outputFilePath, sisCD, sisPC)) {
                                // Only written when needed; otherwise the file already in the
                                // session folder is served as is.
                                HandleSessionContentUtil.writeContentOnFS(cdata.getInputStream(), outputFilePath);
                                LOG.debug("Updating the item state of the page with the file path.");
                                HandleSessionContentUtil.updateItemSessionState(sisCD, outputFilePath, session);
                                HandleSessionContentUtil.updateItemSessionState(sisPC, outputFilePath, session);
                            }
                            final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
                            if (claimStore != null) {
                                // The full disk path is published as a claim for later code in
                                // this request; skipped when no claim store is active.
                                claimStore.put(WebClaims.SESSION_PAGE_FULL_PATH, outputFilePath);
                            }
                        }
                        else {
                            LOG.debug("Did not found page content for url {}.", fullURL);
                        }

                        //now we the URI corresponds to a page then we might have to
                        //process the component's used on that page
                        if (hasRequestDefinedComponentPresentations()) {
                            LOG.debug("Handling component presentations defined in this request");
                            //we need to handle the CP defined in this request
                            handleRequestDefinedComponentPresentations(session);
                        } else {
                            LOG.debug("Handling page related component presentations");
                            //no CP defined in the request so let's do as we used to do for
                            //CP defined in the page metadata
                            handleComponentPresentations(session, pageMeta);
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
                    LOG.debug("Did not found page meta for url {}.", fullURL);
                    //well we should store the current content to be used by content sources (e.g. HTML Design LiveOpen)
                    //however we don't know this file path so I guess we cannot set it here
                    final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
                    if (claimStore != null) {
                        claimStore.put(WebClaims.SESSION_PAGE_FULL_PATH, outputFilePath);
                    }

                    // Here storage errors are only logged; realFileName is already null on this
                    // branch.
                    if (hasRequestDefinedComponentPresentations()) {
                        try {
                            LOG.debug("Handling component presentations defined in this request");
                            //no associated page (e.g. resources like .css, .js, images, etc.) but however there are some CP's defined in this request
                            //so we should handle them as well
                            handleRequestDefinedComponentPresentations(session);
                        }
                        catch (StorageException se) {
                            LOG.error("StorageException while processing request", se);
                        }
                    }
                }
                LOG.debug("Real file name (before processing virtual path): '{}'", realFileName);

                LOG.debug("Virtual relative path: '{}'", virtualRelativePath);

                // The prefix is applied only when both values are non-null. For example,
                // "/preview" and "/p.html" give "/preview/p.html".
                realFileName = realFileName != null && virtualRelativePath != null ? virtualRelativePath + realFileName : realFileName;
            }
            else {
                LOG.debug("No session has been started!");
            }
        }
        LOG.debug("Real file name: '{}'", realFileName);
        return realFileName;
    }

    /**
     * Handle component presentations that are part of the provided page.
     *
     * @param session the session to attach the items to
     * @param pageMeta the page to be searched for associated CP's
     * @throws StorageException
     */
    private static void handleComponentPresentations(final PreviewSession session, final PageMeta pageMeta)
        throws StorageException {
        // These are the CPs listed in the page metadata; the request did not name any of its own.
        final List<ComponentPresentationMeta> cpMetas = pageMeta.getComponentPresentationMetas();
        LOG.debug("Found {} potential session cp's", cpMetas.size());
        handleComponentPresentations(session, cpMetas);
    }

    /**
     * Handle specific component presentations.
     *
     * @param session the session to attach the items to
     * @param cpMetas list of cp meta that should be handled and attached to the session
     * @throws StorageException
     */
    private static void handleComponentPresentations(final PreviewSession session, final List<ComponentPresentationMeta> cpMetas)
        throws StorageException {
        // Holds the session paths of handled CPs joined by SEPARATOR, for example "a.html|b.html".
        final StringBuilder cps = new StringBuilder();
        for (final ComponentPresentationMeta cpMeta : cpMetas) {
            LOG.debug("Found CPMeta: pubId: {} compId: {} cpType: {}", cpMeta.getPublicationId(), cpMeta.getComponentId(), cpMeta.getContentType());
            final ComponentPresentationTypeEnum cpType = MapperFactory.getComponentPresentationType(cpMeta.getContentType());
            final ComponentPresentationDAO cpDAO =
                    (ComponentPresentationDAO)StorageManagerFactory.getDAO(cpMeta.getPublicationId(), StorageTypeMapping.COMPONENT_PRESENTATION,
                            cpType.getExtension());
            LOG.debug("Storage DAO: {} and type: {}", cpDAO.getStorageId(), cpDAO.getStorageType());
            // Only filesystem-stored CPs are copied into session files; CPs in other storage are
            // skipped silently.
            if (cpDAO.getStorageType().equals("filesystem")) {
                final ComponentPresentation cp = cpDAO.getComponentPresentation(cpMeta.getPublicationId(), cpMeta.getComponentId(),
                        cpMeta.getTemplateId(), cpType);
                if (cp != null) {
                    final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
                    final FSComponentPresentationDAO fsCPDAO;
                    // A root path supplied with the request replaces the DAO's own root. The new
                    // DAO copies the default flag from the wrapped DAO, so the file location is
                    // resolved the same way under the other root.
                    if (claimStore != null && claimStore.contains(WebClaims.REQUEST_COMPONENT_PRESENTATION_ROOT_PATH)) {
                        final String cpRoot = (String) claimStore.get(WebClaims.REQUEST_COMPONENT_PRESENTATION_ROOT_PATH);
                        fsCPDAO = new FSComponentPresentationDAO(cpDAO.getStorageId(), cpDAO.getTypeMapping(), new File(cpRoot));
                        fsCPDAO.setDefault(((FSBaseDAO)MapperFactory.getWrappedDAO(cpDAO)).isDefault());
                    } else {
                        fsCPDAO = (FSComponentPresentationDAO) MapperFactory.getWrappedDAO(cpDAO);
                    }
                    final String fileLocation = fsCPDAO.getFileLocation(cp, cpType);
                    final String sessionLocation = HandleSessionContentUtil.setUpFilePath(fileLocation, session.getPreviewSessionId());
                    LOG.debug("Storing CP on session location: {}", sessionLocation);
                    try {
                        final String itemKey = SessionItemStateUtil.buildObjectKey(cp);
                        final PreviewSessionItem sisCP = SessionManagerFactory.getSessionManager().getSessionItem(session, itemKey);
                        if (HandleSessionContentUtil.needToUpdateContent(sessionLocation, sisCP)) {
                            HandleSessionContentUtil.writeContentOnFS(new ByteArrayInputStream(cp.getContent()), sessionLocation);
                            // After a successful write the item is marked loaded and not changed
                            // on disk, with its new path, and then persisted.
                            sisCP.setChangedOnDisk(false);
                            sisCP.setFilePath(sessionLocation);
                            sisCP.setPreviewSessionState(SessionItemState.LOADED.getIntValue());
                            SessionManagerFactory.getSessionManager().updateItemForPath(sisCP, session);
                        }
                        // A separator goes only between entries, never before the first.
                        if (cps.length() > 0) {
                            cps.append(SEPARATOR);
                        }
                        cps.append(sessionLocation);
                    }
                    catch (SessionHandlingException she) {
                        // Errors are per CP: the loop goes on, and this CP's path is never
                        // appended, so it is left out of the claim.
                        LOG.error("Unable to store item state", she);
                    }
                    catch (IOException ioe) {
                        LOG.error("Unable to store content", ioe);
                    }
                }
            }
        }
        // The claim is set only when at least one CP succeeded; otherwise any existing claim value
        // is left untouched.
        if (cps.length() > 0) {
            final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
            if (claimStore != null) {
                claimStore.put(WebClaims.SESSION_COMPONENT_PRESENTATION_FULL_PATHS, cps.toString());
            }
        }
    }

    /**
     * Checks only for presence; the value's type is checked when it is used.
     */
    private static boolean hasRequestDefinedComponentPresentations() {
        final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
        if (claimStore != null) {
            return claimStore.get(WebClaims.REQUEST_COMPONENT_PRESENTATIONS) != null;
        }
        return false;
    }

    private static void handleRequestDefinedComponentPresentations(final PreviewSession session)
        throws StorageException {
        final ClaimStore claimStore = AmbientDataContext.getCurrentClaimStore();
        if (claimStore != null) {
            final Object definedCPs = claimStore.get(WebClaims.REQUEST_COMPONENT_PRESENTATIONS);
            LOG.debug("Found CP's specifically defined in this request: {}.", definedCPs);
            if (definedCPs instanceof String) {
                final String stringCPs = (String)definedCPs;
                // An empty claim string yields one empty entry, which then fails the two-part
                // check and is ignored.
                final String[] cps = stringCPs.split("\\" + SEPARATOR);
                final List<ComponentPresentationMeta> cpmList = new ArrayList<ComponentPresentationMeta>();
                for (final String definedCP : cps) {
                    LOG.debug("Analyzing request specifically defined CP: {}.", definedCP);
                    // Exactly two parts are required. More than one underscore gives extra parts,
                    // and a trailing underscore gives one part because split drops trailing empty
                    // strings; both cases are ignored.
                    final String[] parts = definedCP.split(COMPONENT_TEMPLATE_SEPARATOR);
                    if (parts != null && parts.length == 2) {
                        final String componentTCM = parts[0];
                        final String templateTCM = parts[1];
                        // Each half is parsed separately so each failure is logged; the entry is
                        // used only when both parse.
                        TCMURI componentURI = null;
                        try {
                            componentURI = new TCMURI(componentTCM);
                        }
                        catch (ParseException pe) {
                            LOG.debug("Ignoring specifically defined CP because component TCMURI cannot be parsed: {}.", pe.getMessage());
                        }
                        TCMURI templateURI = null;
                        try {
                            templateURI = new TCMURI(templateTCM);
                        }
                        catch (ParseException pe) {
                            LOG.debug("Ignoring specifically defined CP because template TCMURI cannot be parsed: {}.", pe.getMessage());
                        }
                        if (componentURI != null && templateURI != null) {
                            // The publication comes from the component URI only; the template URI
                            // contributes just its item id.
                            final int publicationId = componentURI.getPublicationId();
                            final int componentId = componentURI.getItemId();
                            final int templateId = templateURI.getItemId();
                            final ComponentPresentationMetaDAO cpMetaDAO =
                                    (ComponentPresentationMetaDAO)StorageManagerFactory.getDAO(publicationId, StorageTypeMapping.COMPONENT_PRESENTATION_META);
                            final com.telmerex.storage.ComponentPresentationMeta cpMeta =
                                    cpMetaDAO.findByPrimaryKey(publicationId, componentId, templateId);
                            if (cpMeta == null) {
                                // With no stored meta, a meta is built from the ids and the fixed
                                // values shown, so the CP is still looked up.
                                cpmList.add(new ComponentPresentationMetaImpl(publicationId, componentId, templateId, 100, null, null));
                            } else {
                                final ComponentPresentationMeta mappedCPMeta = MapperFactory.mapComponentPresentationMeta(cpMeta);
                                // A meta that maps to null is dropped.
                                if (mappedCPMeta != null) {
                                    cpmList.add(mappedCPMeta);
                                }
                            }
                        }
                    }
                    else {
                        LOG.debug("Ignoring specifically defined CP because it's format is not like componentTCMURI_templateTCMURI: {}.", definedCP);
                    }
                }
                // Called even with an empty list; nothing is written then and no claim is set.
                handleComponentPresentations(session, cpmList);
            }
            else {
                LOG.debug("Ignoring CP's specifically defined in this request because the needed claim is not a string.");
            }
        }
    }
}
