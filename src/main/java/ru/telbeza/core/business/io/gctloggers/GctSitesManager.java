/*
 * Keeps the GCT sites, each a site name paired with a logger filename, in a map keyed by site
 * name, and loads and saves them in two layers. load reads the system file under the APPLISITE
 * directory and marks each of those sites shared; in user mode it then adds the user configuration
 * on top, so a user site replaces a shared one with the same name. If neither layer gives a site,
 * the LOGGER environment variable supplies one. dump writes the whole list to the system file in
 * shared mode, or only the non-shared sites to the user configuration otherwise. addSite,
 * removeSite and updateSite change the map and notify listeners with the matching signal.
 */
package ru.telbeza.core.business.io.gctloggers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;

public class GctSitesManager extends ConfigModel {
    /**
     * Key under which the site list is stored, both in the system GBean and in the user
     * configuration property.
     */
    public static final String GCT_SITE_LIST_KEY = "Gct Sites";
    public static final String ADD_SITE_SIGNAL = "ADD_SITE_SIGNAL";
    public static final String DELETE_SITE_SIGNAL = "DELETE_SITE_SIGNAL";
    public static final String EDIT_SITE_SIGNAL = "EDIT_SITE_SIGNAL";
    private final static Logger LOGGER = Logger.getLogger(GctSitesManager.class);
    
    static {
        // Runs once when the class is initialised, so the GctSite factory is registered before any
        // load or dump of the site list made through this class.
        GctSiteGBeanFactory.register();
    }
    
    private boolean sharedMode_; // if true then the system version
                                 // of the config file is written, otherwise
                                 // the user version.
    private boolean writeEnabled_ = true; // Set to false whenever
                                          // the user/system version of the
                                          // config cannot be loaded.
                                          // Prevent the default
                                          // params to be erased.

    private Map<String, GctSite> gctSiteMap_ = new HashMap<String, GctSite>();

    /**
     * Lazily created, one per mode; each keeps its own map, so a change made through one instance
     * is not seen by the other.
     */
    private static GctSitesManager userInstance_;
    private static GctSitesManager sharedInstance_;

    /* User instance */
    synchronized static public GctSitesManager getUserInstance() {
        if(userInstance_ == null) {
            userInstance_ = new GctSitesManager(false);
        }

        return userInstance_;
    }

    /* Share Instance */
    synchronized static public GctSitesManager getSharedInstance() {
        if(sharedInstance_ == null) {
            sharedInstance_ = new GctSitesManager(true);
        }

        return sharedInstance_;
    }

    private GctSitesManager(boolean sharedMode) {
        sharedMode_ = sharedMode;
    }

    public Status dump() {
        // While a load failure has cleared writeEnabled_, nothing is written, so a partly loaded
        // map cannot overwrite a configuration that could not be read.
        if(!writeEnabled_) {
            return Status.fromError("Dump is currently disabled on purpose because of a previous load error");
        }

        // getGctSiteList returns a fresh copy, so removing shared sites from it in the user branch
        // leaves the map itself untouched.
        List<GctSite> siteList = getGctSiteList();
        if (sharedMode_) { // System version
            VersionedGBeanWriter writer = new VersionedGBeanWriter();
            // Same path that loadGctSites reads; this branch returns its own status and never
            // reaches super.dump.
            Status st = writer.init(System.getProperty("APPLISITE") + File.separatorChar + "GctSiteList.xml");
            if (st.hasFailed()) {
                LOGGER.error("Cannot dump GctSiteList.xml : " + st.getShortMsg());
                return st;
            }

            GBeanI gbean = new GBean();
            gbean.setList(GCT_SITE_LIST_KEY, siteList);
            try {
                writer.dumpGBean(gbean);
            } catch (IOException e) {
                return Status.fromException(e);
            }

            return Status.fromSuccess();
        } else {
            // User version
            // => Only the site of the list that are not loaded from
            // the system version are saved as user paramaters.
            for (GctSite site : new ArrayList<GctSite>(siteList)) {
                if(site.isShared()) {
                    siteList.remove(site);
                }
            }
            setProperty(GCT_SITE_LIST_KEY, siteList);
        }
        
        return super.dump();
    }

    public Status load() {
        return loadGctSites();
    }

