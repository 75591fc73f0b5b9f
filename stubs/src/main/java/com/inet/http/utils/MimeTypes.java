// Stand-in for the host server's API: the content type of a file name.
package com.inet.http.utils;

import java.net.URLConnection;

public class MimeTypes {

    public static String getMimeType( String fileName ) {
        return URLConnection.guessContentTypeFromName( fileName );
    }
}
