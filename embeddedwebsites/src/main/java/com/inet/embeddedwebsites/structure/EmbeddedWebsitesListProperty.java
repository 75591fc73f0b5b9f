package com.inet.embeddedwebsites.structure;

import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigRowAction;
import com.inet.config.structure.model.ItemListConfigProperty;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.embeddedwebsites.EmbeddedWebsitesModule;
import com.inet.embeddedwebsites.EmbeddedWebsitesServerPlugin;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

/**
 * Custom config property for the configuration of embedded websites.
 * This property provides the list where all existing embedded websites are listed, as well as the dialog for
 * adding new entries.
 */
public class EmbeddedWebsitesListProperty extends ItemListConfigProperty {

    /**
     * Create a new instance of EmbeddedWebsitesListProperty.
     * Priority is fixed in the constructor and cannot be overriden.
     *
     * @param provider The ConfigStructureProvider
     * @param settings User specific settings for the provided translation
     */
    public EmbeddedWebsitesListProperty(@Nonnull EmbeddedWebsitesConfigStructureProvider provider, @Nonnull ConfigStructureSettings settings) {
        // The row actions are built before the super call because the superclass constructor needs
        // them and nothing can come before this(...).
        this(100, provider, settings, createRowActions(provider, settings));
    }

    /**
     * Create a new instance of EmbeddedWebsitesListProperty.
     * This constructor is used privately to additionally pass in the created row actions.
     *
     * @param order    The order of this property
     * @param provider The ConfigStructureProvider
     * @param settings User specific settings for the provided translation
     * @param actions  actions for this ItemList
     */
    private EmbeddedWebsitesListProperty(int order, @Nonnull EmbeddedWebsitesConfigStructureProvider provider, @Nonnull ConfigStructureSettings settings, ConfigRowAction[] actions) {
        // The list's item key is "ItemList" plus the config key, for example
        // "ItemListembeddedwebsites".
        super(order, EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey(), "ItemList" + EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey(), getItems(settings), provider.translate(settings, "embeddedwebsites.actions"),
              actions);
    }

    /**
     *
     * @param settings to get value from
     * @return a list with all embedded websites.
     */
    @Nonnull
    public static List<EmbeddedWebsitesModule> getItems(@Nonnull ConfigStructureSettings settings) {
        // An unset or empty value gives an empty list; a non-empty value is parsed directly, and a
        // parse error is not caught.
        String input = settings.getValue(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY);

        ArrayList<EmbeddedWebsitesModule> entries = new ArrayList<>();
        if (input != null && input.length() > 0) {
            return new Json().fromJson(input, new JsonParameterizedType(List.class, new Type[]{ EmbeddedWebsitesModule.class }));
        }
        return entries;
    }

    /**
     * Create all actions (and properties) that must be performed on given entry.
     *
     * @param provider Structure provider
     * @param settings User-specific config settings
     * @return The row actions
     */
    private static ConfigRowAction[] createRowActions(@Nonnull EmbeddedWebsitesConfigStructureProvider provider, @Nonnull ConfigStructureSettings settings) {

        // The add dialog is one row action whose modal category holds one property group with all
        // entry fields; the field keys must match the EmbeddedWebsitesModule field names so the
        // JSON mapping fills them.
        ConfigAction addConfigAction = new ConfigAction("embeddedwebsites.add", provider.translate(settings, "embeddedwebsites.add"));

        ConfigCategory modalCategory = new ConfigCategory(0, "embeddedwebsites.add", provider.translate(settings, "embeddedwebsites.add"), "components-embeddedwebsites");

        ArrayList<ConfigPropertyGroup> propertygroups = new ArrayList<>();
        propertygroups.add(new ConfigPropertyGroup(0, "embeddedwebsites.add.group"));

        HashMap<String, List<ConfigProperty>> groupProperties = new HashMap<>();
        List<ConfigProperty> simpleTextProperties = new ArrayList<>();
        groupProperties.put("embeddedwebsites.add.group", simpleTextProperties);
        simpleTextProperties.add(createProperty("SimpleText", provider.translate(settings, "embeddedwebsites.name"), "name", "", ""));
        simpleTextProperties.add(createProperty("SimpleText", provider.translate(settings, "embeddedwebsites.description"), "description", "", ""));
        simpleTextProperties.add(createProperty("SimpleText", provider.translate(settings, "embeddedwebsites.path"), "path", "", provider.translate(settings, "embeddedwebsites.path.placeholder")));
        // A random default color is chosen each time the dialog structure is built, so new entries
        // start with different colors.
        simpleTextProperties.add(createProperty("Color", provider.translate(settings, "embeddedwebsites.color"), "color", randomColor(), ""));
        simpleTextProperties.add(createProperty("File", provider.translate(settings, "embeddedwebsites.icon"), "icon", "", provider.translate(settings, "embeddedwebsites.icon.placeholder")));
        simpleTextProperties.add(createProperty("SimpleText", provider.translate(settings, "embeddedwebsites.targetUrl"), "targetUrl", "", provider.translate(settings, "embeddedwebsites.targetUrl.placeholder")));
        // Stored as the string "false" to match the String type of loginRequired.
        simpleTextProperties.add(createProperty("Boolean", provider.translate(settings, "embeddedwebsites.loginRequired"), "loginRequired", Boolean.FALSE.toString(), ""));

        return new ConfigRowAction[]{ new ConfigRowAction(addConfigAction, null, modalCategory, propertygroups, groupProperties, null) };
    }

    private static ConfigProperty createProperty(String type, String name, String key, String defaultValue, String placeholder) {
        return new ConfigProperty(0, key, type, name, defaultValue, null, placeholder);
    }

    /**
     * Create a random color in the form #rrggbb.
     *
     * @return the color string
     */
    private static String randomColor() {
        char hex[] = new char[]{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char chars[] = new char[7];

        // A value from 0 to 0xffffff covers every 24 bit RGB color.
        int color = new Random().nextInt(0xffffff + 1);

        chars[0] = '#';
        // Hex digits are taken from the lowest nibble up, so the output is the value with its
        // nibbles reversed. For example, 0x123456 gives "#654321". The result is still random and
        // always exactly six digits, with leading zeros kept.
        for (int i = 1; i < 7; i++) {
            chars[i] = hex[color & 15];
            color >>= 4;
        }

        return new String(chars);
    }

}