    private Status loadGctSites() {
        // A reload starts from an empty map so sites removed from the files do not linger, and
        // with writing enabled until a file below fails to load.
        gctSiteMap_.clear();
        writeEnabled_ = true;

        // System version
        VersionedGBeanReader reader = new VersionedGBeanReader();
        Status st = reader.init(System.getProperty("APPLISITE") + File.separatorChar + "GctSiteList.xml");
        if (st.hasFailed()) {
            // A missing system file leaves writing enabled, so a later shared dump may create it;
            // any other error clears writeEnabled_.
            if (st.getErrorType().equals(Status.RESOURCE_NOT_FOUND)) { // It is
                                                                       // allowed
                                                                       // for
                                                                       // the
                                                                       // system
                                                                       // file
                                                                       // not to
                                                                       // exist
            } else {
                writeEnabled_ = false;
                String message = "Cannot load shared SiteProjectList.xml file : " + st.getShortMsg();
                LOGGER.error(message);
            }
        }

        // Each site from the system file is marked shared before it enters the map, which is what
        // lets dump keep it out of the user file.
        if (st.isOK()) {
            GBeanI gbean;
            try {
                gbean = reader.loadGBean();
            } catch (IOException e) {
                writeEnabled_ = false;
                // A read error after a successful init disables dump and ends the load at once,
                // leaving the map empty and skipping the LOGGER fallback.
                return Status.fromException(e);
            }
            for (GctSite gb : (List<GctSite>) gbean.getList(GCT_SITE_LIST_KEY)) {
                gb.setShared(true);
                gctSiteMap_.put(gb.getSite(), gb);
            }
        } else {
            // A missing or unreadable system file becomes success here so the user layer still
            // loads; the failure survives only in writeEnabled_ and the log.
            st = Status.fromSuccess();
        }

        // User version
        if (!sharedMode_) {
            st = super.load();
            if (st.hasFailed()) {
                if (st.getErrorType().equals(Status.RESOURCE_NOT_FOUND)) { // It
                                                                           // is
                                                                           // allowed
                                                                           // for
                                                                           // the
                                                                           // user
                                                                           // file
                                                                           // not
                                                                           // to
                                                                           // exist
                } else {
                    writeEnabled_ = false;
                    String message = "Cannot load user parameters. " + st.getShortMsg();
                    LOGGER.error(message);
                }
            }

            if (st.isOK()) {
                List<GctSite> userSiteList = (List<GctSite>) getProperty(GCT_SITE_LIST_KEY);
                // User sites go in after shared ones, so a user site with the same name replaces
                // the shared entry, and since it is not marked shared, dump saves it as a user
                // site.
                for (GctSite site : userSiteList) {
                    gctSiteMap_.put(site.getSite(), site);
                }
            } else
                st = Status.fromSuccess();
        }

        // No site configured: fall back on the LOGGER environment variable
        if (gctSiteMap_.isEmpty()) {
            // Reached only when no file gave a site. With LOGGER set to gct.log the map gets one
            // site "default" for that logger; without it the earlier status is returned, so the
            // problem is only logged.
            String logger = System.getenv("LOGGER");
            if (logger == null) {
                String message = "No LOGGER found. please set LOGGER variable";
                LOGGER.error(message);
                return st;
            }
            GctSite s = new GctSite();
            s.setLogger(logger);
            s.setSite("default");
            gctSiteMap_.put(s.getSite(), s);
            st = Status.fromSuccess();
        }

        return st;
    }

    /**
     * Exact lookup by site name; an unknown name is logged and gives "", never null.
     */
    public String getLogger(String site) {
        if (gctSiteMap_.containsKey(site) == false) {
            LOGGER.error("No logger found corresponding to the given site " + site);
            return "";
        }
        return gctSiteMap_.get(site).getLogger();
    }

    /**
     * Linear scan; if several sites share a logger filename, which one is returned depends on
     * HashMap iteration order. No match gives "".
     */
    public String getSite(String logger) {
        Iterator<String> it = gctSiteMap_.keySet().iterator();
        while (it.hasNext()) {
            String site = it.next();
            String log = gctSiteMap_.get(site).getLogger();
            if (log.equals(logger))
                return site;
        }
        return "";
    }

    public List<GctSite> getGctSiteList() {
        return new ArrayList<GctSite>(gctSiteMap_.values());
    }

    public List<String> getGctSiteNameList() {
        return new ArrayList<String>(gctSiteMap_.keySet());
    }

    public String getModelID() {
        return "default";
    }

    protected void setEmptyProperties() {}

    public boolean isSharedMode() {
        return sharedMode_;
    }

    public boolean isWriteEnabled() {
        return writeEnabled_;
    }
    
    /**
     * A site with the same name is replaced, then listeners are notified.
     */
    public void addSite(GctSite site) {
        gctSiteMap_.put(site.getSite(),site);
        notify(ADD_SITE_SIGNAL, site);
    }
    
    public void removeSite(GctSite site) {
        gctSiteMap_.remove(site.getSite());
        notify(DELETE_SITE_SIGNAL, site);
    }
    
    /**
     * The old entry is removed under its old name first, because the map is keyed by name and the
     * name may change. The original object stays the stored instance, re-keyed under the name it
     * has after Config.TransferProperties.
     */
    public void updateSite(GctSite originSite, GctSite newSite) {
        gctSiteMap_.remove(originSite.getSite());
        Config.TransferProperties(newSite, originSite);
        gctSiteMap_.put(originSite.getSite(), originSite);
        notify(EDIT_SITE_SIGNAL, originSite);
    }
}
