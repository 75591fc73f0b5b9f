// Stand-in for the host server's API: a start-page module of the web interface.
package com.inet.remote.gui;

public abstract class AngularModule implements IModule {

    @Override
    public boolean isAccessAllowed() {
        return true;
    }
}
