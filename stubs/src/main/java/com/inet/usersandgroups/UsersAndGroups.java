// Stand-in for the host server's API: the fixed ids and permissions of users and groups.
package com.inet.usersandgroups;

import com.inet.id.GUID;
import com.inet.permissions.Permission;

public class UsersAndGroups {

    /**
     * The group that every user is in.
     */
    public static final GUID GROUPID_ALLUSERS = new GUID( "allusers" );

    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER = Permission.valueOfExistingOrCreate( "usersandgroupsmanager" );
}
