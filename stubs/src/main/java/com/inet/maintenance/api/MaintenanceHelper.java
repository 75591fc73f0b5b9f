// Stand-in for the host server's API: the maintenance plug-in's access to the configuration.
package com.inet.maintenance.api;

import com.inet.config.Configuration;

public class MaintenanceHelper {

    public static Configuration getCurrentConfiguration() {
        return new Configuration();
    }
}
