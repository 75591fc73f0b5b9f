/*
 * Checks how the saved websites list becomes start-page modules and served pages. A list stored
 * before the host starts is picked up at start, and each saved list replaces the one before. Each
 * page frames its target or redirects to it. The tests also check which modules a user sees, from
 * the users and nested groups in users.json and each website's login mode. visible reads the
 * module names as seen by a user sent with HTTP Basic, or anonymously for null.
 */
package com.inet.embeddedwebsites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.inet.config.Configuration;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stored websites as start-page modules and pages, through the runner.
 */
class ModulesTest {

    private static final Gson GSON = new Gson();

    @TempDir
    static Path data;

    /**
     * The modules right after the start, from the list stored before it.
     */
    private static List<String> atStart;

    @BeforeAll
    static void start() throws Exception {
        // Set before the Configuration write below; HostClient.start sets it again to the same
        // folder.
        System.setProperty( "host.data", data.toString() );
        // Users ann, bob and eve; bob is in g-sub, whose parent chain runs g-sub, g-team, g-staff.
        Files.writeString( data.resolve( "users.json" ), "{\"users\": [{\"name\": \"ann\", \"id\": \"u-ann\"}, {\"name\": \"bob\", \"id\": \"u-bob\", \"groups\": [\"g-sub\"]},"
                                                         + " {\"name\": \"eve\", \"id\": \"u-eve\"}],"
                                                         + " \"groups\": [{\"id\": \"g-staff\"}, {\"id\": \"g-team\", \"parent\": \"g-staff\"}, {\"id\": \"g-sub\", \"parent\": \"g-team\"}]}" );
        // Stored before the start, so only the start itself can turn it into a module.
        new Configuration().put( "embeddedwebsites", list( site( "Stored", "/stored", "false", null ) ) );
        HostClient.start( data );
        // Captured during setup, since the tests save over this list afterwards.
        atStart = visible( null );
    }

    @Test
    void storedListBecomesPagesAndModulesAndANewListReplacesIt() throws Exception {
        assertEquals( List.of( "Stored" ), atStart );
        save( list( site( "Wiki", "wiki", "false", null ), site( "Shop", "shop", "false", null ) ) );
        // Modules keep the saved list's order.
        assertEquals( List.of( "Wiki", "Shop" ), visible( null ) );
        assertEquals( 200, HostClient.send( "/wiki", null, null ).statusCode() );
        assertEquals( 404, HostClient.send( "/stored", null, null ).statusCode() );

        save( list( site( "Docs", "docs", "false", null ) ) );
        assertEquals( List.of( "Docs" ), visible( null ) );
        assertEquals( 404, HostClient.send( "/wiki", null, null ).statusCode() );
        // Paths below a website's path are served as well.
        assertEquals( 200, HostClient.send( "/docs/index", null, null ).statusCode() );
    }

    @Test
    void pageFramesTheTargetOrRedirectsToIt() throws Exception {
        Map<String, String> direct = site( "Shop", "shop", "false", null );
        direct.put( "openTargetUrl", "true" );
        // The ampersand in the name checks HTML escaping of the title.
        save( list( site( "Wiki & Co", "wiki", "false", null ), direct ) );
        String page = HostClient.get( "/wiki" );
        assertTrue( page.contains( "<title>Wiki &amp; Co</title>" ), page );
        // The target's query ampersand is escaped inside the iframe attribute.
        assertTrue( page.contains( "<iframe src=\"https://example.com/wiki?a=1&amp;b=2\"" ), page );
        HttpResponse<String> redirect = HostClient.send( "/shop", null, null );
        assertEquals( 302, redirect.statusCode() );
        // The redirect's Location carries the target unescaped.
        assertEquals( "https://example.com/shop?a=1&b=2", redirect.headers().firstValue( "Location" ).orElse( null ) );
    }

    @Test
    void loginRules() throws Exception {
        // One website for each login mode: none, any login, selective by user, by group and by the
        // allusers group.
        save( list( site( "Open", "open", "false", null ), site( "Login", "login", "true", null ),
                    site( "Ann", "ann", "selective", "{\"user\": [{\"id\": \"u-ann\"}]}" ),
                    site( "Staff", "staff", "selective", "{\"group\": [{\"id\": \"g-staff\"}]}" ),
                    site( "All", "all", "selective", "{\"group\": [{\"id\": \"allusers\"}]}" ) ) );
        // Anonymous sees only the website that needs no login.
        assertEquals( List.of( "Open" ), visible( null ) );
        // ann sees the login website, the one naming her and the allusers one, but not Staff.
        assertEquals( List.of( "Open", "Login", "Ann", "All" ), visible( "ann" ) );
        // bob is in g-sub, a sub-group of g-team, a sub-group of g-staff
        assertEquals( List.of( "Open", "Login", "Staff", "All" ), visible( "bob" ) );
        // eve is in no group, so she sees only the general ones.
        assertEquals( List.of( "Open", "Login", "All" ), visible( "eve" ) );
        // a name that is not in users.json is anonymous
        assertEquals( List.of( "Open" ), visible( "nobody" ) );
    }

    private static Map<String, String> site( String name, String path, String loginRequired, String selectiveLogin ) {
        // targetUrl is the fixed base plus the path with its slashes removed, followed by the
        // query a=1&b=2.
        Map<String, String> site = new java.util.HashMap<>( Map.of( "name", name, "path", path, "color", "#336699", "loginRequired", loginRequired,
                                                                    "targetUrl", "https://example.com/" + path.replace( "/", "" ) + "?a=1&b=2" ) );
        // selectiveLogin is only set for the selective mode.
        if( selectiveLogin != null ) {
            site.put( "selectiveLogin", selectiveLogin );
        }
        return site;
    }

    @SafeVarargs
    private static String list( Map<String, String>... sites ) {
        // The list goes as one JSON string, which save wraps again.
        return GSON.toJson( List.of( sites ) );
    }

    private static void save( String list ) throws Exception {
        HostClient.post( "/api/config/save", GSON.toJson( Map.of( "embeddedwebsites", list ) ) );
    }

    /**
     * A null user asks anonymously; names come back in module order.
     */
    private static List<String> visible( String user ) throws Exception {
        List<String> names = new ArrayList<>();
        for( JsonElement module : JsonParser.parseString( HostClient.send( "/api/modules", null, user ).body() ).getAsJsonArray() ) {
            names.add( module.getAsJsonObject().get( "name" ).getAsString() );
        }
        return names;
    }
}
