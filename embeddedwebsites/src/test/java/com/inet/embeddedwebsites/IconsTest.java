/*
 * Checks icon lookup both through IconResolver directly and through the two icon services the host
 * serves. Stored icons are PNG files named by size under persistence/images/embeddedwebsites/path;
 * start writes wiki at 64 and docs at 32 and 128. The tests show the lookup order: the exact size
 * file, then the closest size scaled into a data URL, then the icon file scaled, then as it is,
 * then a fallback chosen by size tier. The icon service answers JSON with base64Image and a scaled
 * flag.
 */
package com.inet.embeddedwebsites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The icon services through the runner, and the order in which IconResolver picks an icon.
 */
class IconsTest {

    private static final Gson GSON = new Gson();

    @TempDir
    static Path data;

    @BeforeAll
    static void start() throws Exception {
        HostClient.start( data );
        // Files are written after the start, straight into the data folder the host uses.
        store( "wiki", 64 );
        store( "docs", 32 );
        store( "docs", 128 );
    }

    @Test
    void iconServiceAnswersTheStoredIconAsDataUrl() throws Exception {
        // additionalValues carries the website's path and icon; an empty icon means no icon file.
        JsonObject answer = icon( Map.of( "size", 64, "additionalValues", Map.of( "path", "/wiki", "icon", "" ) ) );
        assertTrue( answer.get( "base64Image" ).getAsString().startsWith( "data:image/png;base64," ) );
        assertEquals( 64, image( new URL( answer.get( "base64Image" ).getAsString() ) ).getWidth() );
        assertFalse( answer.get( "scaled" ).getAsBoolean() );
        // no 100 px file: the closest, 128.png, is scaled down, and the answer says so
        assertTrue( icon( Map.of( "size", 100, "additionalValues", Map.of( "path", "/docs", "icon", "" ) ) ).get( "scaled" ).getAsBoolean() );
        // the module tile uses the same resolver
        HostClient.post( "/api/config/save", GSON.toJson( Map.of( "embeddedwebsites", GSON.toJson( List.of( Map.of( "name", "Docs", "path", "/docs" ) ) ) ) ) );
        // Docs is the only saved website, so the first module is its tile.
        String tile = JsonParser.parseString( HostClient.get( "/api/modules" ) ).getAsJsonArray().get( 0 ).getAsJsonObject().get( "iconUrl" ).getAsString();
        assertTrue( tile.endsWith( "/images/embeddedwebsites/docs/128.png" ), tile );
    }

    @Test
    void fallbackIconServiceAnswersThe48PixelPng() throws Exception {
        // An empty body makes this a POST.
        HttpResponse<byte[]> response = HostClient.send( "/api/service/getEmbeddedWebsitesFallbackIcon", "", null, HttpResponse.BodyHandlers.ofByteArray() );
        assertEquals( 200, response.statusCode() );
        // Only the prefix is checked, since the header may carry parameters.
        assertTrue( response.headers().firstValue( "Content-Type" ).orElse( "" ).startsWith( "image/png" ) );
        assertEquals( 48, ImageIO.read( new ByteArrayInputStream( response.body() ) ).getWidth() );
    }

    @Test
    void iconServiceScalesOnlyDataUrls() throws Exception {
        // A 200x100 image asked for at 64 comes back 64x32, so the longer side is fitted and the
        // aspect ratio kept.
        JsonObject large = icon( Map.of( "size", 64, "base64Image", HostClient.pngDataUrl( 200, 100 ) ) );
        assertTrue( large.get( "scaled" ).getAsBoolean() );
        BufferedImage scaled = image( new URL( large.get( "base64Image" ).getAsString() ) );
        assertEquals( List.of( 64, 32 ), List.of( scaled.getWidth(), scaled.getHeight() ) );
        // An image already smaller than the size is not enlarged, and scaled is false.
        assertFalse( icon( Map.of( "size", 64, "base64Image", HostClient.pngDataUrl( 32, 32 ) ) ).get( "scaled" ).getAsBoolean() );
        Path secret = Files.writeString( data.resolve( "secret.txt" ), "secret" );
        // A file URL is not a data URL, so the answer carries no base64Image for it.
        JsonObject refused = icon( Map.of( "size", 64, "base64Image", secret.toUri().toString() ) );
        assertNull( refused.get( "base64Image" ) );
    }

