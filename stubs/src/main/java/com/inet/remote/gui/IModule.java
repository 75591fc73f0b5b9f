// Stand-in for the host server's API: a module of the start page.
package com.inet.remote.gui;

import com.inet.permissions.Permission;

import java.net.URL;

public interface IModule {

    String getPath();

    String getName();

    String getDescription();

    String getColor();

    URL getBigIconUrl( int size );

    boolean isInternal();

    Permission getRequiredPermission();

    boolean blockableByVeto();

    boolean authenticationRequired();

    /**
     * @return true if the signed-in user, or an anonymous one, may see the module
     */
    boolean isAccessAllowed();
}
