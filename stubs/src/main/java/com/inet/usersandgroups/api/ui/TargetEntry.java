// Stand-in for the host server's API: one receiver, a user or a group, by its id.
package com.inet.usersandgroups.api.ui;

import com.inet.id.GUID;

public class TargetEntry {

    GUID id;
}
