// Stand-in for the host server's API: what a backup holds, task by task.
package com.inet.maintenance.api.backup;

import java.util.LinkedHashMap;
import java.util.Map;

public class BackupContentInformation {

    private final Map<String, String> taskDetails = new LinkedHashMap<>();

    public void addTaskDetails( String taskKey, String details ) {
        taskDetails.put( taskKey, details );
    }

    public Map<String, String> getTaskDetails() {
        return taskDetails;
    }
}
