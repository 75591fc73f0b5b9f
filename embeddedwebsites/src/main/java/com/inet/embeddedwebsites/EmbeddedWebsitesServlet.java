package com.inet.embeddedwebsites;

import com.inet.remote.gui.AngularModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import java.io.IOException;
import java.util.HashMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Basic servlet for embedded websites remote apps.
 *
 */
public class EmbeddedWebsitesServlet extends AngularApplicationServlet {

    private AngularModule module;
    private String targetUrl;

    /**
     * Create new instance of applications embedded websites servlet.
     *
     * @param module    the module of this servlet
     * @param targetUrl the url used in the frame
     */
    public EmbeddedWebsitesServlet(AngularModule module, String targetUrl) {
        // The servlet is mounted at the module's path, so the path must already be fixed when the
        // servlet is created; the registry builds a new servlet for each config change.
        super(module.getPath());
        this.module = module;
        this.targetUrl = targetUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet(HttpServletRequest req, HttpServletResponse resp, String pathSuffix, HashMap<String, String> replacements) throws IOException {
        // load the app and forward
        ModuleMetaData moduleData = new ModuleMetaData(getPath(), getClass().getResource("/com/inet/embeddedwebsites/client/moduleembedder.html"));
        moduleData.setName(module.getName());
        // The caller may pass no map; a new one is created so the target URL can still be
        // inserted.
        if (replacements == null) {
            replacements = new HashMap<>();
        }
        // Fills the "embeddedwebsite.url" placeholder of moduleembedder.html with the configured
        // target so the page frames that URL.
        replacements.put("embeddedwebsite.url", targetUrl);
        AngularContentService.serveTemplate(req, resp, replacements, moduleData);
    }

}
