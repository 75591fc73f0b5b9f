// Stand-in for the host server's API: takes a backup task's progress in percent.
package com.inet.maintenance.api.backup;

public interface ProgressUpdater {

    void updateProgress( int progress );
}
