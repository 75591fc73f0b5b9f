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
 * Server plugin that adds customizable application links (embedded websites) to the web interface.
 */
@PluginInfo(dependencies = "remotegui",
        optionalDependencies = "theme;help",
        id = "embeddedwebsites",
        version = "4.1",
        group = "applications",
        description = "Add customizable application links to the web interface.",
        description_de = "Hinzufügen anpassbarer Anwendungslinks zur Web-Oberfläche.",
        packages = "com.inet.embeddedwebsites.server",
        flags = "optional",
        icon = "com/inet/embeddedwebsites/structure/embeddedwebsites_48.png")
public class EmbeddedWebsitesServerPlugin implements ServerPlugin {

    /**
     * The logger for the Embedded Websites Plugin
     */
    public final static Logger LOGGER = LogManager.getLogger("Embedded Websites");

    /**
     * The config key for embeddedwebsites.
     * Will contain an json array with information about the added urls.
     */
    public final static ConfigKey EMBEDDEDWEBSITES_CONFIGKEY = new ConfigKey("embeddedwebsites", "[]", String.class);

    /**
     * Helper that handles the embeddedwebsites list and associated config values
     */
    private EmbeddedWebsitesRegistry registry = new EmbeddedWebsitesRegistry();

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp(HelpProviderContainer provider) {
        // Registers the help pages under the "configuration" permission; the empty anonymous body
        // only makes a subclass of ConfigHelpProvider.
        provider.add(new ConfigHelpProvider("configuration", 9009, Permission.valueOfExistingOrCreate("configuration")) {

        }, new String[]{ "configuration" });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension(ServerPluginManager spm) {

        // The config structure provider supplies the category, the list property and the
        // validation for the embedded websites settings.
        spm.register(ConfigStructureProvider.class, new EmbeddedWebsitesConfigStructureProvider());
        // Only the 48 pixel variant of the fallback icon service is registered, so requests
        // through this service method always get the small image.
        spm.register(ServiceMethod.class, new FallbackIconServiceMethod(48));

        // register the js for the config app
        FileCombiner.CombinedFile commandFile = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
        // The script is appended to the remotegui "configAppExtras.js" combined file so the config
        // app loads it together with other plugins' extras.
        commandFile.add(this.getClass().getResource("/com/inet/embeddedwebsites/structure/embeddedwebsitesconfig.js"));
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "configAppExtras.js", commandFile));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServerPluginManager spm) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uninstall(boolean isFullUninstall) {
    }

}
