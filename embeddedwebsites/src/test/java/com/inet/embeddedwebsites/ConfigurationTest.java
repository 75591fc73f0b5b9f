/*
 * Drives the websites' configuration through the host's config API: the category and add dialog in
 * the structure, validation of the dialog's fields and target, duplicate paths across the list,
 * and what a save stores. A local HttpServer on a free port plays the target site. It answers by
 * path with 200, 500, redirects or a frame-forbidding header, so the target rules run without the
 * outside network. All tests share the data folder and host started in start. Each save sends a
 * complete one-item list. The private helpers build field maps, post them for validation and read
 * the messages back.
 */
package com.inet.embeddedwebsites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.config.Configuration;
import com.inet.http.PluginServlet;
import com.inet.plugin.DynamicExtensionManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The websites' configuration through the runner: structure, validation and save.
 */
class ConfigurationTest {

    private static final Gson GSON = new Gson();

    @TempDir
    static Path data;

    /**
     * Local HTTP server acting as the websites' target; targetRules stops it to get an unreachable
     * target.
     */
    private static HttpServer target;

    /**
     * Base URL with the port the server actually bound.
     */
    private static String targetBase;

    @BeforeAll
    static void start() throws Exception {
        HostClient.start( data );
        // One user, admin, holding the usersandgroupsmanager permission; the dialog checks below
        // send requests as admin.
        Files.writeString( data.resolve( "users.json" ), "{\"users\": [{\"name\": \"admin\", \"id\": \"u1\", \"permissions\": [\"usersandgroupsmanager\"]}]}" );
        // Port 0 lets the system pick a free port, which is then read back from the bound address.
        target = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        targetBase = "http://127.0.0.1:" + target.getAddress().getPort();
        target.createContext( "/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Status by path: /broken gives 500, any path starting with /moved gives 302, /loop
            // gives 307, and everything else, /framed included, gives 200.
            int status = path.equals( "/broken" ) ? 500 : path.startsWith( "/moved" ) ? 302 : path.equals( "/loop" ) ? 307 : 200;
            if( path.equals( "/framed" ) ) {
                exchange.getResponseHeaders().add( "X-Frame-Options", "SAMEORIGIN" );
            }
            // Only redirects get a Location header. /movedRelative points to the relative /framed
            // and /moved to the absolute /framed. /loop points to itself, so following it never
            // ends.
            if( status != 200 && status != 500 ) {
                exchange.getResponseHeaders().add( "Location", path.equals( "/movedRelative" ) ? "/framed" : targetBase + (path.equals( "/moved" ) ? "/framed" : "/loop") );
            }
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders( status, -1 );
            exchange.close();
        } );
        target.start();
    }

    @AfterAll
    static void stop() {
        target.stop( 0 );
    }

    @Test
    void structureHasTheCategoryWithTheStoredWebsitesAndTheAddDialog() throws Exception {
        // Saving first gives the item list exactly one entry, /wiki with its added slash.
        save( site( "wiki" ) );
        JsonObject category = JsonParser.parseString( HostClient.get( "/api/config" ) ).getAsJsonArray().get( 0 ).getAsJsonObject();
        assertEquals( "category.embeddedwebsites", category.getAsJsonObject( "category" ).get( "key" ).getAsString() );
        assertEquals( "Embedded Websites", category.getAsJsonObject( "category" ).get( "label" ).getAsString() );
        assertTrue( category.get( "icon" ).getAsString().endsWith( "structure/embeddedwebsites_48.png" ) );
        JsonObject group = category.getAsJsonArray( "propertyGroups" ).get( 0 ).getAsJsonObject();
        assertEquals( "embeddedwebsites.add", group.getAsJsonObject( "group" ).get( "key" ).getAsString() );
        JsonObject list = group.getAsJsonArray( "properties" ).get( 0 ).getAsJsonObject();
        assertEquals( "ItemListembeddedwebsites", list.get( "type" ).getAsString() );
        assertEquals( "/wiki", list.getAsJsonArray( "items" ).get( 0 ).getAsJsonObject().get( "path" ).getAsString() );

        // A null user makes the request anonymous; dialogFields keeps the fields in answer order,
        // so the key order is checked as well.
        Map<String, String> fields = dialogFields( null );
        assertEquals( List.of( "name", "description", "path", "color", "targetUrl", "openTargetUrl", "loginRequired", "selectiveLoginMissing",
                               "embeddedWebsitesIcons", "icon", "iconPath" ), new ArrayList<>( fields.keySet() ) );
        // A new website's color defaults to a six-digit lowercase hex value.
        assertTrue( fields.get( "color" ).matches( "#[0-9a-f]{6}" ) );
        // The anonymous user gets selectiveLoginMissing with a permission message instead of the
        // selectiveLogin field that admin gets.
        assertTrue( fields.get( "selectiveLoginMissing" ).contains( "permission" ) );
        assertTrue( dialogFields( "admin" ).containsKey( "selectiveLogin" ) );
        // With only remotegui listed as plug-in, even admin gets the missing plug-in message;
        // finally clears the property so later loads see the default plug-in set.
        System.setProperty( "host.plugins", "remotegui" );
        try {
            assertTrue( dialogFields( "admin" ).get( "selectiveLoginMissing" ).contains( "plug-in" ) );
        } finally {
            System.clearProperty( "host.plugins" );
        }
    }

    @Test
    void fieldRules() throws Exception {
        // A servlet registered at /taken gives the path rule a clash with another part of the
        // server.
        DynamicExtensionManager.getInstance().register( PluginServlet.class, () -> "/taken" );
        save( site( "wiki" ) );
        // containsAll allows further messages; the list itself is the failure message.
        List<String> empty = validate( fields( "", "", "" ) );
        assertTrue( empty.containsAll( List.of( "The name must not be empty.", "The path must not be empty.", "The color must not be empty." ) ), empty.toString() );
        // A lone slash gets only the empty message, so the leading slash is not counted as
        // content.
        assertEquals( List.of( "The path must not be empty." ), validate( fields( "x", "/", "#fff" ) ) );
        // Both rules fire for one path, in this order.
        assertEquals( List.of( "The path must not contain a slash after its first character.", "The path may only contain letters, digits, '-', '_' and '.'." ),
                      validate( fields( "x", "/a/b", "#fff" ) ) );
        assertEquals( List.of( "The path may only contain letters, digits, '-', '_' and '.'." ), validate( fields( "x", "wi ki", "#fff" ) ) );
        // The clash is found regardless of case and with or without the leading slash.
        assertEquals( List.of( "This path is already used by another part of the server." ), validate( fields( "x", "/Taken", "#fff" ) ) );
        assertEquals( List.of( "This path is already used by another part of the server." ), validate( fields( "x", "taken", "#fff" ) ) );
        // a website's own servlet is no other servlet
        assertEquals( List.of(), validate( fields( "x", "/wiki", "#fff" ) ) );
        // Letters, digits, '-', '_' and '.' are all allowed.
        assertEquals( List.of(), validate( fields( "x", "my-site_2.0", "#fff" ) ) );
    }

    @Test
    void targetRules() throws Exception {
        // With openTargetUrl false the page frames the target, so the target is fetched and its
        // frame header is checked.
        assertEquals( List.of(), validate( target( targetBase + "/ok", "false" ) ) );
        String framed = "The target does not allow being shown in a frame (X-Frame-Options).";
        assertEquals( List.of( framed ), validate( target( targetBase + "/framed", "false" ) ) );
        // Redirects are followed, both absolute and relative, until /framed answers with the
        // header.
        assertEquals( List.of( framed ), validate( target( targetBase + "/moved", "false" ) ) );
        assertEquals( List.of( framed ), validate( target( targetBase + "/movedRelative", "false" ) ) );
        // The loop never settles, so a cap on redirects ends it with its own message.
        assertEquals( List.of( "The target redirects too many times." ), validate( target( targetBase + "/loop", "false" ) ) );
        assertEquals( List.of( "The target answered with the HTTP status 500." ), validate( target( targetBase + "/broken", "false" ) ) );
        // opened directly, a target is only checked for being reachable
        assertEquals( List.of(), validate( target( targetBase + "/framed", "true" ) ) );
        // A URL without a protocol fails to parse, and the message carries the parser's reason.
        assertEquals( List.of( "The target URL is not valid: no protocol: wiki.example" ), validate( target( "wiki.example", "true" ) ) );
        // Once stopped, the port refuses connections; only the prefix is checked, since the rest
        // of the message comes from the connection error.
        target.stop( 0 );
        List<String> unreachable = validate( target( targetBase + "/ok", "true" ) );
        assertEquals( 1, unreachable.size() );
        assertTrue( unreachable.get( 0 ).startsWith( "The target URL is not valid: " ), unreachable.toString() );
    }

    @Test
    void duplicatePathsIgnoringCase() throws Exception {
        String list = GSON.toJson( List.of( site( "/Wiki" ), site( "/wiki" ) ) );
        // Validating the category key checks the whole list, where /Wiki and /wiki count as one
        // path.
        assertEquals( List.of( "Two websites have the same path." ), messages( "category.embeddedwebsites", Map.of( "embeddedwebsites", list ) ) );
        assertEquals( List.of(), messages( "category.embeddedwebsites", Map.of( "embeddedwebsites", GSON.toJson( List.of( site( "/wiki" ), site( "/wiki2" ) ) ) ) ) );
    }

    @Test
    void saveAddsTheSlashStoresUploadedIconsAndRemovesFoldersOfGoneWebsites() throws Exception {
        Map<String, String> wiki = site( "wiki" );
        wiki.put( "icon", "/opt/logo.png" );
        wiki.put( "embeddedWebsitesIcons", GSON.toJson( Map.of( "64", Map.of( "data", HostClient.pngDataUrl( 64, 64 ) ) ) ) );
        // The saved path gains its slash and iconPath is set to it. The icon field is not stored,
        // and the uploaded 64 px image becomes a file in the website's icon folder.
        JsonObject answer = JsonParser.parseString( save( wiki ) ).getAsJsonObject();
        assertEquals( "SAVE", answer.get( "state" ).getAsString() );
        JsonObject stored = stored().get( 0 ).getAsJsonObject();
        assertEquals( "/wiki", stored.get( "path" ).getAsString() );
        assertEquals( "/wiki", stored.get( "iconPath" ).getAsString() );
        assertNull( stored.get( "icon" ) );
        assertTrue( Files.exists( icons().resolve( "wiki/64.png" ) ) );

        // A list without wiki removes wiki's icon folder.
        save( site( "other" ) );
        assertFalse( Files.exists( icons().resolve( "wiki" ) ) );
        assertEquals( "/other", stored().get( 0 ).getAsJsonObject().get( "path" ).getAsString() );
    }

    @Test
    void renamedPathKeepsItsIcons() throws Exception {
        Map<String, String> wiki = site( "/wiki" );
        wiki.put( "embeddedWebsitesIcons", GSON.toJson( Map.of( "64", Map.of( "data", HostClient.pngDataUrl( 64, 64 ) ) ) ) );
        save( wiki );
        Map<String, String> renamed = site( "wiki2" );
        // iconPath names the folder the icons were saved under; saving under wiki2 moves them
        // there and leaves no wiki folder.
        renamed.put( "iconPath", "/wiki" );
        save( renamed );
        assertTrue( Files.exists( icons().resolve( "wiki2/64.png" ) ) );
        assertFalse( Files.exists( icons().resolve( "wiki" ) ) );
    }

    private static Path icons() {
        // Root of the per-website icon folders inside the data folder.
        return data.resolve( "persistence/images/embeddedwebsites" );
    }

    private static Map<String, String> site( String path ) {
        // A mutable copy, so tests can add icon, iconPath and other keys.
        return new HashMap<>( Map.of( "name", "Site " + path, "path", path, "color", "#336699", "targetUrl", "https://example.com/" ) );
    }

    private static String save( Map<String, String> site ) throws Exception {
        // Sends a whole list of one site, which replaces the stored list.
        return HostClient.post( "/api/config/save", GSON.toJson( Map.of( "embeddedwebsites", GSON.toJson( List.of( site ) ) ) ) );
    }

    private static JsonArray stored() {
        // Reads the stored list straight from Configuration, without going through the HTTP API.
        return JsonParser.parseString( new Configuration().get( "embeddedwebsites" ) ).getAsJsonArray();
    }

    private static Map<String, String> fields( String name, String path, String color ) {
        return Map.of( "name", name, "path", path, "color", color );
    }

    private static Map<String, String> target( String url, String openTargetUrl ) {
        return Map.of( "targetUrl", url, "openTargetUrl", openTargetUrl );
    }

    private static List<String> validate( Map<String, String> fields ) throws Exception {
        // Validation against the add dialog's key checks the fields of one website.
        return messages( "embeddedwebsites.add", fields );
    }

    private static List<String> messages( String key, Map<String, String> fields ) throws Exception {
        List<String> messages = new ArrayList<>();
        // Keeps only each message's msg text, in answer order.
        for( JsonElement message : JsonParser.parseString( HostClient.post( "/api/config/validate?key=" + key, GSON.toJson( fields ) ) ).getAsJsonArray() ) {
            messages.add( message.getAsJsonObject().get( "msg" ).getAsString() );
        }
        return messages;
    }

    /**
     * @return the add dialog's fields by key, with their values
     */
    private static Map<String, String> dialogFields( String user ) throws Exception {
        // The same path into the structure as in the first test: first category, first group,
        // first property, which is the item list.
        JsonObject list = JsonParser.parseString( HostClient.send( "/api/config", null, user ).body() ).getAsJsonArray().get( 0 ).getAsJsonObject()
                                    .getAsJsonArray( "propertyGroups" ).get( 0 ).getAsJsonObject().getAsJsonArray( "properties" ).get( 0 ).getAsJsonObject();
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        // The add dialog is the list's first row action; its fields sit under
        // embeddedwebsites.add.group.
        for( JsonElement field : list.getAsJsonArray( "rowActions" ).get( 0 ).getAsJsonObject().getAsJsonObject( "properties" ).getAsJsonArray( "embeddedwebsites.add.group" ) ) {
            JsonElement value = field.getAsJsonObject().get( "value" );
            // A field with no value maps to null.
            fields.put( field.getAsJsonObject().get( "key" ).getAsString(), value == null ? null : value.getAsString() );
        }
        return fields;
    }
}
