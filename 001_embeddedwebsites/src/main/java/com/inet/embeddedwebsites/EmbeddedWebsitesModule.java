package com.inet.embeddedwebsites;

import com.inet.annotations.JsonData;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Data structure holding all data for a embedded website.
 */
@JsonData
public class EmbeddedWebsitesModule {

    /**
     * Defaults are empty strings so that an instance made by the JSON mapping's no-arg constructor
     * has no null field for values missing from the stored entry.
     */
    private String name = "";

    private String description = "";

    private String path = "";

    private String color = "";

    private String icon = "";

    private String targetUrl = "";

    /**
     * Kept as the strings "true"/"false" as stored in the config JSON; the registry turns it into
     * a boolean with Boolean.valueOf, so any value other than "true" (ignoring case), including
     * null, counts as no login required.
     */
    private String loginRequired = "false";

    /**
     * Creates a instance of EmbeddedWebsitesModule.
     *
     * @param name         the name for the icon
     * @param description  the description for the icon
     * @param path         the path if this icon
     * @param color        the used color if this icon
     * @param icon         the logo for this icon
     * @param targetUrl    the target url if this icon
     * @param loginRequired if this module required a login
     */
    public EmbeddedWebsitesModule(String name, String description, String path, String color, String icon, String targetUrl, String loginRequired) {
        this.name = name;
        this.description = description;
        this.path = path;
        this.color = color;
        this.icon = icon;
        this.targetUrl = targetUrl;
        this.loginRequired = loginRequired;
    }

    /**
     * Empty constructor for the json mapping.
     */
    public EmbeddedWebsitesModule() {
    }

    /**
     * Get the appropriate icon for the embedded website
     * @param size size of the requested icon
     * @return the appropriate icon
     */
    public URL getIconUrl(int size) {
        // A string with a known scheme such as "http:" or "file:" is returned as a URL without any
        // check that it can be reached.
        try {
            // first check if it is a URL
            return new URL(icon);
        } catch (MalformedURLException ex) {
            // ignore this exception
        }

        // Reached only when the string is not a URL, e.g. a plain path like "C:\\logos\\app.png"
        // or "/opt/icons/app.png".
        try {
            // if it is not a URL try to check it as local file
            File file = new File(icon);
            // A path that does not exist falls through to the bundled fallback icon instead of
            // returning a URL to nothing.
            if(file.exists()){
                return file.toURI().toURL();
            }
        } catch(MalformedURLException ex1) {
            // ignore this exception
        }

        // if it is neither a URL nor a local file use fallback logo
        if (size <= 48) {
            // Sizes up to and including 48 get the small image; every larger size, e.g. 64, gets
            // the 128 image. FallbackIconServiceMethod uses the same threshold.
            return getClass().getResource("/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_48.png");
        } else {
            return getClass().getResource("/com/inet/embeddedwebsites/structure/embeddedwebsites_fallback_128.png");
        }
    }

    /**
     * Get the color for the embedded website module
     * @return the color
     */
    public String getColor() {
        return color;
    }

    /**
     * Get the description text for the embedded website module
     * @return the description text
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the name for the embedded website module
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the path for the embedded website module
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the path for the embedded website
     * @param path the path to set
     */
    public void setPath(String path) {
        // Used by the config save step to put a leading "/" on paths that have none before the
        // list is written back.
        this.path = path;
    }

    /**
     * Get the target url for the embedded website
     * @return the target url
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Get flag whether this module requires a login
     * @return if this module requires a login
     */
    public String getLoginRequired() {
        return loginRequired;
    }
}
