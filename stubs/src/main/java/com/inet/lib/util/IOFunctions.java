// Stand-in for the host server's API: stream and path helpers.
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class IOFunctions {

    public static byte[] readBytes( InputStream in ) throws IOException {
        return in.readAllBytes();
    }

    public static void copyData( InputStream in, OutputStream out ) throws IOException {
        in.transferTo( out );
    }

    /**
     * @return true if a segment of the path is "..", so it could leave the folder it is resolved in
     */
    public static boolean isPathTraversal( String path ) {
        return Arrays.asList( path.split( "[/\\\\]" ) ).contains( ".." );
    }
}
