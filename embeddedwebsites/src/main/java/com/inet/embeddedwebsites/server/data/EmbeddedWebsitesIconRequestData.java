package com.inet.embeddedwebsites.server.data;

import com.inet.annotations.JsonData;

import java.util.HashMap;

/**
 * Server side data for requesting an emmbeddedwebsites-icon.
 */
@JsonData
public class EmbeddedWebsitesIconRequestData
{
  /**
   * Either a data URL to scale, or empty so the icon is looked up from the path and icon entries
   * in additionalValues.
   */
  private String base64Image;

  /**
   * Passed to the scaler and the icon resolver as the wanted maximum edge length.
   */
  private int size;

  /**
   * The service reads the "path" and "icon" entries from this map.
   */
  private HashMap<String, String> additionalValues;

  /**
   * The base64 encoded icon. Will be empty when fetching an icon by path.
   *
   * @return the icon
   */
  public String getBase64Image()
  {
    return base64Image;
  }

  /**
   * The requested max dimension of an icon
   *
   * @return the requested icon size
   */
  public int getSize()
  {
    return size;
  }

  /**
   * Additional values for the icon.
   *
   * @return these values
   */
  public HashMap<String, String> getAdditionalValues()
  {
    return additionalValues;
  }
}
