// Stand-in for the host server's API: what a plug-in registers with, and which other plug-ins are loaded (setting host.plugins).
package com.inet.plugin;

import host.HostSettings;

public class ServerPluginManager {

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    public <T> void register( Class<T> type, T extension ) {
        DynamicExtensionManager.getInstance().register( type, extension );
    }

    public boolean isPluginLoaded( String pluginId ) {
        return HostSettings.plugins().contains( pluginId );
    }

    public void runIfPluginLoaded( String pluginId, Executable executable ) {
        if( isPluginLoaded( pluginId ) ) {
            executable.execute();
        }
    }
}
