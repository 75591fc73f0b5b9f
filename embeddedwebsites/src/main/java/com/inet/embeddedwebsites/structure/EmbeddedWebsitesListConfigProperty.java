package com.inet.embeddedwebsites.structure;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigRowAction;
import com.inet.config.structure.model.ItemListConfigProperty;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.SelectConfigProperty;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.embeddedwebsites.EmbeddedWebsitesModule;
import com.inet.embeddedwebsites.EmbeddedWebsitesServerPlugin;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.ui.TargetValue;
import com.inet.usersandgroups.api.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * The {@link com.inet.config.structure.model.ItemListConfigProperty} implementation for embeddedwebsitesmodules.
 */
@JsonData
public class EmbeddedWebsitesListConfigProperty extends ItemListConfigProperty
{
  /**
   * Action key for adding a new website.
   */
  public static final String ACTION_ADD_WEBSITE = "embeddedwebsites.add";

  /**
   * Creates a new config property for the embeddedwebsites list.
   *
   * @param provider the provider containing the current configuration
   * @param settings the settings containing the translation keys
   */
  public EmbeddedWebsitesListConfigProperty( @Nonnull EmbeddedWebsitesStructureProvider provider, @Nonnull ConfigStructureSettings settings )
  {
    // The row action is built once here and handed to the private constructor.
    this(100, provider, settings, getRowAction(provider, settings));
  }

  /**
   * Internal constructor that needs the row action received outside to make sure that the row action does not get
   * generated twice.
   *
   * @param sortpos the order key, properties will be sorted by this value in the UI
   * @param provider the provider containing the current configuration
   * @param settings the settings containing the translation keys
   * @param rowAction the parameter as parameter to ensure the row action is only executed once
   * @see #getRowAction(EmbeddedWebsitesStructureProvider,ConfigStructureSettings)
   */
  private EmbeddedWebsitesListConfigProperty( int sortpos, @Nonnull EmbeddedWebsitesStructureProvider provider, @Nonnull ConfigStructureSettings settings, ConfigRowAction[] rowAction )
  {
    super(sortpos, EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey(), "ItemList" + EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey(), getEmbeddedWebsitesList(settings),
          provider.translate(settings, "embeddedwebsites.actions"), rowAction);
  }

  /**
   * Get the saved modules from the {@link ConfigStructureSettings}.
   *
   * @param settings the settings containing the current state
   * @return a {@link List} of all embeddedwebsitesmodules saved inside the config
   */
  @Nonnull
  public static List<EmbeddedWebsitesModule> getEmbeddedWebsitesList( @Nonnull ConfigStructureSettings settings )
  {
    Json json = new Json();

    // Unsaved changes in the UI win over the stored value and are returned as parsed, without
    // filling defaults.
    String embeddedWebsites = settings.getChangedValue(EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey());
    if( embeddedWebsites != null )
    {
      return Objects.requireNonNullElse(json.fromJson( embeddedWebsites, new JsonParameterizedType( List.class, new Type[]{ EmbeddedWebsitesModule.class } ),
                                                       new HashMap<String, String>() ), List.of() );
    }

    embeddedWebsites = settings.getValue( EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY );
    List<EmbeddedWebsitesModule> parsedConfig = new ArrayList<>( );
    // An empty or missing stored value yields an empty, modifiable list.
    if( embeddedWebsites != null && embeddedWebsites.length( ) > 0 )
    {
      parsedConfig = json.fromJson( embeddedWebsites, new JsonParameterizedType( List.class, new Type[]{ EmbeddedWebsitesModule.class } ),
                                    new HashMap<String, String>() );
      parsedConfig = Objects.requireNonNullElse( parsedConfig, List.of());
      for( EmbeddedWebsitesModule module : parsedConfig )
      {
        // Modules without a selective login get an empty target value as JSON, so the UI always
        // has one to edit.
        if( module.getSelectiveLogin().isEmpty() )
        {
          module.setSelectiveLogin( json.toJson( TargetValue.getValue( new HashMap<>() ) ) );
        }
        // Each module gets the icon entry value so the icon property can show its images.
        module.setEmbeddedWebsitesIcons( EmbeddedWebsitesIconConfigProperty.getEntryValue( ) );
      }
    }

    return parsedConfig;
  }

