// Stand-in for the host server's API: files put together from parts, served as one.
package com.inet.file;

import com.inet.classloader.I18nMessages;
import com.inet.lib.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class FileCombiner {

    public static class CombinedFile {

        private final String contentType;

        private final List<Object> parts = new ArrayList<>();

        public CombinedFile( String contentType ) {
            this( contentType, new URL[0] );
        }

        public CombinedFile( String contentType, URL[] urls ) {
            this.contentType = contentType;
            parts.addAll( Arrays.asList( urls ) );
        }

        public void add( URL url ) {
            parts.add( url );
        }

        public void add( Class<?> owner, String path ) {
            parts.add( owner.getResource( path ) );
        }

        /**
         * Adds the messages to the script as one JSON object, merged into window.i18n.
         */
        public void addMessages( I18nMessages messages ) {
            parts.add( messages );
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * @return the parts, one after the other
         * @throws IOException if a part is missing or cannot be read
         */
        public byte[] getContent() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( Object part : parts ) {
                if( part instanceof I18nMessages ) {
                    ResourceBundle bundle = ((I18nMessages)part).getBundle();
                    TreeMap<String, String> map = new TreeMap<>();
                    bundle.keySet().forEach( key -> map.put( key, bundle.getString( key ) ) );
                    out.write( ("window.i18n = Object.assign( window.i18n || {}, " + new Json().toJson( map ) + " );\n").getBytes( StandardCharsets.UTF_8 ) );
                } else if( part == null ) {
                    throw new IOException( "Missing part of a combined file" );
                } else {
                    try( InputStream in = ((URL)part).openStream() ) {
                        in.transferTo( out );
                    }
                    out.write( '\n' );
                }
            }
            return out.toByteArray();
        }
    }
}
