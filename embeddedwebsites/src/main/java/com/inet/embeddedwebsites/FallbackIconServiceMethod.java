package com.inet.embeddedwebsites;

import com.inet.error.BaseErrorCode;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Serve fallback icon for embedded websites.
 *
 */
public class FallbackIconServiceMethod extends ServiceMethod<Void, Void> {

    private int iconSize;

    /**
     * Create new instance of fallback icon service method for embedded websites.
     *
     * @param iconSize requested size if icon
     */
    public FallbackIconServiceMethod(int iconSize) {
        this.iconSize = iconSize;
    }

    public Void serveFallbackIcon(HttpServletRequest req, HttpServletResponse resp, Void dummy) throws IOException {

        URL fallback;
        // The size is fixed at construction; values up to 48 select the small image, anything
        // above selects the 128 image.
        if (iconSize <= 48) {
            fallback = getClass().getResource("/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_48.png");
        } else {
            fallback = getClass().getResource("/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_128.png");
        }

        try {
            // A missing resource shows up as FileNotFoundException and is answered with 404 plus
            // the standard error handling instead of propagating.
            AngularContentService.serveStaticContent(req, resp, fallback, "", true);
        } catch (FileNotFoundException ex) {
            // set 404 and forward
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            AngularContentService.handleError(req, resp, getMethodName(), "", BaseErrorCode.AccessDeniedOrFileNotExists, ex);
        }
        // The icon bytes go straight to the response, so there is no return value.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        return "getEmbeddedWebsitesFallbackIcon";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType() {
        // The method type value is passed to the remote GUI framework unchanged.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(HttpServletRequest req, HttpServletResponse resp, Void par) throws IOException {
        return serveFallbackIcon(req, resp, par);
    }

}
