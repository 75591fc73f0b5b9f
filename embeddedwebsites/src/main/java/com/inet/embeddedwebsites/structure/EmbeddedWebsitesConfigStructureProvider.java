package com.inet.embeddedwebsites.structure;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.embeddedwebsites.EmbeddedWebsitesModule;
import com.inet.embeddedwebsites.EmbeddedWebsitesServerPlugin;
import com.inet.embeddedwebsites.EmbeddedWebsitesServlet;
import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.DynamicExtensionManager;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Define the config structure for embedded websites.
 *
 */
public class EmbeddedWebsitesConfigStructureProvider extends AbstractStructureProvider {

    /**
     * No group defined by this provider.
     */
    @Override
    public void addGroupsTo(@Nonnull Set<ConfigGroup> groups, boolean isAjax, @Nonnull ConfigStructureSettings config) {
    }

    @Override
    public void addCategoriesTo(@Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean isAjax, @Nonnull ConfigStructureSettings config) {
        switch (groupKey) {
            case "categorygroup.system":
                // The category is shown only inside the system category group, with order 250.
                categories.add(new ConfigCategory(250, "category.embeddedwebsites", this.translate(config, "category.embeddedwebsites"), "components-embeddedwebsites"));
                break;
        }

    }

    @Override
    public URL getCategoryIcon(@Nonnull String categoryKey) {
        switch (categoryKey) {
            case "category.embeddedwebsites":
                // Resolved relative to this class's package, com/inet/embeddedwebsites/structure.
                return this.getClass().getResource("embeddedwebsites_48.png");
        }
        return null;
    }

    @Override
    public void addPropertyGroupsTo(Set<ConfigPropertyGroup> configPropertyGroups, String category, boolean isAjax, ConfigStructureSettings config) {
        switch (category) {
            case "category.embeddedwebsites":
                configPropertyGroups.add(new ConfigPropertyGroup(100, "embeddedwebsites.add"));
                break;
        }
    }

    @Override
    public void addPropertiesTo(Set<ConfigProperty> configProperties, String propertyGroupKey, boolean isAjax, ConfigStructureSettings config) {
        switch (propertyGroupKey) {
            case "embeddedwebsites.add":
                // A new list property is built on each call, so the list and the random default
                // color reflect the current settings.
                EmbeddedWebsitesListProperty propertiesGroupConfigProperties = new EmbeddedWebsitesListProperty(this, config);
                configProperties.add(propertiesGroupConfigProperties);
                break;
        }
    }

    @Override
    public void validate(String category, ArrayList<ConfigValidationMsg> validationMsgs, ArrayList<ConfigConditionAction> conditionsOut, ConfigStructureSettings config) {

        if ("embeddedwebsites.add".equals(category)) {

            Properties props = config.getValues();
            Set<Object> keySet = props.keySet();
            // Allows letters, digits, '-', '_' and '.', or nothing at all.
            Pattern pathChars = Pattern.compile("[a-zA-Z0-9-_.]*");

            for (Object keyObject : keySet) {
                String key = (String) keyObject;
                String value = (String) props.get(keyObject);

                switch (key) {
                    case "name":
                        if (value.length() == 0) {
                            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noemptyname"), "name"));
                        }
                        break;
                    case "path":
                        if (value.length() == 0) {
                            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noemptypath"), "path"));
                        }
                        // A slash anywhere except at the very start is rejected, so a path is a
                        // single segment such as "/wiki" and never "/a/b".
                        if (value.lastIndexOf("/") > 0) {
                            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noslashpath"), "path"));
                        }

                        // One leading slash is removed before matching, so "/wiki" and "wiki" are
                        // both accepted.
                        if (!pathChars.matcher(value.startsWith("/") ? value.substring(1) : value).matches()) {
                            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.novalidchar"), "path"));
                        }

                        // Paths of this plugin's own servlets are skipped, so editing an entry
                        // does not clash with its own current mount. Duplicates among the entries
                        // are checked separately on the whole list.
                        List<PluginServlet> tomcatServlets = DynamicExtensionManager.getInstance().get(PluginServlet.class);
                        for (PluginServlet servlet : tomcatServlets) {
                            if ((servlet instanceof EmbeddedWebsitesServlet)) {
                                continue;
                            }
                            // The value is compared with the leading slash that save adds, so "wiki"
                            // is compared against a servlet mounted at "/wiki".
                            if (servlet.getPathSpec().equals(value.startsWith("/") ? value : "/" + value)) {
                                validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.duplicatepath"), "path"));
                                break;
                            }
                        }
                        break;
                    case "color":
                        if (value.length() == 0) {
                            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noemptycolor"), "color"));
                        }
                        break;
                    case "targetUrl":
                        if (value.length() == 0) {
                            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noemptytarget"), "targetUrl"));
                        }
                        // Runs even when the URL is empty; the empty string fails as a URL and as
                        // a file, which adds a second message.
                        checkTargetUrl(validationMsgs, config, value, 0);
                        break;
                }
            }

        } else if ("category.embeddedwebsites".equals(category)){
            String input = config.getValue(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY);
            // The stored list is checked as a whole: if two entries share a path, the set ends up
            // smaller than the list. Paths are counted with the leading slash that save adds.
            List<EmbeddedWebsitesModule> entries = new Json().fromJson(input, new JsonParameterizedType(List.class, new Type[]{ EmbeddedWebsitesModule.class }));
            HashSet<String> paths = new HashSet<>();
            for (EmbeddedWebsitesModule mod: entries) {
                 paths.add(mod.getPath().startsWith("/") ? mod.getPath() : "/" + mod.getPath());
            }
            if(paths.size() != entries.size()) {
                validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.duplicatepathlocal"), EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY));
            }
        }
    }

