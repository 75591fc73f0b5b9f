/*
 * Serves one embedded-website module at the module's path, either redirecting the browser to the
 * target URL or rendering the module embedder page with the target URL filled into it.
 */
package com.inet.embeddedwebsites;

import com.inet.remote.gui.AngularModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

import javax.annotation.SuppressFBWarnings;

public class ModuleServlet extends AngularApplicationServlet
{
    private AngularModule module;

    private String targetUrl;

    /**
     * False, which ModuleManager passes when openTargetUrl is true, means redirect instead of
     * embedding.
     */
    private boolean embedded;

    public ModuleServlet( AngularModule module, String targetUrl, boolean embedded )
    {
        super( module.getPath() );
        this.module = module;
        this.targetUrl = targetUrl;
        this.embedded = embedded;
    }

    @Override
    @SuppressFBWarnings(value="UNVALIDATED_REDIRECT", justification="The target url is specified by the user, not from the outside world. It is stored in the configuration - and will be registered to the server context from there.")
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String pathInfo,
                           HashMap<String, String> substitutes )
        throws IOException
    {
        // In redirect mode the response ends here and no template is served.
        if( !embedded )
        {
            response.sendRedirect( targetUrl );
            return;
        }
        ModuleMetaData data =
                            new ModuleMetaData( getPath(),
                                                this.getClass().getResource( "/com/inet/embeddedwebsites/client/moduleembedder.html" ) );
        data.setName( module.getName() );
        data.setPWAEnabled( true );
        // The caller may pass no substitutes map, so one is created before the target URL is
        // added.
        if( substitutes == null )
        {
            substitutes = new HashMap<>();
        }
        // The embedder template receives the target URL under the embeddedwebsite.url placeholder;
        // PWA support is enabled above.
        substitutes.put( "embeddedwebsite.url", targetUrl );
        AngularContentService.serveTemplate( request, response, substitutes, data );
    }

}
