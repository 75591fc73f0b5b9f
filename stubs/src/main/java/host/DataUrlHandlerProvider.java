// Stand-in for the host server: it reads data: URLs (RFC 2397, base64 or plain).
package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DataUrlHandlerProvider extends URLStreamHandlerProvider {

    @Override
    public URLStreamHandler createURLStreamHandler( String protocol ) {
        if( !"data".equals( protocol ) ) {
            return null;
        }
        return new URLStreamHandler() {

            @Override
            protected void parseURL( URL u, String spec, int start, int limit ) {
                // all after "data:" is the data; new URL has already split off an optional #ref and ends limit before it
                setURL( u, "data", null, -1, null, null, spec.substring( start, limit ), null, u.getRef() );
            }

            @Override
            protected URLConnection openConnection( URL u ) {
                return new DataConnection( u );
            }
        };
    }

    private static class DataConnection extends URLConnection {

        private final String mediaType;

        private final byte[] data;

        DataConnection( URL url ) {
            super( url );
            String path = url.getPath();
            int comma = path.indexOf( ',' );
            if( comma < 0 ) {
                throw new IllegalArgumentException( "No comma in data URL" );
            }
            String meta = path.substring( 0, comma );
            boolean base64 = meta.endsWith( ";base64" );
            meta = base64 ? meta.substring( 0, meta.length() - 7 ) : meta;
            // Only an empty media type gets the default: a URL such as data:;charset=UTF-8,abc
            // keeps ";charset=UTF-8" as its type in this stub, while RFC 2397 reads it as
            // text/plain;charset=UTF-8.
            mediaType = meta.isEmpty() ? "text/plain;charset=US-ASCII" : meta;
            data = base64 ? Base64.getDecoder().decode( path.substring( comma + 1 ) ) : percentDecode( path.substring( comma + 1 ) );
        }

        private static byte[] percentDecode( String text ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = text.getBytes( StandardCharsets.UTF_8 );
            for( int i = 0; i < bytes.length; i++ ) {
                if( bytes[i] == '%' && i + 2 < bytes.length ) {
                    out.write( Integer.parseInt( new String( bytes, i + 1, 2, StandardCharsets.US_ASCII ), 16 ) );
                    i += 2;
                } else {
                    out.write( bytes[i] );
                }
            }
            return out.toByteArray();
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public String getContentType() {
            return mediaType;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream( data );
        }
    }
}
