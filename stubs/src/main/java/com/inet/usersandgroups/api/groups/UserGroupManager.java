// Stand-in for the host server's API: the groups of users.json.
package com.inet.usersandgroups.api.groups;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.user.UserAccount;

import host.UserDirectory;

import java.util.HashSet;
import java.util.Set;

public class UserGroupManager {

    private static final UserGroupManager INSTANCE = new UserGroupManager();

    public static UserGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the groups that users.json gives the user directly
     */
    public Set<UserGroupInfo> getGroupsForUser( GUID userID ) {
        UserDirectory directory = UserDirectory.read();
        Set<UserGroupInfo> groups = new HashSet<>();
        for( UserAccount user : directory.users ) {
            if( userID.equals( user.getID() ) ) {
                directory.groups.stream().filter( g -> user.getGroups().contains( g.getID() ) ).forEach( groups::add );
            }
        }
        return groups;
    }

    /**
     * @return the group with the id, else null
     */
    public UserGroupInfo getGroup( GUID groupID ) {
        return UserDirectory.read().groups.stream().filter( g -> groupID.equals( g.getID() ) ).findFirst().orElse( null );
    }
}
