// Stand-in for the host server's API: a file or folder in persistence.
package com.inet.persistence;

import host.HostSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PersistenceEntry {

    private final String path;

    PersistenceEntry( String path ) {
        this.path = path;
    }

    /**
     * @return the path of this entry below the persistence root, without leading slash
     */
    public String getPath() {
        return path;
    }

    private Path file() {
        return HostSettings.dataFolder().resolve( "persistence" ).resolve( path );
    }

    public PersistenceEntry resolve( String child ) {
        String trimmed = child.replaceAll( "^/+|/+$", "" );
        if( trimmed.isEmpty() ) {
            return this;
        }
        return new PersistenceEntry( path.isEmpty() ? trimmed : path + "/" + trimmed );
    }

    public String getName() {
        return path.substring( path.lastIndexOf( '/' ) + 1 );
    }

    public boolean exists() {
        return Files.exists( file() );
    }

    /**
     * @return the entries of this folder, sorted by name; empty if it is missing or no folder
     */
    public List<PersistenceEntry> getChildren() {
        if( !Files.isDirectory( file() ) ) {
            return Collections.emptyList();
        }
        try( Stream<Path> list = Files.list( file() ) ) {
            return list.map( p -> resolve( p.getFileName().toString() ) ).sorted( Comparator.comparing( PersistenceEntry::getName ) ).collect( Collectors.toList() );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    public URL toURL() {
        try {
            return file().toUri().toURL();
        } catch( MalformedURLException e ) {
            throw new IllegalStateException( e );
        }
    }

    public InputStream getInputStream() throws IOException {
        return Files.newInputStream( file() );
    }

    /**
     * Creates the missing folders, then the file.
     */
    public OutputStream getOutputStream() throws IOException {
        Files.createDirectories( file().getParent() );
        return Files.newOutputStream( file() );
    }

    public void deleteValue() {
        try {
            Files.deleteIfExists( file() );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    public void deleteTree() {
        if( !exists() ) {
            return;
        }
        try( Stream<Path> all = Files.walk( file() ) ) {
            for( Path p : all.sorted( Comparator.reverseOrder() ).collect( Collectors.toList() ) ) {
                Files.delete( p );
            }
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @param glob a pattern for the path below this entry, such as "*.png" or "**"
     * @return the files below this entry that match it
     */
    public Stream<PersistenceEntry> walk( String glob ) {
        Path root = file();
        PathMatcher matcher = root.getFileSystem().getPathMatcher( "glob:" + glob );
        try( Stream<Path> all = Files.walk( root ) ) {
            return all.filter( Files::isRegularFile ).map( root::relativize ).filter( matcher::matches )
                      .map( p -> resolve( p.toString().replace( '\\', '/' ) ) ).collect( Collectors.toList() ).stream();
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }
}
