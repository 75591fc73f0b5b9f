package com.inet.embeddedwebsites;

import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.remote.gui.angular.ServiceMethod;

import java.net.URL;

/**
 * Embedded Websites plugin
 */
@PluginInfo(dependencies = "remotegui",
            optionalDependencies = "theme;help",
            id = "embeddedwebsites",
            version = "5.0",
            group = "applications",
            description = "Add customizable application links to the web interface.",
            description_de = "Hinzufügen anpassbarer Anwendungslinks zur Web-Oberfläche.",
            packages = "com.inet.embeddedwebsites.server",
            flags = "optional",
            icon = "com/inet/embeddedwebsites/structure/embeddedwebsites_48.png")
public class EmbeddedWebsitesServerPlugin implements ServerPlugin {

    /**
     * Logger
     */
    public static final Logger LOGGER = LogManager.getLogger("Embedded Websites");

    /**
     * The configuration key where the state is stored.
     */
    public static final ConfigKey EMBEDDEDWEBSITES_CONFIGKEY = new ConfigKey("embeddedwebsites", "[]", String.class);

    private c embeddedWebsitesState = new c();

    @Override
    public void registerHelp( HelpProviderContainer helpProviderContainer )
    {
        // Adds a help provider for the "configuration" topic under the "configuration" permission,
        // which is created if it does not exist yet.
        helpProviderContainer.add(new ConfigHelpProvider("configuration", 9009, Permission.valueOfExistingOrCreate("configuration")) {
        }, new String[] { "configuration" });
    }

    /**
     * Registers the configuration structure, the service method and the client script; these are
     * the plugin's only extension points.
     */
    public void registerExtension( ServerPluginManager manager )
    {
        manager.register(ConfigStructureProvider.class, new com.inet.embeddedwebsites.structure.b());

        manager.register(ServiceMethod.class, new b(48));

        // The combined file starts with no URLs so that only the embedded websites configuration
        // script is contributed.
        FileCombiner.CombinedFile javascript = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8", new URL[] {});
        // The resource path is absolute within the class path, so it resolves independently of
        // this class's package.
        javascript.add(getClass().getResource("/com/inet/embeddedwebsites/structure/embeddedwebsitesconfig.js"));
        // The script is appended to the combined file "configAppExtras.js" of the "remotegui"
        // plugin, which is why "remotegui" is a required dependency.
        manager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "configAppExtras.js", javascript));
    }

    /**
     * The plugin keeps no state needing setup or cleanup, so the lifecycle methods are empty.
     */
    @Override
    public void init( ServerPluginManager manager )
    {
        // nothing to do
    }

    @Override
    public void reset()
    {
        // nothing to do
    }

    @Override
    public void restart()
    {
        // nothing to do
    }

    @Override
    public void uninstall( boolean complete )
    {
        // nothing to do
    }
}
