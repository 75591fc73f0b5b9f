/*
 * Exercises the plug-in's backup task end to end through HostClient, plus its restore version
 * range. The first test saves one website with an icon and backs it up into a separate folder. It
 * then wipes the configuration and persistence tree and restores, checking that the module, the
 * page and the exact icon bytes come back. The second test asks the registered BackupTask directly
 * which backup versions it accepts. Both tests share one host started in start, whose running
 * version is fixed by the host.version property before the start.
 */
package com.inet.embeddedwebsites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.utils.Version;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backup and restore of the websites and their icons through the runner.
 */
class BackupTest {

    private static final Gson GSON = new Gson();

    /**
     * Data folder of the host; HostClient.start points host.data at it, so the saved configuration
     * and icon files land under it.
     */
    @TempDir
    static Path data;

    /**
     * Kept apart from data so that wiping the data folder leaves the backup files in place.
     */
    @TempDir
    static Path backup;

    @BeforeAll
    static void start() throws Exception {
        // Must be set before the host starts; the restore checks below compare the backup version
        // against this running version 26.10.
        System.setProperty( "host.version", "26.10" );
        HostClient.start( data );
    }

    @Test
    void backupThenRestoreIntoAnEmptiedDataFolder() throws Exception {
        // The icon map is keyed by size with the image as a PNG data URL; saving it makes the
        // plug-in write 64.png into the website's icon folder, read on the next lines.
        Map<String, String> wiki = Map.of( "name", "Wiki", "path", "wiki", "color", "#336699", "targetUrl", "https://example.com/",
                                           "embeddedWebsitesIcons", GSON.toJson( Map.of( "64", Map.of( "data", HostClient.pngDataUrl( 64, 64 ) ) ) ) );
        // The whole websites list is one JSON string inside the config map, so it is encoded
        // twice.
        HostClient.post( "/api/config/save", GSON.toJson( Map.of( "embeddedwebsites", GSON.toJson( List.of( wiki ) ) ) ) );
        Path icon = data.resolve( "persistence/images/embeddedwebsites/wiki/64.png" );
        byte[] iconData = Files.readAllBytes( icon );

        // The answer carries progress and details keyed by the task's key; a progress of 100 is a
        // finished backup.
        JsonObject answer = JsonParser.parseString( HostClient.post( "/api/maintenance/backup?folder=" + backup, "" ) ).getAsJsonObject();
        assertEquals( 100, answer.getAsJsonObject( "progress" ).get( "embeddedwebsites.general.configuration" ).getAsInt() );
        assertEquals( "Embedded websites configuration and icons", answer.getAsJsonObject( "details" ).get( "embeddedwebsites.general.configuration" ).getAsString() );
        assertTrue( Files.exists( backup.resolve( "embeddedwebsites.properties" ) ) );
        assertTrue( Files.exists( backup.resolve( "embeddedwebsitesimages.zip" ) ) );

        // Saving an empty list first removes the page; then the config file and the whole
        // persistence tree are deleted, so only the backup can bring the website back.
        HostClient.post( "/api/config/save", GSON.toJson( Map.of( "embeddedwebsites", "[]" ) ) );
        Files.delete( data.resolve( "config.properties" ) );
        try( java.util.stream.Stream<Path> files = Files.walk( data.resolve( "persistence" ) ) ) {
            // Reverse order visits children before their folder, so each folder is already empty
            // when it is deleted.
            files.sorted( java.util.Comparator.reverseOrder() ).forEach( file -> file.toFile().delete() );
        }
        assertFalse( Files.exists( icon ) );
        assertEquals( 404, HostClient.send( "/wiki", null, null ).statusCode() );

        // a backup newer than the running version is not restored
        assertEquals( 409, HostClient.send( "/api/maintenance/restore?folder=" + backup + "&version=26.11", "", null ).statusCode() );
        // The refused restore changed nothing: there are still no modules.
        assertEquals( "[]", HostClient.get( "/api/modules" ) );

        assertEquals( 200, HostClient.send( "/api/maintenance/restore?folder=" + backup + "&version=26.10", "", null ).statusCode() );
        assertEquals( "Wiki", JsonParser.parseString( HostClient.get( "/api/modules" ) ).getAsJsonArray().get( 0 ).getAsJsonObject().get( "name" ).getAsString() );
        assertEquals( 200, HostClient.send( "/wiki", null, null ).statusCode() );
        // The restored icon must equal the original byte for byte.
        assertTrue( java.util.Arrays.equals( iconData, Files.readAllBytes( icon ) ) );
    }

    @Test
    void restoresBackupsFrom83UpToTheRunningVersion() {
        // Takes the first BackupTask from the shared extension manager.
        BackupTask task = DynamicExtensionManager.getInstance().get( BackupTask.class ).get( 0 );
        // Both ends are inclusive: 8.3 is accepted but 8.2.9 just below it is not, and the running
        // 26.10 is accepted but 26.10.1 and 27 above it are not.
        assertFalse( task.isVersionSupportedForRestore( new Version( "8.2.9" ) ) );
        assertTrue( task.isVersionSupportedForRestore( new Version( "8.3" ) ) );
        assertTrue( task.isVersionSupportedForRestore( new Version( "26.10" ) ) );
        assertFalse( task.isVersionSupportedForRestore( new Version( "26.10.1" ) ) );
        assertFalse( task.isVersionSupportedForRestore( new Version( "27" ) ) );
    }
}
