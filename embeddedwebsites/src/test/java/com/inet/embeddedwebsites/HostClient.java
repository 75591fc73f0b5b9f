package com.inet.embeddedwebsites;

import host.HostRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Loads the plug-in into the host runner, serves it on a free port of 127.0.0.1 and calls it as a browser would.
 */
final class HostClient {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private static int port;

    /**
     * The data folder is set as a system property before the plug-in is loaded, so that the load
     * already sees this folder.
     */
    static void start( Path data ) throws Exception {
        System.setProperty( "host.data", data.toString() );
        HostRunner.load( HostRunner.PLUGIN_CLASS );
        // Port 0 lets the system pick a free port. The port it picked is read back, and every
        // later request is sent to it, so start must run before any send.
        port = HostRunner.start( 0 ).getConnector().getLocalPort();
    }

    /**
     * @param user the HTTP Basic user name, or null for anonymous
     * @param body the POST body, or null for a GET
     */
    static HttpResponse<String> send( String path, String body, String user ) throws Exception {
        return send( path, body, user, HttpResponse.BodyHandlers.ofString() );
    }

    static <T> HttpResponse<T> send( String path, String body, String user, HttpResponse.BodyHandler<T> handler ) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + port + path ) );
        if( user != null ) {
            // Every user gets the same password, so only the name varies between tests. For
            // example, the user "ann" sends "ann:secret" in Base64.
            request.header( "Authorization", "Basic " + Base64.getEncoder().encodeToString( (user + ":secret").getBytes( StandardCharsets.UTF_8 ) ) );
        }
        // Only null makes a GET. An empty string is still sent as a POST with an empty body.
        request.method( body == null ? "GET" : "POST", body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString( body ) );
        return HTTP.send( request.build(), handler );
    }

    static String get( String path ) throws Exception {
        return send( path, null, null ).body();
    }

    static String post( String path, String body ) throws Exception {
        return send( path, body, null ).body();
    }

    /**
     * @return a PNG image of that size
     */
    static byte[] png( int width, int height ) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new ARGB image has only transparent pixels. The tests use nothing but its size.
        ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB ), "png", png );
        return png.toByteArray();
    }

    /**
     * @return a data URL of a PNG image of that size
     */
    static String pngDataUrl( int width, int height ) throws Exception {
        return "data:image/png;base64," + Base64.getEncoder().encodeToString( png( width, height ) );
    }
}
