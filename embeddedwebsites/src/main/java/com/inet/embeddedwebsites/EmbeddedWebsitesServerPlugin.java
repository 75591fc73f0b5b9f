/*
 * Plugs the embedded-websites feature into the server: help, configuration structure, icon
 * service, fallback icon and client script are registered in registerExtension, and a backup task
 * is added only when the maintenance plugin is loaded. The modules themselves come from the
 * ModuleManager held in a field, which builds them from the JSON list stored under the
 * configuration key. The lifecycle callbacks init, restart, uninstall and reset do nothing.
 */
package com.inet.embeddedwebsites;

import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.embeddedwebsites.server.backup.task.EmbeddedWebsitesConfigBackupTask;
import com.inet.embeddedwebsites.server.handler.EmbeddedWebsitesIconService;
import com.inet.embeddedwebsites.structure.EmbeddedWebsitesStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.permissions.Permission;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.remote.gui.angular.ServiceMethod;

/**
 * Serverplugin for embedded Webistes
 * 
 * 
 */
@PluginInfo( id = "embeddedwebsites", group = "administration;integration", //
        dependencies = "remotegui;htmlengine", //
        optionalDependencies = "theme;help;maintenance", //
        packages = "com.inet.embeddedwebsites.server", //
        icon = "com/inet/embeddedwebsites/structure/embeddedwebsites_48.png", //
        flags = "optional", //
        description = "Add customizable application links to the web interface.", //
        description_de = "Hinzufügen anpassbarer Anwendungslinks zur Web-Oberfläche.", //
        version = "26.10.199" )
public class EmbeddedWebsitesServerPlugin implements ServerPlugin
{

    /**
     * The logger for logging messages and info.
     */
    public static final Logger LOGGER = LogManager.getLogger( "Embedded Websites" );

    /**
     * The configuration key for the embedded websites configuration
     */
    public static final ConfigKey EMBEDDEDWEBSITES_CONFIGKEY =
                                                             new ConfigKey( "embeddedwebsites", "[]", String.class );

    /**
     * Access to localized messages for client. Keys start with <code>embeddedwebsites.</code>.
     */
    public static final I18nMessages CLIENT_MSG =
                                                new I18nMessages( "com.inet.embeddedwebsites.client.i18n.LanguageResources",
                                                                  EmbeddedWebsitesServerPlugin.class );

    /**
     * Access to localized messages for structure. Keys start with <code>embeddedwebsites.</code>.
     */
    public static final I18nMessages MSG =
                                         new I18nMessages( "com.inet.embeddedwebsites.structure.i18n.ConfigStructure",
                                                           EmbeddedWebsitesServerPlugin.class );

    /**
     * The plugin only keeps this reference; the module work happens inside the manager's
     * configuration binding, whose setValue override rebuilds the modules and servlets.
     */
    private ModuleManager moduleManager = new ModuleManager();

    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // Adds a configuration help provider under the "configuration" key, gated by the
        // configuration permission, which is created if it does not exist yet.
        container.add( new ConfigHelpProvider("configuration", 9009, Permission.valueOfExistingOrCreate("configuration")) {}, "configuration");
    }

    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        spm.register( ConfigStructureProvider.class, new EmbeddedWebsitesStructureProvider() );
        spm.register( ServiceMethod.class, new EmbeddedWebsitesIconService() );

        // Only a 48 pixel instance is registered, so this method always serves the small fallback
        // image, since FallbackIconMethod picks it for any size up to 48.
        spm.register( ServiceMethod.class, new FallbackIconMethod( 48 ) );

        // The configuration script and the client message bundle are combined into one JavaScript
        // response and contributed to the remotegui file named configAppExtras.js.
        FileCombiner.CombinedFile file = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        file.add( this.getClass(), "/com/inet/embeddedwebsites/structure/embeddedwebsitesconfig.js" );
        file.addMessages( CLIENT_MSG );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( "remotegui", "configAppExtras.js", file ) );

        // Maintenance is an optional dependency, so the backup task is registered only once that
        // plugin is loaded; without it no backup task exists.
        spm.runIfPluginLoaded( "maintenance", new Executable()
        {
            @Override
            public void execute()
            {
                spm.register( BackupTask.class, new EmbeddedWebsitesConfigBackupTask() );
            }
        } );
    }

    /**
     * Nothing to prepare here: all registration happens in registerExtension and the modules are
     * built by the ModuleManager.
     */
    @Override
    public void init( ServerPluginManager manager )
    {
        //nothing here
    }

    @Override
    public void restart()
    {
        //nothing here
    }

    @Override
    public void uninstall( boolean isFullUninstall )
    {
        //nothing here
    }

    @Override
    public void reset()
    {
        //nothing here
    }
}
