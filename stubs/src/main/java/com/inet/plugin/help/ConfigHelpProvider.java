// Stand-in for the host server's API: the help pages of a configuration topic.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

public abstract class ConfigHelpProvider {

    private final String topic;

    private final int helpId;

    private final Permission permission;

    public ConfigHelpProvider( String topic, int helpId, Permission permission ) {
        this.topic = topic;
        this.helpId = helpId;
        this.permission = permission;
    }

    @Override
    public String toString() {
        return topic + " " + helpId + " (" + permission + ")";
    }
}
