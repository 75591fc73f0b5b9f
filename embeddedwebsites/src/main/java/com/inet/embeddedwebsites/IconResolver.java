package com.inet.embeddedwebsites;

import com.inet.html.utils.Logger;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.image.ImageScaler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import javax.annotation.SuppressFBWarnings;

public class IconResolver
{

    private static ImageScaler.ImageScalerResult loadScaledImageData( String path, int size )
    {
        PersistenceEntry iconFolder =
                                            Persistence.getInstance().resolve( "images/embeddedwebsites" + path );
        List<PersistenceEntry> children = iconFolder.getChildren();
        int smallestDiff = Integer.MAX_VALUE;
        String filename = "";
        for( PersistenceEntry persistenceEntry : children )
        {
            String name = persistenceEntry.getName();
            // Entries are expected to be named by pixel size, such as 64.png; a non-numeric name
            // or one without a dot is skipped.
            int iconSize;
            try
            {
                iconSize = Integer.parseInt( name.substring( 0, name.lastIndexOf( "." ) ) );
            }
            catch( RuntimeException e )
            {
                continue;
            }
            smallestDiff = Math.min( smallestDiff, Math.abs( iconSize - size ) );
            // Ties go to the later entry: for request 48 with 32.png and 64.png both 16 away, the
            // last one iterated wins.
            if( smallestDiff == Math.abs( iconSize - size ) )
            {
                filename = persistenceEntry.getName();
            }
        }
        PersistenceEntry selectedIcon = iconFolder.resolve( filename );
        // The difference is an absolute value and never negative, so this branch never returns; an
        // empty directory leaves the filename empty and the failure surfaces in the try below.
        if( smallestDiff == -1 )
        {
            return null;
        }
        try (InputStream inputStream = selectedIcon.getInputStream();)
        {
            return ImageScaler.scale( inputStream, size );
        }
        catch( Exception e )
        {
            // Any read or scaling failure yields null so the caller falls through to the next
            // source.
            return null;
        }
    }

    private static URL findSizedIconUrl( String path, int size )
    {
        PersistenceEntry imageIcon = Persistence.getInstance().resolve( "images/embeddedwebsites" + path )
                                                .resolve( size + ".png" );
        if( imageIcon.exists() )
        {
            return imageIcon.toURL();
        }
        return null;
    }

    /**
     * Resolves which icon should be used and prepares it for the client
     * 
     * 
     * @param  size
     *            the requested icon size
     * @param  path
     *            the module path, used to find the icon directory in persistence
     * @param  iconUrl
     *            the configured icon file
     * @return         the icon URL for the client
     */
    @SuppressFBWarnings(value = { "PATH_TRAVERSAL_IN", "URLCONNECTION_SSRF_FD" }, justification = "The icon URL has to be set up in the configuration by an administrtor")
    public static URL resolveIconUrl( int size, String path, String iconUrl )
    {
        // Order of sources: exact size file, closest size scaled, configured icon file scaled,
        // configured icon file unscaled, bundled fallback.
        URL url = null;
        //search for an icon with exactly the requested size
        if(!StringFunctions.isEmpty( path )) 
        {
            url = findSizedIconUrl( path, size );
        }
        //otherwise scale the icon with the closest size from the directory
        if( url == null && !StringFunctions.isEmpty( path ) )
        {
            try
            {
                ImageScaler.ImageScalerResult result = loadScaledImageData( path, size );
                if( result != null )
                {
                    // The scaled bytes are returned inline as a data URL instead of being stored
                    // back to persistence; a scaled icon is marked with the "scaled" fragment.
                    url = new URL( "data:image/png;base64," + Base64.getEncoder().encodeToString( result.getImageData() ) + (result.isScaled() ? "#scaled" : "") );
                }
            }
            catch( MalformedURLException e )
            {
                Logger.warning( e );
            }
        }
        //if no url was found and iconUrl is set try to access what is given
        if( url == null && !StringFunctions.isEmpty( iconUrl ) )
        {
            try
            {
                url = new File( iconUrl ).toURI().toURL();
                try (InputStream stream = url.openStream())
                {
                    ImageScaler.ImageScalerResult result = ImageScaler.scale( stream, size );
                    String resultString = "data:image/png;base64," + Base64.getEncoder()
                                                                           .encodeToString( result.getImageData() ) + (result.isScaled() ? "#scaled" : "");
                    url = new URL( resultString );
                }
                catch( IOException e )
                {
                    // On failure no URL is kept, so the next branch checks the file unscaled.
                    url = null;
                    Logger.warning( e );
                }
            }
            catch( MalformedURLException e )
            {
                Logger.warning( e );
            }
        }
        //if iconUrl leads to nothing use the url as the path for an image file
        if( url == null && !StringFunctions.isEmpty( iconUrl ) )
        {
            try
            {
                if( !IOFunctions.isPathTraversal(iconUrl) )
                {
                    File file = new File( iconUrl );
                    if( file.exists() )
                    {
                        url = file.toURI().toURL();
                    }
                }
            }
            catch( MalformedURLException e )
            {
                Logger.warning( e );
            }
        }

        if( url != null )
        {
            return url;
        }
        // Fallback tiers: up to 48 gets 48, up to 128 gets 128, larger gets 256.
        if( size <= 48 )
        {
            return IconResolver.class.getResource( "/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_48.png" );

        }
        else if( size <= 128 )
        {
            return IconResolver.class.getResource( "/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_128.png" );
        }
        else
        {
            return IconResolver.class.getResource( "/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_256.png" );
        }
    }
}
