package com.inet.embeddedwebsites;

import com.inet.annotations.JsonData;
import com.inet.embeddedwebsites.structure.EmbeddedWebsitesIconConfigProperty;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class for the Jsonmapping of custom modules
 *
 */
@JsonData
public class EmbeddedWebsitesModule
{

    private String name;

    private String description;

    private String iconPath;

    private String path;

    private String color;

    private String icon;

    private String targetUrl;

    /**
     * Kept as a string rather than a boolean: "true", "false" or "selective", which ModuleManager
     * compares literally.
     */
    private String loginRequired;

    /**
     * The string "true" makes the servlet redirect to the target URL; any other value, including
     * null, embeds it.
     */
    private String openTargetUrl;

    /**
     * Receiver list read through TargetValue only when loginRequired is "selective".
     */
    private String selectiveLogin;

    /**
     * Not one of the constructor parameters: every constructor fills it from the current icon
     * config entry, so two modules built at different times can differ.
     */
    private String embeddedWebsitesIcons;

    /**
     * Constructor to create an EmbeddedWebsitesModule Object
     * 
     * @param name
     *            the module name
     * @param description
     *            the description of the module
     * @param path
     *            the path to the module
     * @param color
     *            css color for module
     * @param icon
     *            icon url for module
     * @param targetUrl
     *            url that should be opened
     * @param loginRequired
     *            selects if a user login is required to view this module
     * @param openTargetUrl
     *            selects if the target URL should be opened instead of a websight display
     * @param selectiveLogin
     *            show this module only for selected users/groups
     * @param iconPath
     *            path to the extended icon directory in persistence
     */
    public EmbeddedWebsitesModule( String name,
                                   String description,
                                   String path,
                                   String color,
                                   String icon,
                                   String targetUrl,
                                   String loginRequired,
                                   String openTargetUrl,
                                   String selectiveLogin,
                                   String iconPath )
    {
        super();
        // Read at construction time, not on each get, so later changes to the icon config entry
        // are not reflected here.
        this.embeddedWebsitesIcons = EmbeddedWebsitesIconConfigProperty.getEntryValue();
        this.name = name;
        this.description = description;
        this.path = path;
        this.color = color;
        this.icon = icon;
        this.targetUrl = targetUrl;
        this.loginRequired = loginRequired;
        this.openTargetUrl = openTargetUrl;
        this.selectiveLogin = selectiveLogin;
        this.iconPath = iconPath;
    }

    /**
     * Constructor to init empty EmbeddedWebsitesModule Object with default values
     */
    public EmbeddedWebsitesModule()
    {
        super();
        this.name = "";
        this.description = "";
        this.iconPath = "";
        this.path = "";
        this.color = "";
        this.icon = "";
        this.targetUrl = "";
        // Defaults are the strings "false", not empty, so Boolean parsing and the "selective"
        // comparison in ModuleManager see a definite value.
        this.loginRequired = "false";
        this.openTargetUrl = "false";
        // An empty receiver list matters only when loginRequired becomes "selective", in which
        // case no user matches by user or group id.
        this.selectiveLogin = "";
        this.embeddedWebsitesIcons = EmbeddedWebsitesIconConfigProperty.getEntryValue();
    }

    /**
     * 
     * @return the color for the EmbeddedWebsitesModule
     */
    public String getColor()
    {
        return color;
    }

    /**
     * 
     * @return the description for the EmbeddedWebsitesModule
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * 
     * @return the name for the EmbeddedWebsitesModule
     */
    public String getName()
    {
        return name;
    }

    /**
     * 
     * @return the path for the EmbeddedWebsitesModule
     */
    public String getPath()
    {
        return path;
    }

    /**
     * 
     * @param path
     *            the path for the EmbeddedWebsitesModule
     */
    public void setPath( String path )
    {
        // Changing the path after ModuleManager wrapped this object changes both the module path
        // and the persistence icon directory lookup.
        this.path = path;
    }

    /**
     * 
     * @return the target url for the EmbeddedWebsitesModule
     */
    public String getTargetUrl()
    {
        return targetUrl;
    }

    /**
     * 
     * @return "true" if the module requires a login, "selective" if only selected users/groups may see it, otherwise "false"
     */
    public String getLoginRequired()
    {
        return loginRequired;
    }

    /**
     * 
     * @return "true" if the target url should be opened directly instead of being embedded, otherwise "false"
     */
    public String getOpenTargetUrl()
    {
        return openTargetUrl;
    }

    /**
     * 
     * @return if set, only the selected users/groups can see this module
     */
    public String getSelectiveLogin()
    {
        return selectiveLogin;
    }

    /**
     * 
     * @param selectiveLogin
     *            configure which users/groups should see this module
     */
    public void setSelectiveLogin( String selectiveLogin )
    {
        // Expected in the format read by TargetValue.getReceivers.
        this.selectiveLogin = selectiveLogin;
    }

    /**
     * 
     * @return the icons for the EmbeddedWebsitesModule
     */
    public String getEmbeddedWebsitesIcons()
    {
        return embeddedWebsitesIcons;
    }

    /**
     * 
     * @param embeddedWebsitesIcons
     *            the icons for the EmbeddedWebsitesModule
     */
    public void setEmbeddedWebsitesIcons( String embeddedWebsitesIcons )
    {
        this.embeddedWebsitesIcons = embeddedWebsitesIcons;
    }

    /**
     * Sets the icon for an entry
     * 
     * @param icon
     *            icon for an entry
     */
    public void setIconURL( String icon )
    {
        this.icon = icon;
    }

    /**
     * get the icon url
     * 
     * @return icon url
     */
    public String getIconURL()
    {
        return this.icon;
    }

    /**
     * Returns the IconPath
     * 
     * @return iconPath
     */
    public String getIconPath()
    {
        return this.iconPath;
    }

    /**
     * Sets the IconPath
     * 
     * @param iconPath
     *            iconPath
     */
    public void setIconPath( String iconPath )
    {
        this.iconPath = iconPath;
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
}
