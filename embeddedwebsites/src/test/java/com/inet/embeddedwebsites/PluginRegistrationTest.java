/*
 * Loads the plug-in class twice into the host runner with different host.plugins settings and
 * checks what it registers with the shared DynamicExtensionManager. With only remotegui it
 * registers one help provider, the structure provider and the two icon service methods in order.
 * It also adds a combined configAppExtras.js script holding the config variable and the
 * translations, but no backup task. With maintenance also listed, exactly one backup task is
 * registered, of the plug-in's own type.
 */
package com.inet.embeddedwebsites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.embeddedwebsites.server.backup.task.EmbeddedWebsitesConfigBackupTask;
import com.inet.embeddedwebsites.structure.EmbeddedWebsitesStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.remote.gui.angular.ServiceMethod;

import host.HostRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginRegistrationTest {

    @TempDir
    static Path data;

    @Test
    void registersItsExtensionsAndTheBackupTaskOnlyWithMaintenance() throws Exception {
        System.setProperty( "host.data", data.toString() );
        DynamicExtensionManager extensions = DynamicExtensionManager.getInstance();

        // Only remotegui listed, so maintenance is absent.
        System.setProperty( "host.plugins", "remotegui" );
        // load returns the help container, which ends up with one provider.
        HelpProviderContainer help = HostRunner.load( HostRunner.PLUGIN_CLASS );
        assertEquals( 1, help.getProviders().size() );
        assertInstanceOf( EmbeddedWebsitesStructureProvider.class, extensions.get( ConfigStructureProvider.class ).get( 0 ) );
        List<String> methods = extensions.get( ServiceMethod.class ).stream().map( ServiceMethod::getMethodName ).collect( Collectors.toList() );
        assertEquals( List.of( "getEmbeddedWebsitesIcon", "getEmbeddedWebsitesFallbackIcon" ), methods );
        CombinedFileDescription file = extensions.get( CombinedFileDescription.class ).get( 0 );
        assertEquals( "remotegui/configAppExtras.js", file.getPluginId() + "/" + file.getFileName() );
        // The script's content is read as UTF-8 to find the variable and a translation entry.
        String script = new String( file.getFile().getContent(), StandardCharsets.UTF_8 );
        assertTrue( script.contains( "var embeddedWebsitesConfig" ), script );
        assertTrue( script.contains( "\"embeddedwebsites.list.name\":\"Name\"" ), script );
        assertTrue( extensions.get( BackupTask.class ).isEmpty() );

        System.setProperty( "host.plugins", "remotegui,maintenance" );
        // A second load with maintenance listed; the count of one below shows the task is
        // registered once.
        HostRunner.load( HostRunner.PLUGIN_CLASS );
        assertEquals( 1, extensions.get( BackupTask.class ).size() );
        assertInstanceOf( EmbeddedWebsitesConfigBackupTask.class, extensions.get( BackupTask.class ).get( 0 ) );
    }
}
