// Stand-in for the host server's API: the running application, whose version is the setting host.version.
package com.inet.plugin;

import com.inet.shared.utils.Version;

import host.HostSettings;

public class ApplicationDescription {

    public static ApplicationDescription get() {
        return new ApplicationDescription();
    }

    public Version getVersion() {
        return new Version( HostSettings.version() );
    }
}