  /**
   * Creates the row action for the embeddedwebsites config pane, to add new embeddedwebsitesmodules.
   *
   * @param provider the provider containing the current configuration
   * @param settings the settings containing the translation keys
   * @return a {@link ConfigRowAction} that can get used in the constructor of {@link EmbeddedWebsitesListConfigProperty}
   * @see #EmbeddedWebsitesListConfigProperty(int,EmbeddedWebsitesStructureProvider,ConfigStructureSettings,ConfigRowAction[])
   */
  private static ConfigRowAction[] getRowAction( @Nonnull EmbeddedWebsitesStructureProvider provider, @Nonnull ConfigStructureSettings settings )
  {
    ConfigAction action = new ConfigAction(ACTION_ADD_WEBSITE,
                                                 provider.translate(settings, "embeddedwebsites.add"));
    ConfigCategory target = new ConfigCategory(0, ACTION_ADD_WEBSITE,
                                                    provider.translate(settings, "embeddedwebsites.add"),
                                                    "components-embeddedwebsites");

    List groups = new ArrayList<>();
    final String groupId = "embeddedwebsites.add.group";
    final ConfigPropertyGroup group = new ConfigPropertyGroup(0, groupId);
    groups.add(group);

    HashMap properties = new HashMap<>();
    final List<ConfigProperty> groupProperties = new ArrayList<>();
    properties.put(groupId, groupProperties);

    groupProperties.add(propWith("SimpleText", provider.translate(settings, "embeddedwebsites.name"), "name", "", ""));
    groupProperties.add(propWith("SimpleText", provider.translate(settings, "embeddedwebsites.description"), "description", "", ""));
    groupProperties.add(propWith("SimpleText", provider.translate(settings, "embeddedwebsites.path"), "path", "", provider.translate(settings,"embeddedwebsites.path.placeholder")));
    groupProperties.add(propWith("Color", provider.translate(settings, "embeddedwebsites.color"), "color", generateColor(), ""));
    groupProperties.add(propWith("SimpleText", provider.translate(settings, "embeddedwebsites.targetUrl"), "targetUrl", "", provider.translate(settings, "embeddedwebsites.targetUrl.placeholder")));

    List<LocalizedKey> entries = new ArrayList<>();
    entries.add(new LocalizedKey(Boolean.FALSE.toString(), provider.translate(settings, "embeddedwebsites.openembeddded")));
    entries.add(new LocalizedKey(Boolean.TRUE.toString(), provider.translate(settings, "embeddedwebsites.opennewtab")));
    groupProperties.add(new SelectConfigProperty(0, "openTargetUrl", "SimpleText", provider.translate(settings, "embeddedwebsites.openTargetUrl"), Boolean.FALSE.toString(), "", entries));

    entries = new ArrayList<>();
    entries.add(new LocalizedKey(Boolean.FALSE.toString(), provider.translate(settings,"embeddedwebsites.userallallowed")));
    entries.add(new LocalizedKey(Boolean.TRUE.toString(), provider.translate(settings, "embeddedwebsites.userloginreqired")));
    // "selective" is the value that showCondition watches to show the selective login field.
    entries.add(new LocalizedKey("selective", provider.translate(settings, "embeddedwebsites.userselective")));
    groupProperties.add(new SelectConfigProperty(0, "loginRequired", "SimpleText", provider.translate(settings, "embeddedwebsites.loginRequired"), Boolean.FALSE.toString(), "", entries));

    final UserManager userManager = UserManager.getInstance();
    // Editing selective logins needs both the users and groups plugin and the manager permission;
    // otherwise a hint label explains which is missing.
    boolean permission = ServerPluginManager.getInstance().isPluginLoaded("usersandgroupsmanager")
        && SystemPermissionChecker.hasAnyPermission(userManager.getCurrentUserAccount(), UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER);

    if (permission) {
      groupProperties.add(new SelectiveLoginConfigProperty(0, "selectiveLogin", provider.translate(settings, "embeddedwebsites.selectiveLogin"), ""));
    } else {
      if (ServerPluginManager.getInstance().isPluginLoaded("usersandgroupsmanager")) {
        String msg = provider.translate(settings, "embeddedwebsites.missingpermission");
        // The label key "selectiveLoginMissing" must match the one made visible in showCondition.
        groupProperties.add(new ConfigProperty(0, "selectiveLoginMissing", "Label", provider.translate(settings, "embeddedwebsites.hint"), msg, null, msg));
      } else {
        String msg = provider.translate(settings, "embeddedwebsites.missingplugin");
        groupProperties.add(new ConfigProperty(0, "selectiveLoginMissing", "Label", provider.translate(settings, "embeddedwebsites.hint"), msg, null, msg));
      }
    }

    //adding the real image icon property
    groupProperties.add(new EmbeddedWebsitesIconConfigProperty(0, provider.translate(settings, "embeddedwebsites.icon")));

    //adding the hidden inputs for fast path-checks and 'others'
    groupProperties.add(propWith("Hidden", provider.translate(settings, "embeddedwebsites.icon"), "icon", "", provider.translate(settings, "embeddedwebsites.icon.placeholder")));
    groupProperties.add(propWith("Hidden", provider.translate(settings, "embeddedwebsites.iconPath"), "iconPath", "", provider.translate(settings, "embeddedwebsites.iconPath.placeholder")));

    // The show condition must follow the same permission choice, so it names a property that
    // exists in this group.
    return new ConfigRowAction[]{new ConfigRowAction(action, null, target, groups, properties, showCondition(permission))};
  }

