// Stand-in for the host server's API: the configuration keys that a backup task saves itself.
package com.inet.maintenance.api.backup.tasks;

import java.util.Set;

public interface BackupConfigurationKey {

    Set<String> getKeysToBackup();
}
