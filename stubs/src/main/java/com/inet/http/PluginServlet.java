// Stand-in for the host server's API: a servlet that a plug-in registers at its own path.
package com.inet.http;

public interface PluginServlet {

    /**
     * @return the path this servlet serves, such as "/wiki"
     */
    String getPathSpec();
}
