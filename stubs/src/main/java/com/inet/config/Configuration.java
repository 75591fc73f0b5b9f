// Stand-in for the host server's API: the configuration, kept in config.properties of the data folder.
package com.inet.config;

import host.HostSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class Configuration {

    public String get( String key ) {
        return load().getProperty( key );
    }

    /**
     * Stores the value (null removes it) and applies it to every ConfigValue of that key.
     */
    public void put( String key, String value ) {
        Properties props = load();
        if( value == null ) {
            props.remove( key );
        } else {
            props.setProperty( key, value );
        }
        try {
            Files.createDirectories( file().getParent() );
            try( OutputStream out = Files.newOutputStream( file() ) ) {
                props.store( out, null );
            }
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
        ConfigValue.changed( key );
    }

    private static Path file() {
        return HostSettings.dataFolder().resolve( "config.properties" );
    }

    private static Properties load() {
        Properties props = new Properties();
        if( Files.exists( file() ) ) {
            try( InputStream in = Files.newInputStream( file() ) ) {
                props.load( in );
            } catch( IOException e ) {
                throw new UncheckedIOException( e );
            }
        }
        return props;
    }
}
