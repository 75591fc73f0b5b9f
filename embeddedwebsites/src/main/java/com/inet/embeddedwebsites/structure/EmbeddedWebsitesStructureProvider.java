/*
 * Builds the configuration screens for embedded websites and checks and saves what the user enters
 * there. addCategoriesTo places one category in the system category group, getCategoryIcon gives
 * it an icon, and outside designer mode addPropertyGroupsTo gives it a single property group
 * holding the list of embedded websites. validate has two modes: when that property group is
 * validated it checks the fields of the module being edited (name, path, color, target URL), and
 * when the category is validated it checks that no two stored modules share a path. The target URL
 * check sends HEAD requests and follows redirects recursively, up to a limit. save makes each
 * module path start with a slash, moves or stores its icons in a per-path folder under
 * "images/embeddedwebsites", saves the re-serialized list, and deletes icon folders that no longer
 * match any module path.
 */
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
import com.inet.embeddedwebsites.ModuleServlet;
import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.DynamicExtensionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * The Structure Provider creates the GUI in the configuration for this plugin
 *
 */
public class EmbeddedWebsitesStructureProvider extends AbstractStructureProvider
{

    /**
     * Groups are left unchanged because the category is attached to the existing
     * "categorygroup.system" group in addCategoriesTo.
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advanced,
                             @Nonnull ConfigStructureSettings configSettings )
    {
        // nothing to add here, we just work with correct Category group and the entries here.
    }

    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean advanced,
                                 @Nonnull ConfigStructureSettings configSettings )
    {
        switch( groupKey )
        {
            case "categorygroup.system" :
                // The category key also serves as the translation key for its label, and 250 is
                // its sort id within the system group.
                categories.add( new ConfigCategory( 250, "category.embeddedwebsites",
                                                    translate( configSettings, "category.embeddedwebsites" ),
                                                    "components-embeddedwebsites" ) );
                break;
            default :
        }
    }

    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        switch( categoryKey )
        {
            case "category.embeddedwebsites" :
                // The image is looked up relative to this class's package; Class.getResource
                // returns null if the file is not found.
                return getClass().getResource( "embeddedwebsites_48.png" );

            default :
        }
        // Any key other than this provider's category gets null, so this provider supplies no icon
        // for it.
        return null;
    }

    @Override
    public void addPropertyGroupsTo( Set<ConfigPropertyGroup> configPropertyGroups, String categoryKey,
                                     boolean advanced, ConfigStructureSettings configSettings )
    {
        switch( categoryKey )
        {
            case "category.embeddedwebsites" :
                // In designer mode the category is shown without any property group, so no list of
                // embedded websites appears there.
                if( !isDesigner() )
                {
                    configPropertyGroups.add( new ConfigPropertyGroup( 100, "embeddedwebsites.add" ) );
                }
                break;
            default :
        }
    }

    @Override
    public void addPropertiesTo( Set<ConfigProperty> configProperties, String propertyGroupKey, boolean advanced,
                                 ConfigStructureSettings configSettings )
    {
        switch( propertyGroupKey )
        {
            case "embeddedwebsites.add" :
                // The single property of this group is the editable list of modules; it receives
                // this provider and the current settings.
                configProperties.add( new EmbeddedWebsitesListConfigProperty( this, configSettings ) );
                break;
            default :
        }
    }

    @Override
    public void validate( String groupkey, ArrayList<ConfigValidationMsg> msgs, ArrayList<ConfigConditionAction> actions,
                          ConfigStructureSettings configSettings )
    {
        // This branch validates one module being edited: the settings' values are that module's
        // form fields, keyed by field name.
        if( "embeddedwebsites.add".equals( groupkey ) )
        {
            Properties propvalues = configSettings.getValues();
            if( propvalues == null )
            {
                return; // value of config plugin might be null
            }

            // Each key and value is cast to String, so every entry is expected to be a String.
            Set<Object> keys = propvalues.keySet();
            // The pattern accepts letters, digits, '-', '_' and '.', and matches() requires the
            // whole string to consist of them; the empty string also matches because of '*'.
            Pattern pathChars = Pattern.compile( "[a-zA-Z0-9-_.]*" );
            for( Object objectkey : keys )
            {
                String key = (String)objectkey;
                String value = (String)propvalues.get( objectkey );
                switch( key )
                {
                    // check values
                    case "name" :
                        // An empty name gets a message; the name is not checked any further.
                        if( value.length() == 0 )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.noemptyname" ), "name" ) );
                        }
                        break;
                    // One path can collect several messages: for example "a/b c" gets both the
                    // slash message and the invalid-character message.
                    case "path" :
                        if( value.length() == 0 )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.noemptypath" ), "path" ) );
                        }
                        // A path made only of "/" counts as empty, just like "".
                        if( value.length() == 1 && value.lastIndexOf( "/" ) == 0 )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.noemptypath" ), "path" ) );
                        }
                        // Any slash after the first character is rejected, so "/docs" passes but
                        // "docs/" and "/a/b" fail; a path is a single segment with at most a
                        // leading slash.
                        if( value.lastIndexOf( "/" ) > 0 )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.noslashpath" ), "path" ) );
                        }
                        // The leading slash is removed before the character check: "/my-site"
                        // checks "my-site" and passes, while "/my site" fails because of the
                        // space.
                        if( !pathChars.matcher( value.startsWith( "/" ) ? value.substring( 1 ) : value ).matches() )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.novalidchar" ), "path" ) );
                        }
                        // Other plugin servlets must not already own this path; ModuleServlet
                        // instances are skipped so embedded websites do not collide with
                        // themselves here. The comparison ignores case and uses the value with the
                        // leading slash that save adds.
                        if( DynamicExtensionManager.getInstance()
                                                   .get( PluginServlet.class )
                                                   .stream()
                                                   .anyMatch( servlet -> !( servlet instanceof ModuleServlet )
                                                                         && servlet.getPathSpec()
                                                                                   .equalsIgnoreCase( value.startsWith( "/" ) ? value : "/" + value ) ) )
                        {
                            // This message is attached to the path field.
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.duplicatepath" ), "path" ) );
                        }
                        break;
                    case "description" :
                        // no validation possible or needed
                        break;
                    case "color" :
                        // Only emptiness is checked for the color; its format is not checked.
                        if( value.length() == 0 )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings,
                                                                          "embeddedwebsites.noemptycolor" ), "color" ) );
                        }
                        break;
                    case "targetUrl" :
                        // An empty target URL also reaches checkTargetUrl below, where new URL("")
                        // throws, so it gets the invalid-target message as well.
                        if( value.length() == 0 )
                        {
                            msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                               translate( configSettings, "embeddedwebsites.noemptytarget" ),
                                                               "targetUrl" ) );
                        }
                        // now test for valid URL
                        checkTargetUrl( msgs, configSettings, value, 0,
                                        Boolean.valueOf( (String)propvalues.get( "openTargetUrl" ) ) );
                        break;

                    default :
                        break;
                }
            }

        }
        else if( "category.embeddedwebsites".equals( groupkey ) )
        {
            // check duplicated path

            String modulesJson = configSettings.getValue( EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY );

            // Paths are counted with the leading slash that save adds and lowercased, so "/Foo", "/foo"
            // and "foo" count as duplicates; two modules with one path leave the set one smaller than the list.
            List<EmbeddedWebsitesModule> embeddedwebsites = (List<EmbeddedWebsitesModule>)new Json().fromJson( modulesJson,
                                                                                                               new JsonParameterizedType( List.class,
                                                                                                                                          new Type[]
                                                                                                                                          {
                                                                                                                                              EmbeddedWebsitesModule.class
                                                                                                                                          } ),
                                                                                                               new HashMap() );
            // Every module's normalized path is added to this set, so a duplicate is detected
            // purely by comparing the set size with the list size.
            Set<String> paths = new HashSet<>();
            for( EmbeddedWebsitesModule mod : embeddedwebsites )
            {
                paths.add( ( mod.getPath().startsWith( "/" ) ? mod.getPath() : "/" + mod.getPath() ).toLowerCase() );
            }
            if( paths.size() != embeddedwebsites.size() )
            {
                // The duplicate message is attached to the whole embedded websites setting rather
                // than to one field, since it concerns the list.
                msgs.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                   translate( configSettings,
                                                              "embeddedwebsites.duplicatepathlocal" ),
                                                   EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY ) );
            }
        }
    }

    @Override
    public ConfigStructure.SaveState save( String key, String json, ConfigStructureSettings configSettings )
    {
        // Only the embedded websites setting is handled here; any other key returns NONE below, so
        // the framework saves that key by itself.
        if( EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY.getKey().equals( key ) )
        {
            // delete old icon folders that have been changed by deleting them with their whole content
            List<EmbeddedWebsitesModule> embeddedwebsites = (List<EmbeddedWebsitesModule>)new Json().fromJson( json,
                                                                                                               new JsonParameterizedType( List.class,
                                                                                                                                          new Type[]
                                                                                                                                          {
                                                                                                                                              EmbeddedWebsitesModule.class
                                                                                                                                          } ),
                                                                                                               new HashMap() );
            // Each module keeps its icons in a subfolder of this root, named after its path
            // without the leading slash.
            PersistenceEntry rootFolder = Persistence.getInstance().resolve( "images/embeddedwebsites" );
            // With no modules left, all stored icon folders are removed at once.
            if( embeddedwebsites.isEmpty() )
            {
                rootFolder.deleteTree();
            }

            // Collects the folder names of all current modules, which the cleanup after saving
            // uses to decide what to keep.
            List<String> pathList = new ArrayList<>();
            
            for( EmbeddedWebsitesModule module : embeddedwebsites)
            {
                // A path with no slash gets one prepended, for example "docs" becomes "/docs";
                // validation rejects slashes after the first character, so this produces the
                // one-leading-slash form.
                if( module.getPath().lastIndexOf("/") == -1)
                {
                    module.setPath( "/" + module.getPath() ); // add slash, if missing
                }
                
                // The icon path names the folder the icons were stored under. When the module path
                // has changed and that folder exists, its files are copied to the folder for the
                // new path and the old folder is removed. substring(1) drops the leading slash, which
                // both paths have: the slash is added above, before the move.
                if( !StringFunctions.isEmpty( module.getIconPath() ) &&  rootFolder.resolve( module.getIconPath().substring( 1 ) ).exists()&& !module.getIconPath().equalsIgnoreCase( module.getPath() ) )
                {
                    // The destination folder is named after the new path; each icon file is copied
                    // into it under its own file name.
                    PersistenceEntry target =
                            rootFolder.resolve( module.getPath().substring( 1 ) );
                    PersistenceEntry source =
                            rootFolder.resolve( module.getIconPath().substring( 1 ) );
                    for( PersistenceEntry iconFile : source.getChildren() )
                    {
                        // Both streams are closed by try-with-resources even if the copy fails.
                        try( InputStream in = iconFile.getInputStream(); OutputStream outStream = target.resolve( iconFile.getName() ).getOutputStream() )
                        {
                            in.transferTo( outStream );
                        }
                        catch( IOException e )
                        {
                            // no logging
                        }
                    }
                    // The old folder is deleted after the loop even if some of its files could not
                    // be copied.
                    source.deleteTree();
                }
                // A null, empty or "{}" icon field means no new icons were sent; otherwise they
                // are written under the module's current path, and the whole request JSON is
                // passed along too.
                if( !StringFunctions.isEmpty( module.getEmbeddedWebsitesIcons() ) && !"{}".equalsIgnoreCase( module.getEmbeddedWebsitesIcons() ) )
                {
                    // store Icons in a persistence folder
                    EmbeddedWebsitesIconConfigProperty.storeIcons( module.getEmbeddedWebsitesIcons(),
                                                                   module.getPath(), json );
                }
                if( !StringFunctions.isEmpty( module.getEmbeddedWebsitesIcons() ) && !"{}".equalsIgnoreCase( module.getEmbeddedWebsitesIcons() ) )
                {
                    // then exist icons.
                    // There is a "real" Icon in the new embeddedWebsitesIcons data field
                    // we have to set the IconURL to null
                    String input = module.getEmbeddedWebsitesIcons();
                    
                    // The icon field is parsed as a map from icon key to a map of attributes; an
                    // entry such as {"small":{"data":...}} has uploaded image data.
                    HashMap<String, Map<String, String> > moduleIcons = new Json().fromJson( input, HashMap.class );
                    boolean hasIconData = false;
                    for( String iconKey : moduleIcons.keySet() )
                    {
                        // A single entry with a "data" value is enough to set the flag; entries
                        // without data leave it unchanged.
                        if( moduleIcons.get( iconKey ).get( "data" ) != null )
                        {
                            hasIconData = true;
                        }
                    }
                    // When uploaded icon data is present the icon URL is cleared, so the module
                    // uses the stored icon and not the URL.
                    if (hasIconData) {
                        // the IconURL has to be set to null
                        module.setIconURL( null );
                    }
                        
                }
                // The icon path is set to the current path, so a later save can detect a renamed
                // path by comparing the two, as the icon move above does.
                if( !module.getIconPath().equalsIgnoreCase( module.getPath() ) )
                {
                    module.setIconPath( module.getPath() );
                }
                // for cleanup, keep the names if the embedded website folders:
                String path = module.getPath();
                // The slash is removed so the name can be compared with the folder names returned
                // by getChildren, for example "/docs" is stored as "docs".
                pathList.add( path.startsWith( "/" ) ? path.substring( 1) : path );
            }

            // serialize again, so we have the same format as the request for the following save.
            json = new Json().toJson( embeddedwebsites );
            
            // default save
            configSettings.save( EmbeddedWebsitesServerPlugin.EMBEDDEDWEBSITES_CONFIGKEY, json );
           
            // clean old folders, which are not anymore in the configuration.
            List<PersistenceEntry> children = rootFolder.getChildren();
            // Folder names are compared case-sensitively with the current module paths, and every
            // folder not in the list is deleted with its content.
            children.stream()
                    .filter( child->!pathList.contains( child.getName() ) )
                    .forEach( child -> {
                        child.deleteTree(); // clean up
                    });
            
            // don't do own save, but tell the framework that there has been a save!
            return ConfigStructure.SaveState.SAVE;
        }
        // NONE tells the framework that this provider did not handle the key.
        return ConfigStructure.SaveState.NONE;
    }

    /**
     * check if the URL specified in the configuration is a valid target
     * 
     * @param messages the list with validation messages for the user
     * @param configSettings the settings used for translation
     * @param targetUrl the url to test
     * @param count the number of redirects, so we do not test indefinitely
     * @param openTargetUrl true, if the target URL is opened directly and not embedded
     */
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "The URL is defined by an administrator and checked for its response right here." )
    private void checkTargetUrl( ArrayList<ConfigValidationMsg> messages, ConfigStructureSettings configSettings,
                                 String targetUrl, int count, boolean openTargetUrl )
    {
        // count is 0 on the first call and grows by one per redirect, so ten redirects are
        // followed and the eleventh gives this message instead of another request.
        if( count > 10 )
        {
            // max redirect reached
            messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                   translate( configSettings,
                                                              "embeddedwebsites.noembeddingtomanyredirects" ),
                                                   "targetUrl" ) );
        }
        else
        {
            try
            {
                URL url = new URL( targetUrl );
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                try
                {

                    // HEAD asks only for headers, the 5-second timeouts limit how long validation
                    // can wait, and turning off automatic redirects lets this method check every
                    // hop itself.
                    connection.setRequestMethod( "HEAD" );
                    connection.setConnectTimeout( 5000 );
                    connection.setReadTimeout( 5000 );
                    connection.setInstanceFollowRedirects( false );
                    connection.connect();
                    // When the URL is opened directly, the check only requires the connection to
                    // succeed; the response code and headers are not looked at, and failures are
                    // handled by the catch below.
                    if( !openTargetUrl )
                    {
                        // check for possible embedding only if the target URL is embedded and not opened directly
                        if( connection.getHeaderField( "x-frame-options" ) != null )
                        {
                            messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                                   translate( configSettings,
                                                                              "embeddedwebsites.noembeddingtargetallowed" ),
                                                                   "targetUrl" ) );

                            return;
                        }
                        int responseCode = connection.getResponseCode();
                        switch( responseCode )
                        {
                            // These codes end the check without a message: the server answered,
                            // even when it refuses HEAD, cannot find the resource or requires
                            // authentication.
                            case HttpURLConnection.HTTP_OK :
                            case HttpURLConnection.HTTP_BAD_METHOD :
                            case HttpURLConnection.HTTP_NOT_FOUND :
                            case HttpURLConnection.HTTP_UNAUTHORIZED :
                            case HttpURLConnection.HTTP_FORBIDDEN :
                                return;
                            case HttpURLConnection.HTTP_MOVED_PERM : // 301
                            case HttpURLConnection.HTTP_MOVED_TEMP : // 302
                            case 307 : // temporary redirect
                                // new target lets follow
                                String newTarget = connection.getHeaderField( "location" );
                                // A redirect without a Location header ends the check without a
                                // message.
                                if( newTarget != null && !newTarget.isEmpty() )
                                {
                                    count++;
                                    checkTargetUrl( messages, configSettings, new URL( url, newTarget ).toString(), count, openTargetUrl );
                                }
                                break;
                            default :
                                // other http response. Give error
                                messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                                       translate( configSettings,
                                                                                  "embeddedwebsites.noembeddingtargeturlerror",
                                                                                  responseCode ),
                                                                       "targetUrl" ) );
                                break;
                        }
                    }
                }
                finally
                {
                    // The connection is closed in every case, including the early returns above.
                    connection.disconnect();
                }
            }
            catch( Exception e )
            {
                // Any failure, such as a malformed URL, an unknown host or a timeout, becomes an
                // invalid-target message with a readable form of the error.
                messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                       translate( configSettings, "embeddedwebsites.novalidtarget",
                                                                  StringFunctions.getUserFriendlyErrorMessage( e ) ),
                                                       "targetUrl" ) );
            }
        }
    }
}
