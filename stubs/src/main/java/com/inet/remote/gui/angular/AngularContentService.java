// Stand-in for the host server's API: serves pages, files and errors of the web interface.
package com.inet.remote.gui.angular;

import com.inet.error.BaseErrorCode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AngularContentService {

    /**
     * Answers the module's template as HTML, with each ${key} of the map and ${module.name} replaced, HTML-escaped.
     */
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> replacements, ModuleMetaData data ) throws IOException {
        String page;
        try( InputStream in = data.getTemplateUrl().openStream() ) {
            page = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        Map<String, String> values = new HashMap<>( replacements );
        values.put( "module.name", data.getName() );
        for( Map.Entry<String, String> entry : values.entrySet() ) {
            page = page.replace( "${" + entry.getKey() + "}", escapeHtml( entry.getValue() ) );
        }
        response.setContentType( "text/html;charset=UTF-8" );
        response.getOutputStream().write( page.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Answers the file at the URL.
     *
     * @throws FileNotFoundException if the URL is null or cannot be read
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL url, String fileName, boolean allowCaching ) throws IOException {
        if( url == null ) {
            throw new FileNotFoundException( "No file" );
        }
        byte[] content;
        try( InputStream in = url.openStream() ) {
            content = in.readAllBytes();
        } catch( IOException e ) {
            throw new FileNotFoundException( url + ": " + e.getMessage() );
        }
        response.setContentType( URLConnection.guessContentTypeFromName( url.getPath() ) );
        response.getOutputStream().write( content );
    }

    /**
     * Writes the error code and message; the status stays if it is already an error, else it is 500.
     */
    public static void handleError( HttpServletRequest request, HttpServletResponse response, String methodName, String fileName, BaseErrorCode code, Throwable error ) throws IOException {
        if( response.getStatus() < 400 ) {
            response.setStatus( 500 );
        }
        response.setContentType( "text/plain;charset=UTF-8" );
        response.getWriter().write( methodName + ": " + code + ": " + error.getMessage() );
    }

    private static String escapeHtml( String value ) {
        return value == null ? "" : value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ).replace( "'", "&#39;" );
    }
}
