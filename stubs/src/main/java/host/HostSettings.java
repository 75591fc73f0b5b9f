// Stand-in for the host server: the runner's settings, read from system properties.
package host;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class HostSettings {

    /**
     * @return host.port, the port the runner serves on (8080)
     */
    public static int port() {
        return Integer.getInteger( "host.port", 8080 );
    }

    /**
     * @return host.data, the data folder with config.properties, users.json and persistence (host-data)
     */
    public static Path dataFolder() {
        return Path.of( System.getProperty( "host.data", "host-data" ) );
    }

    /**
     * @return host.plugins, the ids of the other loaded plug-ins
     */
    public static List<String> plugins() {
        return Arrays.asList( System.getProperty( "host.plugins", "remotegui,maintenance,usersandgroupsmanager" ).split( "," ) );
    }

    /**
     * @return host.version, the application version
     */
    public static String version() {
        return System.getProperty( "host.version", "26.10" );
    }
}
