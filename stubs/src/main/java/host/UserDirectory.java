// Stand-in for the host server: its users and groups, read from users.json of the data folder.
package host;

import com.inet.lib.json.Json;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.user.UserAccount;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * users.json: {"users": [{"name", "id", "groups": [group ids], "permissions": [names]}], "groups": [{"id", "parent"}]}
 */
public class UserDirectory {

    public List<UserAccount> users = new ArrayList<>();

    public List<UserGroupInfo> groups = new ArrayList<>();

    public static UserDirectory read() {
        Path file = HostSettings.dataFolder().resolve( "users.json" );
        if( !Files.exists( file ) ) {
            return new UserDirectory();
        }
        try {
            return new Json().fromJson( Files.readString( file ), UserDirectory.class );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }
}
