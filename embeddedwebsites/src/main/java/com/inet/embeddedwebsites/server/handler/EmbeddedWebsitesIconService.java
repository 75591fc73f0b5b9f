/*
 * Answers the client call that loads an embedded website icon and returns it as a base64 data URL.
 * invoke passes the request to serve, which passes it to fetchIcon. fetchIcon handles two cases.
 * When no image data is sent, it resolves an icon URL from the request's path, icon name and size,
 * and copies the bytes as they are. When image data is sent, it must be a data URL, and it is
 * scaled to the requested size and re-encoded as PNG. Any failure is logged and produces a
 * response with a null image that is not marked as scaled.
 */
package com.inet.embeddedwebsites.server.handler;

import com.inet.embeddedwebsites.IconResolver;
import com.inet.embeddedwebsites.server.data.EmbeddedWebsitesIconRequestData;
import com.inet.embeddedwebsites.server.data.EmbeddedWebsitesIconResponseData;
import com.inet.html.utils.Logger;
import com.inet.http.utils.MimeTypes;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.image.ImageScaler;
import com.inet.remote.gui.angular.ServiceMethod;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import javax.annotation.SuppressFBWarnings;

/**
 * Request handler for loading an embeddedwebsites-icon.
 */
public class EmbeddedWebsitesIconService extends ServiceMethod<EmbeddedWebsitesIconRequestData, EmbeddedWebsitesIconResponseData>
{

  @Override
  public String getMethodName()
  {
    // This name matches the loader method name that EmbeddedWebsitesIconConfigProperty registers,
    // which is how the icon property reaches this service.
    return "getEmbeddedWebsitesIcon";
  }

  @Override
  public short getMethodType()
  {
    return 1;
  }

  public EmbeddedWebsitesIconResponseData serve( HttpServletRequest req, HttpServletResponse resp, EmbeddedWebsitesIconRequestData requestData )
  {
    return fetchIcon(requestData);
  }

  @SuppressWarnings( "resource" )
  @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "Only hard coded URLs are opened.")
  EmbeddedWebsitesIconResponseData fetchIcon( EmbeddedWebsitesIconRequestData requestData )
  {
    try {
      String iconString = null;
      // An empty image means the client wants a stored icon looked up by path and name. Otherwise
      // the client sent its own image to be scaled.
      if (StringFunctions.isEmpty(requestData.getBase64Image())) {
        // These keys match the additionalRequestedProperties list of the icon property. A null map
        // throws here, and the outer catch turns that into the empty response.
        String iconPath = requestData.getAdditionalValues().get("path");
        String iconName = requestData.getAdditionalValues().get("icon");
        URL iconUrl = IconResolver.resolveIconUrl(requestData.getSize(), iconPath, iconName);
        // One connection gives the bytes and the content type, and its stream is closed.
        URLConnection urlCon = iconUrl.openConnection();
        try (InputStream is = urlCon.getInputStream()) {
          byte[] imageBytes = IOFunctions.readBytes(is);
          String contentType = urlCon.getContentType();
          // The content type comes first from the connection, then from the file name's extension,
          // and finally falls back to image/unknown. For example, a file named 96.png with no
          // connection type gets its type from the extension.
          if (contentType == null && iconUrl.getFile() != null) {
            contentType = MimeTypes.getMimeType(iconUrl.getFile());
          }
          if (contentType == null) {
            contentType = "image/unknown";
          }
          // The result has the form "data:<type>;base64,<bytes>", which the client can use
          // directly as an image source.
          iconString = "data:" + contentType + ";base64," + Base64.getEncoder().encodeToString(imageBytes);
          // The resolved URL signals scaling through its fragment: a URL ending in #scaled marks
          // the response as scaled.
          boolean isScaled = "scaled".equals(iconUrl.getRef());
          return new EmbeddedWebsitesIconResponseData(iconString, isScaled);
        } catch (Throwable t) {
          Logger.error(t);
        }
      } else {
        URL url = new URL(requestData.getBase64Image());
        // Only inline data URLs are opened, so other protocols such as http never cause a network
        // fetch. They throw here and fall through to the empty response.
        if (!"data".equalsIgnoreCase(url.getProtocol())) {
          throw new IllegalArgumentException("Unsupported image URL protocol: " + url.getProtocol());
        }
        try (InputStream is = url.openStream()) {
          // ImageScaler reports whether it changed the image, and its output is always labelled as
          // PNG.
          ImageScaler.ImageScalerResult imageScalerResult = ImageScaler.scale(new FastByteArrayInputStream(IOFunctions.readBytes(is)), requestData.getSize());
          iconString = "data:image/png;base64," + Base64.getEncoder().encodeToString(imageScalerResult.getImageData());
          return new EmbeddedWebsitesIconResponseData(iconString, imageScalerResult.isScaled());
        } catch (Throwable t) {
          Logger.error(t);
        }
      }
    } catch (Throwable t) {
      Logger.error(t);
    }
    // Reached after any logged failure in either branch.
    return new EmbeddedWebsitesIconResponseData(null, false);
  }

  @Override
  public Object invoke( HttpServletRequest req, HttpServletResponse resp, EmbeddedWebsitesIconRequestData requestData ) throws IOException
  {
    return serve(req, resp, requestData);
  }
}
