// Stand-in for the host server's API: a module page: its path, template and name.
package com.inet.remote.gui.angular;

import java.net.URL;

public class ModuleMetaData {

    private final String path;

    private final URL templateUrl;

    private String name;

    private boolean pwaEnabled;

    public ModuleMetaData( String path, URL templateUrl ) {
        this.path = path;
        this.templateUrl = templateUrl;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setPWAEnabled( boolean pwaEnabled ) {
        this.pwaEnabled = pwaEnabled;
    }

    URL getTemplateUrl() {
        return templateUrl;
    }

    String getName() {
        return name;
    }
}
