package com.inet.embeddedwebsites.server.data;

import com.inet.annotations.JsonData;

/**
 * The embeddedwebsites-Icon response, containing the base64 encoded icon and if the image was scaled or not.
 */
@JsonData
public class EmbeddedWebsitesIconResponseData
{
  private String base64Image;

  /**
   * Set from the resolved URL's "scaled" ref or from the scaler's result.
   */
  private boolean scaled;

  /**
   * @param icon the icon as base64 data URL
   * @param isScaled true if the icon was scaled
   */
  public EmbeddedWebsitesIconResponseData(String icon, boolean isScaled)
  {
    // A null icon together with false is the failure answer the service sends.
    this.base64Image = icon;
    this.scaled = isScaled;
  }

  /**
   * The base64 encoded icon. Will be null when the icon could not be loaded.
   *
   * @return the icon
   */
  public String getBase64Image()
  {
    return base64Image;
  }

  /**
   * A boolean to inform the caller when the icon was scaled.
   *
   * @return true if the icon was scaled
   */
  public boolean isScaled()
  {
    return scaled;
  }
}
