// Stand-in for the host server's API: the servlet of an application at its own path.
package com.inet.remote.gui.angular;

import com.inet.http.PluginServlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

public abstract class AngularApplicationServlet implements PluginServlet {

    private final String path;

    public AngularApplicationServlet( String path ) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getPathSpec() {
        return path;
    }

    /**
     * @param pathSuffix the rest of the request path after this servlet's path
     * @param replacements values for the page template's placeholders, or null
     */
    public abstract void handleGet( HttpServletRequest request, HttpServletResponse response, String pathSuffix, HashMap<String, String> replacements ) throws IOException;
}