    @Override
    public ConfigStructure.SaveState save(String propKey, String value, ConfigStructureSettings config) {

        if (EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey().equals(propKey)) {
            List<EmbeddedWebsitesModule> entries = new Json().fromJson(value, new JsonParameterizedType(List.class, new Type[]{ EmbeddedWebsitesModule.class }));

            // add / before path, if we need to
            for (EmbeddedWebsitesModule mod : entries) {
                // Adds "/" only when the path has no slash at all, e.g. "wiki" becomes "/wiki".
                // Validation already rejects slashes that are not leading.
                if (mod.getPath().lastIndexOf("/") == -1) {
                    mod.setPath("/" + mod.getPath());
                }
            }
            // The normalized list is written back, replacing the value sent by the client.
            value = new Json().toJson(entries);
            config.save(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY, value);

            return ConfigStructure.SaveState.SAVE;
        }
        return ConfigStructure.SaveState.NONE;
    }

    /**
     * check if we can open the target in a iframe
     * @param validationMsgs  the target to add errors
     * @param config  the settings
     * @param targetUrl the target url
     * @param redirects number of redirects
     */
    private void checkTargetUrl(ArrayList<ConfigValidationMsg> validationMsgs, ConfigStructureSettings config, String targetUrl, int redirects) {
        // Up to 10 redirects are followed; the 11th nested call stops and reports the target.
        if (redirects > 10) {
            validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noembeddingtomanyredirects"), "targetUrl"));
            return;
        }

        try {
            // check with a HEAD request whether the target may be displayed in a frame
            HttpURLConnection connection = (HttpURLConnection) new URL(targetUrl).openConnection();

            try {
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Redirects are followed by hand so that every hop is checked for X-Frame-Options
                // and the hop count is limited.
                connection.setInstanceFollowRedirects(false);

                connection.connect();
                // Any X-Frame-Options header, whatever its value, is treated as forbidding
                // embedding.
                if (connection.getHeaderField("x-frame-options") != null) {
                    validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noembeddingtargetallowed"), "targetUrl"));
                    return;
                }

                int status = connection.getResponseCode();

                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_BAD_METHOD:
                        // seems to work or endpoint not available
                        // HTTP_BAD_METHOD is returned if the HEAD method is not allowed
                        break;

                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    // 307 has no constant in HttpURLConnection.
                    case 307: // temporary redirect
                        // is a redirect, so take a closer look
                        String newUrl = connection.getHeaderField("location");

                        // we found a new Location header, so retry
                        if (newUrl != null && !newUrl.isEmpty()) {
                            // A relative Location value is resolved against the current URL.
                            checkTargetUrl(validationMsgs, config, new URL(connection.getURL(), newUrl).toString(), redirects + 1);
                        }
                        break;

                    default:
                        // other status
                        validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.noembeddingtargeturlerror", status), "targetUrl"));
                        break;
                }

            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            //Handle local file paths
            File target = new File(targetUrl);
            // Any failure, including a malformed URL or a network error, is accepted when the
            // string names an existing local file; otherwise it is reported with the error
            // message.
            if (!(target.exists())) {
                validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, translate(config, "embeddedwebsites.novalidtarget", StringFunctions.getUserFriendlyErrorMessage(e)), "targetUrl"));
            }
        }

    }
}
