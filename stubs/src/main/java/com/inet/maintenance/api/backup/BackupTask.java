// Stand-in for the host server's API: a plug-in's part of a backup and its restore.
package com.inet.maintenance.api.backup;

import com.inet.shared.utils.Version;

import java.net.URL;
import java.nio.file.Path;

public interface BackupTask {

    String getKey();

    String getTitle();

    String getDescription();

    URL getIconURL();

    /**
     * Writes this task's files into the backup folder.
     */
    void execute( Path zipFolder, BackupRunningStatus status, BackupContentInformation backupInformation, ProgressUpdater progressUpdater ) throws Throwable;

    /**
     * Reads this task's files back from the backup folder.
     */
    void restore( Path zipFolder, BackupRunningStatus status, ProgressUpdater progressUpdater, Version backupVersion ) throws Throwable;

    boolean isVersionSupportedForRestore( Version backupVersion );
}
