/*
 * Serves the bundled fallback PNG as the service method getEmbeddedWebsitesFallbackIcon, with the
 * image size fixed when the instance is created.
 */
package com.inet.embeddedwebsites;

import com.inet.error.BaseErrorCode;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

public class FallbackIconMethod extends ServiceMethod<Void,Void>
{

    /**
     * Sizes up to 48 select the 48 pixel image; anything larger, for example 64, selects the 128
     * pixel one.
     */
    private int size;

    public FallbackIconMethod( int size )
    {
        this.size = size;
    }

    public Void serveIcon( HttpServletRequest request, HttpServletResponse response, Void t ) throws IOException
    {
        URL resource = null;
        if( size <= 48 )
        {
            resource = this.getClass().getResource( "/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_48.png" );
        }
        else
        {
            resource = this.getClass().getResource( "/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_128.png" );
        }
        // If the resource cannot be read, the response is set to 404 and the error is reported
        // through the content service with the access-denied-or-missing code.
        try
        {
            AngularContentService.serveStaticContent( request, response, resource, "", true );
        }
        catch( FileNotFoundException e )
        {
            response.setStatus( HttpServletResponse.SC_NOT_FOUND );
            AngularContentService.handleError( request, response, getMethodName(), "", BaseErrorCode.AccessDeniedOrFileNotExists, e );
        }
        // Nothing is returned because the image has already been written to the response.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "getEmbeddedWebsitesFallbackIcon";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke( HttpServletRequest request,
                          HttpServletResponse response,
                          Void t )
        throws IOException
    {
        // Every request goes straight to serveIcon; the Void input is not used.
        return serveIcon( request, response, t );
    }
}