  /**
   * Generates the required condition entries for the UI to select the correct property field as {@link SelectiveLoginConfigProperty}.
   *
   * @param hasPermission if the current user has the required permission
   * @return a list of condition entries to get added to the localized key options
   */
  @Nonnull
  private static List showCondition( boolean hasPermission )
  {
    List conditionEntries = new ArrayList<>();
    ConditionGenerator generator = new ConditionGenerator();
    // Shows either the editor or the hint label only while loginRequired is "selective".
    if (hasPermission) {
      conditionEntries.add(generator.visibleActionFor(generator.createCondition().property("loginRequired").equals().value("selective"), "selectiveLogin"));
    } else {
      conditionEntries.add(generator.visibleActionFor(generator.createCondition().property("loginRequired").equals().value("selective"), "selectiveLoginMissing"));
    }

    return conditionEntries;
  }

  /**
   * Shortcut for creating a {@link ConfigProperty}.
   *
   * @param type the type to use for the property
   * @param label the label of the property
   * @param key the key to identify the property
   * @param defaultValue the default value
   * @param hintValue a placeholder to display when the property value is empty
   * @return the property with the given information
   */
  private static ConfigProperty propWith( String type, String label, String key, String defaultValue, String hintValue )
  {
    return new ConfigProperty(0, key, type, label, defaultValue, null, hintValue);
  }

  /**
   * Generates a random color.
   *
   * @return color with format "#aabbcc"
   */
  @SuppressFBWarnings(value = "PREDICTABLE_RANDOM", justification = "It is just a color ...")
  private static String generateColor()
  {
    char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    char[] rand = new char[7];
    // 0x1000000 bounds the value to 24 bits, exactly six hex digits.
    int color = new Random().nextInt(0x1000000);
    rand[0] = '#';
    for (int i = 1; i < 7; i++) {
      // Digits are taken lowest first, so 0x123456 becomes "#654321"; the order does not matter
      // for a random color.
      rand[i] = hex[color & 0xf];
      color >>= 4;
    }

    return new String(rand);
  }
}
