// Stand-in for the host server's API: a group with its parent group, as users.json of the data folder lists it.
package com.inet.usersandgroups.api.groups;

import com.inet.id.GUID;

public class UserGroupInfo {

    private GUID id;

    private GUID parent;

    public GUID getID() {
        return id;
    }

    public GUID getParentID() {
        return parent;
    }
}
