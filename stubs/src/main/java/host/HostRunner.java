// Stand-in for the host server: the runner that loads the plug-in and serves it on 127.0.0.1 with embedded Tomcat.
package host;

import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.ServiceMethod;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Settings (system properties): host.port (8080), host.data (host-data), host.plugins, host.version.
 */
public class HostRunner {

    /**
     * The class of the plug-in this host loads.
     */
    public static final String PLUGIN_CLASS = "com.inet.embeddedwebsites.EmbeddedWebsitesServerPlugin";

    public static void main( String[] args ) throws Exception {
        HelpProviderContainer help = load( PLUGIN_CLASS );
        printRegistered( help );
        Tomcat tomcat = start( HostSettings.port() );
        System.out.println( "Serving on http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/ with data folder " + HostSettings.dataFolder().toAbsolutePath() );
        tomcat.getServer().await();
    }

    /**
     * Creates the plug-in by its class name and calls registerHelp, registerExtension and init.
     *
     * @return the help providers it registered
     */
    public static HelpProviderContainer load( String className ) throws ReflectiveOperationException {
        ServerPlugin plugin = (ServerPlugin)Class.forName( className ).getDeclaredConstructor().newInstance();
        HelpProviderContainer help = new HelpProviderContainer();
        plugin.registerHelp( help );
        plugin.registerExtension( ServerPluginManager.getInstance() );
        plugin.init( ServerPluginManager.getInstance() );
        return help;
    }

    /**
     * Serves the host's routes on 127.0.0.1; port 0 takes a free port.
     */
    public static Tomcat start( int port ) throws LifecycleException, IOException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir( Files.createTempDirectory( "host-tomcat" ).toString() );
        Connector connector = new Connector();
        connector.setPort( port );
        connector.setProperty( "address", "127.0.0.1" );
        tomcat.setConnector( connector );
        Context context = tomcat.addContext( "", null );
        Tomcat.addServlet( context, "host", new HostServlet() );
        context.addServletMappingDecoded( "/", "host" );
        tomcat.start();
        return tomcat;
    }

    private static void printRegistered( HelpProviderContainer help ) {
        DynamicExtensionManager extensions = DynamicExtensionManager.getInstance();
        help.getProviders().forEach( p -> System.out.println( "help provider: " + p ) );
        extensions.get( ConfigStructureProvider.class ).forEach( p -> System.out.println( "config structure provider: " + p.getClass().getName() ) );
        extensions.get( ServiceMethod.class ).forEach( m -> System.out.println( "service method: " + m.getMethodName() ) );
        extensions.get( CombinedFileDescription.class ).forEach( f -> System.out.println( "combined file: /" + f.getPluginId() + "/" + f.getFileName() ) );
        extensions.get( BackupTask.class ).forEach( t -> System.out.println( "backup task: " + t.getKey() ) );
        extensions.get( PluginServlet.class ).forEach( s -> System.out.println( "servlet: " + s.getPathSpec() ) );
        extensions.get( IModule.class ).forEach( m -> System.out.println( "module: " + m.getName() + " at " + m.getPath() ) );
    }
}
