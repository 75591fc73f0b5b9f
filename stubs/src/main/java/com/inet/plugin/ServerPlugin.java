// Stand-in for the host server's API: a plug-in that the server loads.
package com.inet.plugin;

public interface ServerPlugin {

    void registerHelp( HelpProviderContainer container );

    void registerExtension( ServerPluginManager manager );

    void init( ServerPluginManager manager );

    void reset();

    void restart();

    void uninstall( boolean isFullUninstall );
}
