// Stand-in for the host server's API: a user, as users.json of the data folder lists it.
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

import java.util.ArrayList;
import java.util.List;

public class UserAccount {

    private String name;

    private GUID id;

    private List<GUID> groups = new ArrayList<>();

    private List<String> permissions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public GUID getID() {
        return id;
    }

    public List<GUID> getGroups() {
        return groups;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
