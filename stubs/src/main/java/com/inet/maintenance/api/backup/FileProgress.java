// Stand-in for the host server's API: takes the progress of zipping or extracting files.
package com.inet.maintenance.api.backup;

public interface FileProgress {

    /**
     * @param progress percent done
     * @param entries the files handled so far
     */
    void progressUpdate( int progress, int entries );
}
