package com.inet.embeddedwebsites;

import com.inet.config.ConfigValue;
import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.AngularModule;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper that handles updating the servlets for embedded websites based on the GUI settings.
 */
public class EmbeddedWebsitesRegistry {

    private ArrayList<AngularModule> modules = new ArrayList<>();
    private ArrayList<AngularApplicationServlet> servlets = new ArrayList<>();

    /**
     * Handles changes to the embeddedwebsites config and updates the registered websites.
     */
    private ConfigValue<String> configValue = new ConfigValue<String>(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY) {

        /**
         * {@inheritDoc}
         */
        @Override
        protected void setValue(String strValue) throws IllegalArgumentException {
            // The value is stored first, then the servlets and modules are rebuilt from it, so
            // every config change replaces the registered websites.
            super.setValue(strValue);
            update(strValue);
        }

    };

    /**
     * Unregisters every servlet and module from the previous call before registering the new set,
     * so removed or renamed entries do not stay mounted. An empty or null input leaves nothing
     * registered.
     */
    void update(String input) {

        // unregister old version of websites
        DynamicExtensionManager manager = DynamicExtensionManager.getInstance();
        for (AngularApplicationServlet servlet : servlets) {
            manager.unregister(PluginServlet.class, servlet);
        }
        for (AngularModule module : modules) {
            manager.unregister(IModule.class, module);
        }
        // Both lists are cleared even when the input is empty, so the next call never unregisters
        // the same objects twice.
        modules.clear();
        servlets.clear();

        if (input != null && input.length() > 0) {

            // Parse errors are not caught here; if the JSON is invalid, the old entries are
            // already unregistered and no new ones are added.
            List<EmbeddedWebsitesModule> entries = new Json().fromJson(input, new JsonParameterizedType(List.class, new Type[]{ EmbeddedWebsitesModule.class }));
            for (final EmbeddedWebsitesModule entry : entries) {

                AngularModule module = new AngularModule() {

                    public boolean isInternal() {
                        return false;
                    }

                    public Permission getRequiredPermission() {
                        // With no permission, access is limited only by authenticationRequired.
                        return null;
                    }

                    @Override
                    public String getPath() {
                        return entry.getPath();
                    }

                    @Override
                    public String getName() {
                        return entry.getName();
                    }

                    public String getDescription() {
                        return entry.getDescription();
                    }

                    public String getColor() {
                        return entry.getColor();
                    }

                    public URL getBigIconUrl(int iconsize) {
                        return entry.getIconUrl(iconsize);
                    }

                    public boolean blockableByVeto() {
                        return false;
                    }

                    /**
                     * Get indicator if authentication is required for this website.
                     *
                     * @return true if the config flag is set
                     */
                    public boolean authenticationRequired() {
                        return Boolean.valueOf(entry.getLoginRequired());
                    }
                };

                // The module and its servlet are added at the same index, so the two lists always
                // grow together.
                modules.add(module);
                servlets.add(new EmbeddedWebsitesServlet(module, entry.getTargetUrl()));
            }

        }

        // register all
        for (AngularApplicationServlet servlet : servlets) {
            // Servlets are registered before modules, so a module's path already has its servlet
            // when the module appears in the GUI.
            manager.register(PluginServlet.class, servlet);
        }
        for (AngularModule module : modules) {
            manager.register(IModule.class, module);
        }
    }

}
