package com.inet.embeddedwebsites.structure;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.AbstractIconConfigProperty;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.persistence.spi.PersistenceHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.SuppressFBWarnings;

/**
 * The {@link AbstractIconConfigProperty} implementation for embeddedwebsites icons.
 */
@JsonData
public class EmbeddedWebsitesIconConfigProperty extends AbstractIconConfigProperty
{
  /**
   * The sizes applied to the image.
   */
  @SuppressWarnings( "hiding" )
  public final static int[] ICON_SIZES = new int[]{ 64, 96, 256 };

  /**
   * Name of the warp method that is invoked to load icons from server.
   */
  private static final String ICON_LOADER_METHOD_NAME = "getEmbeddedWebsitesIcon";

  /**
   * Map key under which the uploaded icons travel in the config value.
   */
  private static final String VALUE_MAP_KEY = "embeddedWebsitesIcons";

  /**
   * The {@link List} of additional values to be send to the server for fetching an icon.
   */
  private List<String> additionalRequestedProperties = Arrays.asList("path", "icon");


  /**
   * Create a new ConfigProperty for embeddedwebsites icons supporting multiple image sizes.
   *
   * @param sortid the order key, properties will be sorted by this value in the UI
   * @param label of the property as shown in UI
   */
  public EmbeddedWebsitesIconConfigProperty(int sortid, String label)
  {
    super(sortid, VALUE_MAP_KEY, label, ICON_LOADER_METHOD_NAME, ICON_SIZES);
  }

  /**
   * Saves the uploaded icons inside a folder under images/embeddedwebsites/{folderName}.
   *
   * @param uploadValue the JSON value containing information about all images
   * @param folderName the starting point under embeddedwebsites
   * @param oldFolder the old storage location
   * @return the used folder name when there was a change, empty string when all images got removed from an old folder, null otherwise
   */
  @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "The path is relative and we've already made sure it can contain no traversals")
  public static String storeIcons( String uploadValue, String folderName, String oldFolder )
  {
    if (uploadValue == null) {
      return null;
    }
    // A leading slash is forced so the name joins "embeddedwebsites" as a path, e.g. "shop"
    // becomes "embeddedwebsites/shop".
    if (!folderName.startsWith("/")) {
      folderName = "/" + folderName;
    }
    final Json json = new Json();
    final HashMap<Integer, AbstractIconConfigProperty.UploadedIconDescription> uploadedIcons = json.fromJson(uploadValue, HashMap.class, Integer.class,
                                                                                                             AbstractIconConfigProperty.UploadedIconDescription.class);
    if (uploadedIcons != null && !uploadedIcons.isEmpty()) {
      // checkName cleans the combined name; substring(1) drops the first char it returns, and the
      // result is compared with oldFolder.
      folderName = PersistenceHelper.checkName("embeddedwebsites" + folderName).substring(1);
      boolean validAndChange = !folderName.equals(oldFolder);
      //all icons are saved into the folder, one file per size
      for (Map.Entry<Integer, AbstractIconConfigProperty.UploadedIconDescription> entry : uploadedIcons.entrySet()) {
        // An entry with data writes "<size>.png", e.g. key 96 gives 96.png; an entry without data
        // deletes that size.
        if (!StringFunctions.isEmpty(entry.getValue().getData())) {
          try {
            URL url = new URL(entry.getValue().getData());
            // Only data URLs are copied into storage, so no other URL is ever fetched.
            if (!"data".equalsIgnoreCase(url.getProtocol())) {
              throw new IllegalArgumentException("Unsupported image URL protocol: " + url.getProtocol());
            }
            PersistenceEntry iconFile = Persistence.getInstance().resolve("images");
            iconFile = iconFile.resolve(folderName).resolve(entry.getKey() + ".png");
            try (InputStream inps = url.openStream();
                 OutputStream out = iconFile.getOutputStream()) {
              IOFunctions.copyData(inps, out);
            }
          } catch (Throwable throwable) {
            //nothing to do
          }
        } else {
          PersistenceEntry iconFile = Persistence.getInstance().resolve("images");
          iconFile = iconFile.resolve(folderName).resolve(entry.getKey() + ".png");
          iconFile.deleteValue(); //an entry without data deletes the stored image
        }
      }
      //updating the folder name when all images got deleted
      if (getAvailableSizes(folderName).isEmpty()) {
        if (!StringFunctions.isEmpty(oldFolder)) {
          return ""; // empty old data
        }
        return null; // not showing any images
      }
      // The folder name is returned only when it differs from the stored one; an unchanged folder
      // returns null.
      if (validAndChange) {
        return folderName;
      }
    }
    return null;
  }

  /**
   * Get all available icon sizes from the given images folder.
   *
   * @param folder a folder name, must be relative to the images folder
   * @return a {@link List} of all available icon sizes
   */
  public static List<Integer> getAvailableSizes( String folder )
  {
    try {
      PersistenceEntry imageEntry = Persistence.getInstance().resolve("images");
      imageEntry = imageEntry.resolve(folder);
      if (imageEntry.exists()) {
        // File names are sizes: "256.png" gives 256; the list is sorted ascending.
        return imageEntry.walk("*.png").map( d -> d.getName().substring( 0, d.getName().length() - 4 ) ).map(name -> Integer.valueOf(name)).sorted().collect(Collectors.toList());
      } else {
        return Collections.emptyList();
      }
    } catch (IllegalArgumentException e) {
      //invalid path or image file name
      return Collections.emptyList();
    }
  }

}
