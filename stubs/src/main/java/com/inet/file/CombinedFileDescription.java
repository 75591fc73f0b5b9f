// Stand-in for the host server's API: a combined file, served at /<pluginId>/<fileName>.
package com.inet.file;

public class CombinedFileDescription {

    private final String pluginId;

    private final String fileName;

    private final FileCombiner.CombinedFile file;

    public CombinedFileDescription( String pluginId, String fileName, FileCombiner.CombinedFile file ) {
        this.pluginId = pluginId;
        this.fileName = fileName;
        this.file = file;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getFileName() {
        return fileName;
    }

    public FileCombiner.CombinedFile getFile() {
        return file;
    }
}
