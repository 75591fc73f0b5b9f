/*
 * Backs up and restores the embedded websites configuration together with its icon images. On
 * backup, execute reads the plugin's configuration value, writes it into
 * embeddedwebsites.properties in the backup folder, and zips the persisted images/embeddedwebsites
 * folder into embeddedwebsitesimages.zip. On restore, restore reads both files back: the value
 * goes into the current configuration and the zip is unpacked into the same images folder. The two
 * methods must agree on the file names and on the property key, because each one reads exactly
 * what the other writes.
 */
package com.inet.embeddedwebsites.server.backup.task;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.embeddedwebsites.EmbeddedWebsitesServerPlugin;
import com.inet.maintenance.api.MaintenanceHelper;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupHelper;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.FileProgress;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.maintenance.api.backup.tasks.BackupConfigurationKey;
import com.inet.persistence.Persistence;
import com.inet.plugin.ApplicationDescription;
import com.inet.shared.utils.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Backup task to save the embeddedwebsites-configuration.
 */
@SuppressWarnings( "hiding" )
public class EmbeddedWebsitesConfigBackupTask implements BackupTask, BackupConfigurationKey
{

  @Override
  public String getKey()
  {
    // This key is also passed to addTaskDetails in execute, so the task details are registered
    // under the same identifier.
    return "embeddedwebsites.general.configuration";
  }

  @Override
  public String getTitle()
  {
    return EmbeddedWebsitesServerPlugin.MSG.getMsg("embeddedwebsites.backup.configuration.title");
  }

  @Override
  public String getDescription()
  {
    return EmbeddedWebsitesServerPlugin.MSG.getMsg("embeddedwebsites.backup.configuration.description");
  }

  @Override
  public URL getIconURL()
  {
    return EmbeddedWebsitesConfigBackupTask.class.getResource("/com/inet/embeddedwebsites/structure/embeddedwebsites_32.png");
  }

  @Override
  public Set<String> getKeysToBackup()
  {
    // The set holds only the plugin's own configuration key, which is the entry that execute reads
    // and restore writes.
    Set<String> ret = new HashSet<>();
    ret.add(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey());
    return ret;
  }

  @Override
  public void execute( Path zipFolder, BackupRunningStatus status, BackupContentInformation backupInformation, ProgressUpdater progressUpdater ) throws Throwable
  {
    //reading the configuration
    progressUpdater.updateProgress(0);
    final Configuration configuration = MaintenanceHelper.getCurrentConfiguration();
    // The value is null when the embedded websites list has never been configured.
    final String value = configuration.get(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey());
    progressUpdater.updateProgress(15);
    //only using one property, stored under the backup definitions key
    final Properties properties = new Properties();
    // Properties rejects null values with a NullPointerException. With no value, an empty
    // properties file is still written, and restore then reads null for the key.
    if (value != null) {
      properties.setProperty(ConfigKey.BACKUP_DEFINITIONS.getKey(), value);
    }
    progressUpdater.updateProgress(70);
    //storing the configuration entry in the current destination
    try (FileOutputStream file = new FileOutputStream(zipFolder.resolve("embeddedwebsites.properties").toFile())) {
      properties.store(file, null);
    }
    //adding the backup-details
    backupInformation.addTaskDetails(getKey(), EmbeddedWebsitesServerPlugin.MSG.getMsg("embeddedwebsites.backup.configuration"));
    //saving the configuration icons
    BackupHelper helper = new BackupHelper();
    Persistence persistence = Persistence.getRecoveryEnabledInstance();
    // The images are taken from the recovery-enabled persistence. The callback reports a fixed 95
    // for every zip update rather than scaling the value by the entry count.
    helper.createZipFromFolderContent(persistence.resolve("images").resolve("embeddedwebsites"), zipFolder.resolve("embeddedwebsitesimages.zip"), new FileProgress() {
      @Override
      public void progressUpdate( int progress, int entries )
      {
        progressUpdater.updateProgress(95);
      }
    });
    progressUpdater.updateProgress(100);
  }


  /**
   * Steps through execute in reverse order and reports progress as 0, 60, 95, 100. A missing
   * properties file makes FileInputStream throw, and that exception leaves the method before the
   * configuration is touched.
   */
  @Override
  public void restore( Path zipFolder, BackupRunningStatus status, ProgressUpdater progressUpdater,
                       @Nonnull Version backupVersion ) throws Throwable
  {
    progressUpdater.updateProgress(0);
    //extracting the previously backuped configuration
    final File propertiesFile = zipFolder.resolve("embeddedwebsites.properties").toFile();
    final Properties properties = new Properties();
    try (FileInputStream file = new FileInputStream(propertiesFile)) {
      properties.load(file);
    }
    final Configuration configuration = MaintenanceHelper.getCurrentConfiguration();
    // The value is null if the backup had no entry, and it is passed to put unchanged.
    final String value = properties.getProperty(ConfigKey.BACKUP_DEFINITIONS.getKey());
    //saving the configuration
    configuration.put(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey(), value);
    progressUpdater.updateProgress(60);
    //extracting saved icon images to the images folder
    BackupHelper helper = new BackupHelper();
    Persistence persistence = Persistence.getRecoveryEnabledInstance();
    // The target folder is the same persistence path that execute zipped, so restored icons land
    // where the backup found them.
    helper.extractZipIntoFolder(zipFolder.resolve("embeddedwebsitesimages.zip"), persistence.resolve("images").resolve("embeddedwebsites"), true, (progress, entries ) -> progressUpdater.updateProgress(95));
    progressUpdater.updateProgress(100);
  }

  /**
   * A backup is accepted only if its version is from 8.3 up to the running application version.
   * For example, with the application at 9.0, a backup from 8.2 or from 9.1 is rejected, while one
   * from 8.3 or 9.0 is accepted.
   */
  @Override
  public boolean isVersionSupportedForRestore( @Nonnull Version backupVersion )
  {
    // supported from 8.3 up to the current application version
    return backupVersion.isHigherOrEquals(new Version("8.3"))
        && ApplicationDescription.get().getVersion().isHigherOrEquals(backupVersion);
  }
}
