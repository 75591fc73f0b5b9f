// Stand-in for the host server's API: zips a persistence folder into a backup and extracts it again, with java.util.zip.
package com.inet.maintenance.api.backup;

import com.inet.persistence.PersistenceEntry;
import com.inet.persistence.spi.PersistenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupHelper {

    /**
     * Writes every file below the folder into the zip, by its path below the folder; a missing folder gives an empty zip.
     */
    public void createZipFromFolderContent( PersistenceEntry folder, Path zip, FileProgress progress ) throws IOException {
        List<PersistenceEntry> files = folder.exists() ? folder.walk( "**" ).collect( Collectors.toList() ) : List.of();
        try( ZipOutputStream out = new ZipOutputStream( Files.newOutputStream( zip ) ) ) {
            for( int i = 0; i < files.size(); i++ ) {
                out.putNextEntry( new ZipEntry( files.get( i ).getPath().substring( folder.getPath().length() + 1 ) ) );
                try( InputStream in = files.get( i ).getInputStream() ) {
                    in.transferTo( out );
                }
                out.closeEntry();
                progress.progressUpdate( (i + 1) * 100 / files.size(), i + 1 );
            }
        }
    }

    /**
     * Writes the zip's files into the folder; an existing file is replaced only with overwrite.
     */
    public void extractZipIntoFolder( Path zip, PersistenceEntry folder, boolean overwrite, FileProgress progress ) throws IOException {
        try( ZipInputStream in = new ZipInputStream( Files.newInputStream( zip ) ) ) {
            int count = 0;
            for( ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry() ) {
                PersistenceEntry target = folder.resolve( PersistenceHelper.checkName( entry.getName() ) );
                if( !entry.isDirectory() && (overwrite || !target.exists()) ) {
                    try( OutputStream out = target.getOutputStream() ) {
                        in.transferTo( out );
                    }
                }
                progress.progressUpdate( 100, ++count );
            }
        }
    }
}
