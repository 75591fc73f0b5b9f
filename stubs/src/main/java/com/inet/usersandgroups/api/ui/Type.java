// Stand-in for the host server's API: the kind of a receiver.
package com.inet.usersandgroups.api.ui;

public enum Type {
    user, group
}
