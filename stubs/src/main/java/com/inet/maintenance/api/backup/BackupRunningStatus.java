// Stand-in for the host server's API: the state of a running backup.
package com.inet.maintenance.api.backup;

public class BackupRunningStatus {
}
