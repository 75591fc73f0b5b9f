// Stand-in for the host server's API: checks a user's permissions, as users.json of the data folder gives them.
package com.inet.permissions;

import com.inet.usersandgroups.api.user.UserAccount;

public class SystemPermissionChecker {

    /**
     * @return true if the user is set and has one of the permissions
     */
    public static boolean hasAnyPermission( UserAccount user, Permission... permissions ) {
        if( user == null ) {
            return false;
        }
        for( Permission permission : permissions ) {
            if( user.getPermissions().contains( permission.getName() ) ) {
                return true;
            }
        }
        return false;
    }
}
