/*
 * Turns the JSON list stored under the embedded-websites configuration key into live web interface
 * modules. Each list entry becomes an anonymous AngularModule plus a ModuleServlet, both
 * registered with the DynamicExtensionManager; on each reload the previously registered pairs are
 * unregistered first, so the registered set follows the latest value. Access depends on the login
 * setting: "selective" limits a module to logged-in users matched by isTargeted, "true" requires
 * any login, and anything else allows everyone.
 */
package com.inet.embeddedwebsites;

import com.inet.config.ConfigValue;
import com.inet.http.PluginServlet;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.AngularModule;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.ui.TargetValue;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleManager
{
    /**
     * Modules registered by the last reload, kept so the next reload can unregister them.
     */
    private ArrayList<AngularModule> modules = new ArrayList<>();

    /**
     * Servlets registered by the last reload, index-aligned with modules; both lists are cleared
     * together.
     */
    private ArrayList<AngularApplicationServlet> servlets = new ArrayList<>();

    /**
     * Binding to the configuration value; the setValue override stores the new JSON first and then
     * rebuilds the modules from it.
     */
    private ConfigValue<String> config = new ConfigValue<String>( EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY )
    {

        /**
         * {@inheritDoc}
         */
        @Override
        protected void setValue( String strValue )
            throws IllegalArgumentException
        {
            super.setValue( strValue );
            // Any failure while parsing or registering, errors included, is rethrown as
            // IllegalStateException carrying only the original message.
            try
            {
                reload( strValue );
            }
            catch( Throwable e )
            {
                throw new IllegalStateException( e.getMessage() );
            }
        }
    };

    /**
     * Loads a json String to generate the modules
     * 
     * @param json String for the module creation
     */
    void reload( String json )
    {
        DynamicExtensionManager dynamicExtensionManager = DynamicExtensionManager.getInstance();
        // Old servlets and modules are unregistered before the lists are cleared; clearing first
        // would lose the references needed to remove them.
        for( AngularApplicationServlet appServlet : servlets )
        {
            dynamicExtensionManager.unregister( PluginServlet.class, appServlet );
        }
        for( AngularModule module : modules )
        {
            dynamicExtensionManager.unregister( IModule.class, module );
        }
        modules.clear();
        servlets.clear();

        // A null or empty value leaves nothing registered, so every previous module disappears;
        // the default "[]" parses to an empty list with the same effect.
        if( json != null && json.length() > 0 )
        {
            // The JSON must be an array of module objects; the parameterized type tells the mapper
            // to build EmbeddedWebsitesModule elements.
            List<EmbeddedWebsitesModule> modulesFromConfig = new Json().fromJson( json,
                                                                                  new JsonParameterizedType( List.class,
                                                                                                             new Type[]
                                                                                                             {
                                                                                                                 EmbeddedWebsitesModule.class
                                                                                                             } ) );

            for( EmbeddedWebsitesModule websiteModule : modulesFromConfig )
            {
                // The anonymous module reads every property from websiteModule at call time, so
                // each module stays bound to its own list entry.
                AngularModule angularModule = new AngularModule()
                {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public boolean isInternal()
                    {
                        return false;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public Permission getRequiredPermission()
                    {
                        // No permission is required; access is decided by isAccessAllowed below.
                        return null;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public String getPath()
                    {
                        return websiteModule.getPath();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public String getName()
                    {
                        return websiteModule.getName();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public String getDescription()
                    {
                        return websiteModule.getDescription();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public String getColor()
                    {
                        return websiteModule.getColor();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public URL getBigIconUrl( int size )
                    {
                        // Icons are resolved on each call from the module path's persistence
                        // folder or the configured icon, falling back to a bundled image.
                        return IconResolver.resolveIconUrl( size, websiteModule.getPath(),
                                                            websiteModule.getIconURL() );
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public boolean blockableByVeto()
                    {
                        return false;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public boolean authenticationRequired()
                    {
                        // "selective" always needs a login; otherwise Boolean.valueOf makes "true"
                        // in any letter case true and anything else, including null, false.
                        if( "selective".equals( websiteModule.getLoginRequired() ) )
                        {
                            return true;
                        }
                        else
                        {
                            return Boolean.valueOf( websiteModule.getLoginRequired() );
                        }
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public boolean isAccessAllowed()
                    {
                        // Null is treated as no logged-in user. In selective mode the stored
                        // selection string is turned into user and group GUID sets and checked by
                        // isTargeted; otherwise only an anonymous user on a login-required module
                        // is refused.
                        UserAccount user = UserManager.getInstance().getCurrentUserAccount();
                        if( "selective".equals( websiteModule.getLoginRequired() ) )
                        {
                            if( user == null)
                            {
                                return false;
                            }
                            Map<com.inet.usersandgroups.api.ui.Type, Set<GUID>> targets = TargetValue.getReceivers( websiteModule.getSelectiveLogin() );
                            return isTargeted( user.getID(), targets );
                        } 
                        else
                        {
                            if( authenticationRequired() && user == null)
                            {
                                return false;
                            }else 
                            {
                                return true;
                            }
                        }
                        
                    }

                };
                // Module and servlet are added together; the servlet embeds the target URL unless
                // openTargetUrl parses as true, in which case it redirects to it.
                modules.add( angularModule );
                servlets.add( new ModuleServlet( angularModule, websiteModule.getTargetUrl(),
                                                 !Boolean.parseBoolean( websiteModule.getOpenTargetUrl() ) ) );

            }
        }
        // Servlets are registered before modules, in the same order as they were unregistered.
        for( AngularApplicationServlet appServlet : servlets )
        {
            dynamicExtensionManager.register( PluginServlet.class, appServlet );
        }
        for( AngularModule module : modules )
        {
            dynamicExtensionManager.register( IModule.class, module );
        }
    }

    /**
     * Checks whether the given user is addressed by the receivers, directly or through one of its groups or their parent groups.
     * 
     * @param  userID
     *            the id of the current user
     * @param  receivers
     *            the configured users and groups
     * @return true if the user is one of the receivers or belongs to a receiving group
     */
    public boolean isTargeted( GUID userID,
                               Map<com.inet.usersandgroups.api.ui.Type, Set<GUID>> receivers )
    {
        // A null user or receiver map never matches.
        if( userID != null && receivers != null )
        {
            Set<GUID> users = receivers.get( com.inet.usersandgroups.api.ui.Type.user );
            if( users != null )
            {
                if( users.contains( userID ) )
                {
                    return true;
                }
            }
            // Groups are checked in widening steps: the all-users group matches anyone, then each
            // group of the user, then that group's ancestors. Example: the user is in group B
            // whose parent is A and the receivers hold only A; B fails, the walk reaches A and
            // returns true.
            Set<GUID> groups = receivers.get( com.inet.usersandgroups.api.ui.Type.group );
            if( groups != null )
            {
                if( groups.contains( UsersAndGroups.GROUPID_ALLUSERS ) )
                {
                    return true;
                }
                UserGroupManager groupManager = UserGroupManager.getInstance();
                Set<UserGroupInfo> groupsForUser = groupManager.getGroupsForUser( userID );
                for( UserGroupInfo userGroupInfo : groupsForUser )
                {
                    if( groups.contains( userGroupInfo.getID() ) )
                    {
                        return true;
                    }
                    GUID parent = userGroupInfo.getParentID();
                    while( parent != null )
                    {
                        if( groups.contains( parent ) )
                        {
                            return true;
                        }
                        // The walk ends at a root group or when a parent ID no longer resolves to
                        // a group.
                        UserGroupInfo parentInfo = groupManager.getGroup( parent );
                        if( parentInfo != null )
                        {
                            parent = parentInfo.getParentID();
                        }
                        else
                        {
                            parent = null;
                        }
                    }
                }
            }
            // Reached when neither the user ID nor any of its groups or ancestors is among the
            // receivers.
            return false;
        }
        return false;
    }
}