    @Test
    void resolverTakesExactSizeThenClosestSizeScaled() throws Exception {
        assertTrue( IconResolver.resolveIconUrl( 64, "/wiki", "" ).toString().endsWith( "/images/embeddedwebsites/wiki/64.png" ) );
        // 128 is closer to 100 than 32 is
        URL closest = IconResolver.resolveIconUrl( 100, "/docs", "" );
        // The data protocol shows the 128 file was scaled in memory rather than served as a file.
        assertEquals( "data", closest.getProtocol() );
        assertEquals( 100, image( closest ).getWidth() );
    }

    @Test
    void resolverTakesTheIconFileScaledThenUnscaled() throws Exception {
        Path logo = data.resolve( "logo.png" );
        Files.write( logo, HostClient.png( 200, 200 ) );
        // A 200x200 file scaled to 64 wide.
        URL scaled = IconResolver.resolveIconUrl( 64, "/none", logo.toString() );
        assertEquals( 64, image( scaled ).getWidth() );
        // a file that is no image cannot be scaled: it is taken as it is
        Path text = Files.writeString( data.resolve( "logo.svg" ), "<svg/>" );
        assertEquals( text.toUri().toURL(), IconResolver.resolveIconUrl( 64, "/none", text.toString() ) );
    }

    @Test
    void missingIconFileGivesTheFallback() throws Exception {
        // The icon file is missing, so the fallback is used, and 64 falls in the 128 tier.
        assertTrue( IconResolver.resolveIconUrl( 64, "/none", "/no/such/logo.png" ).toString().endsWith( "embeddedwebsites_fallback_128.png" ) );
        JsonObject answer = icon( Map.of( "size", 64, "additionalValues", Map.of( "path", "/none", "icon", "/no/such/logo.png" ) ) );
        // Through the service the fallback image comes back at its own width of 128, though 64 was
        // asked for.
        assertEquals( 128, image( new URL( answer.get( "base64Image" ).getAsString() ) ).getWidth() );
    }

    @Test
    void fallbackTiers() {
        // A null path and icon are accepted. Tiers: up to 48 gives 48, 49 to 128 gives 128, above
        // 128 gives 256; each boundary is checked on both sides.
        assertTrue( IconResolver.resolveIconUrl( 48, null, null ).toString().endsWith( "embeddedwebsites_fallback_48.png" ) );
        assertTrue( IconResolver.resolveIconUrl( 49, "/none", "" ).toString().endsWith( "embeddedwebsites_fallback_128.png" ) );
        assertTrue( IconResolver.resolveIconUrl( 128, "/none", "" ).toString().endsWith( "embeddedwebsites_fallback_128.png" ) );
        assertTrue( IconResolver.resolveIconUrl( 129, "/none", "" ).toString().endsWith( "embeddedwebsites_fallback_256.png" ) );
    }

    private static void store( String path, int size ) throws Exception {
        Path file = data.resolve( "persistence/images/embeddedwebsites/" + path + "/" + size + ".png" );
        // The website's folder may not exist yet.
        Files.createDirectories( file.getParent() );
        Files.write( file, HostClient.png( size, size ) );
    }

    private static JsonObject icon( Map<String, Object> request ) throws Exception {
        return JsonParser.parseString( HostClient.post( "/api/service/getEmbeddedWebsitesIcon", GSON.toJson( request ) ) ).getAsJsonObject();
    }

    private static BufferedImage image( URL url ) throws Exception {
        // Reads all bytes first, so ImageIO decodes from memory.
        try( InputStream in = url.openStream() ) {
            return ImageIO.read( new ByteArrayInputStream( in.readAllBytes() ) );
        }
    }
}
