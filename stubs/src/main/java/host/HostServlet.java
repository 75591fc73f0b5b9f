// Stand-in for the host server: its HTTP routes, each handing on to what the plug-in registered.
package host;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.utils.Version;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GET /api/modules, GET /api/config, POST /api/config/validate?key=K, POST /api/config/save, POST /api/service/M,
 * POST /api/maintenance/backup?folder=F, POST /api/maintenance/restore?folder=F&amp;version=V, GET /&lt;pluginId&gt;/&lt;file&gt;
 * and GET /&lt;module path&gt;... The HTTP Basic user name signs in a user of users.json; there is no password check.
 */
public class HostServlet extends HttpServlet {

    private static final String SYSTEM_GROUP = "categorygroup.system";

    private final Json json = new Json();

    private final DynamicExtensionManager extensions = DynamicExtensionManager.getInstance();

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
        req.setCharacterEncoding( "UTF-8" );
        UserManager.getInstance().setCurrentUserAccount( signedInUser( req ) );
        try {
            route( req, resp, req.getRequestURI(), req.getMethod() );
        } catch( IOException | RuntimeException e ) {
            throw e;
        } catch( Throwable e ) {
            throw new IOException( e );
        } finally {
            UserManager.getInstance().setCurrentUserAccount( null );
        }
    }

    private void route( HttpServletRequest req, HttpServletResponse resp, String path, String method ) throws Throwable {
        boolean post = "POST".equals( method );
        // the body is read before any parameter, so a form content type cannot take it
        String body = post ? new String( req.getInputStream().readAllBytes(), StandardCharsets.UTF_8 ) : "";
        if( path.equals( "/api/modules" ) ) {
            writeJson( resp, modules() );
        } else if( path.equals( "/api/config" ) ) {
            writeJson( resp, structure( new ConfigStructureSettings( Map.of() ) ) );
        } else if( post && path.equals( "/api/config/validate" ) ) {
            writeJson( resp, validate( req.getParameter( "key" ), new ConfigStructureSettings( readValues( body ) ) ) );
        } else if( post && path.equals( "/api/config/save" ) ) {
            writeJson( resp, save( readValues( body ) ) );
        } else if( post && path.startsWith( "/api/service/" ) ) {
            callService( req, resp, path.substring( "/api/service/".length() ), body );
        } else if( post && path.startsWith( "/api/maintenance/" ) ) {
            maintenance( req, resp, path.substring( "/api/maintenance/".length() ) );
        } else if( !serveCombinedFile( resp, path ) && !servePluginServlet( req, resp, path ) ) {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
        }
    }

    private static UserAccount signedInUser( HttpServletRequest req ) {
        String auth = req.getHeader( "Authorization" );
        if( auth == null || !auth.startsWith( "Basic " ) ) {
            return null;
        }
        String credentials = new String( Base64.getDecoder().decode( auth.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
        return UserManager.getInstance().getUserAccount( credentials.split( ":", 2 )[0] );
    }

    private List<Map<String, Object>> modules() {
        boolean signedIn = UserManager.getInstance().getCurrentUserAccount() != null;
        List<Map<String, Object>> list = new ArrayList<>();
        for( IModule module : extensions.get( IModule.class ) ) {
            if( module.isAccessAllowed() && (signedIn || !module.authenticationRequired()) ) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put( "name", module.getName() );
                entry.put( "description", module.getDescription() );
                entry.put( "path", module.getPath() );
                entry.put( "color", module.getColor() );
                entry.put( "authenticationRequired", module.authenticationRequired() );
                URL icon = module.getBigIconUrl( 128 );
                entry.put( "iconUrl", icon == null ? null : icon.toString() );
                list.add( entry );
            }
        }
        return list;
    }

    private List<Map<String, Object>> structure( ConfigStructureSettings settings ) {
        List<Map<String, Object>> categories = new ArrayList<>();
        for( ConfigStructureProvider provider : extensions.get( ConfigStructureProvider.class ) ) {
            Set<ConfigCategory> categorySet = new LinkedHashSet<>();
            provider.addCategoriesTo( categorySet, SYSTEM_GROUP, true, settings );
            for( ConfigCategory category : categorySet ) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put( "category", category );
                URL icon = provider.getCategoryIcon( category.getKey() );
                entry.put( "icon", icon == null ? null : icon.toString() );
                List<Map<String, Object>> groups = new ArrayList<>();
                Set<ConfigPropertyGroup> groupSet = new LinkedHashSet<>();
                provider.addPropertyGroupsTo( groupSet, category.getKey(), true, settings );
                for( ConfigPropertyGroup group : groupSet ) {
                    Set<ConfigProperty> properties = new LinkedHashSet<>();
                    provider.addPropertiesTo( properties, group.getKey(), true, settings );
                    groups.add( Map.of( "group", group, "properties", properties ) );
                }
                entry.put( "propertyGroups", groups );
                categories.add( entry );
            }
        }
        return categories;
    }

    private List<ConfigValidationMsg> validate( String key, ConfigStructureSettings settings ) {
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        for( ConfigStructureProvider provider : extensions.get( ConfigStructureProvider.class ) ) {
            provider.validate( key, messages, new ArrayList<ConfigConditionAction>(), settings );
        }
        return messages;
    }

    /**
     * Validates every category of the system group with the changed values, then hands each value to the providers' save.
     */
    private Map<String, Object> save( Map<String, String> values ) {
        ConfigStructureSettings settings = new ConfigStructureSettings( values );
        List<ConfigValidationMsg> messages = new ArrayList<>();
        for( ConfigStructureProvider provider : extensions.get( ConfigStructureProvider.class ) ) {
            Set<ConfigCategory> categories = new LinkedHashSet<>();
            provider.addCategoriesTo( categories, SYSTEM_GROUP, true, settings );
            categories.forEach( category -> messages.addAll( validate( category.getKey(), settings ) ) );
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put( "messages", messages );
        if( !messages.isEmpty() ) {
            answer.put( "state", "INVALID" );
            return answer;
        }
        ConfigStructure.SaveState state = ConfigStructure.SaveState.NONE;
        for( Map.Entry<String, String> value : values.entrySet() ) {
            for( ConfigStructureProvider provider : extensions.get( ConfigStructureProvider.class ) ) {
                if( provider.save( value.getKey(), value.getValue(), settings ) == ConfigStructure.SaveState.SAVE ) {
                    state = ConfigStructure.SaveState.SAVE;
                }
            }
        }
        answer.put( "state", state );
        return answer;
    }

    @SuppressWarnings( { "rawtypes", "unchecked" } )
    private void callService( HttpServletRequest req, HttpServletResponse resp, String name, String body ) throws IOException {
        for( ServiceMethod method : extensions.get( ServiceMethod.class ) ) {
            if( method.getMethodName().equals( name ) ) {
                Type type = method.getClass().getGenericSuperclass();
                Type requestType = type instanceof ParameterizedType ? ((ParameterizedType)type).getActualTypeArguments()[0] : Void.class;
                Object data = requestType == Void.class || body.isBlank() ? null : json.fromJson( body, requestType );
                Object result = method.invoke( req, resp, data );
                if( method.getMethodType() == 1 ) {
                    writeJson( resp, result );
                }
                return;
            }
        }
        resp.sendError( HttpServletResponse.SC_NOT_FOUND, "No service method " + name );
    }

    /**
     * Runs every backup task's execute, or, if each accepts the version, every task's restore, in the folder.
     */
    private void maintenance( HttpServletRequest req, HttpServletResponse resp, String action ) throws Throwable {
        Path folder = Path.of( req.getParameter( "folder" ) );
        List<BackupTask> tasks = extensions.get( BackupTask.class );
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Integer> progress = new LinkedHashMap<>();
        if( action.equals( "backup" ) ) {
            Files.createDirectories( folder );
            BackupContentInformation information = new BackupContentInformation();
            for( BackupTask task : tasks ) {
                task.execute( folder, new BackupRunningStatus(), information, p -> progress.put( task.getKey(), p ) );
            }
            answer.put( "details", information.getTaskDetails() );
        } else if( action.equals( "restore" ) ) {
            Version version = new Version( req.getParameter( "version" ) );
            for( BackupTask task : tasks ) {
                if( !task.isVersionSupportedForRestore( version ) ) {
                    resp.setStatus( HttpServletResponse.SC_CONFLICT );
                    writeJson( resp, Map.of( "refused", task.getKey(), "version", version.toString() ) );
                    return;
                }
            }
            for( BackupTask task : tasks ) {
                task.restore( folder, new BackupRunningStatus(), p -> progress.put( task.getKey(), p ), version );
            }
        } else {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        answer.put( "progress", progress );
        writeJson( resp, answer );
    }

    private boolean serveCombinedFile( HttpServletResponse resp, String path ) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        String contentType = null;
        for( CombinedFileDescription file : extensions.get( CombinedFileDescription.class ) ) {
            if( path.equals( "/" + file.getPluginId() + "/" + file.getFileName() ) ) {
                content.write( file.getFile().getContent() );
                contentType = file.getFile().getContentType();
            }
        }
        if( contentType == null ) {
            return false;
        }
        resp.setContentType( contentType );
        resp.getOutputStream().write( content.toByteArray() );
        return true;
    }

    private boolean servePluginServlet( HttpServletRequest req, HttpServletResponse resp, String path ) throws IOException {
        for( PluginServlet servlet : extensions.get( PluginServlet.class ) ) {
            String spec = servlet.getPathSpec();
            if( servlet instanceof AngularApplicationServlet && (path.equals( spec ) || path.startsWith( spec + "/" )) ) {
                if( !accessDenied( resp, spec ) ) {
                    ((AngularApplicationServlet)servlet).handleGet( req, resp, path.substring( spec.length() ), new HashMap<>() );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the registered module of that path whether the current user may open it; if not, answers 401 with a Basic
     * challenge to an anonymous user, else 403.
     */
    private boolean accessDenied( HttpServletResponse resp, String path ) throws IOException {
        for( IModule module : extensions.get( IModule.class ) ) {
            if( path.equals( module.getPath() ) && !module.isAccessAllowed() ) {
                if( UserManager.getInstance().getCurrentUserAccount() != null ) {
                    resp.sendError( HttpServletResponse.SC_FORBIDDEN );
                } else {
                    resp.setHeader( "WWW-Authenticate", "Basic realm=\"host\"" );
                    resp.sendError( HttpServletResponse.SC_UNAUTHORIZED );
                }
                return true;
            }
        }
        return false;
    }

    private Map<String, String> readValues( String body ) {
        Map<String, String> values = json.fromJson( body, new JsonParameterizedType( Map.class, new Type[] { String.class, String.class } ) );
        return values == null ? Map.of() : values;
    }

    private void writeJson( HttpServletResponse resp, Object value ) throws IOException {
        resp.setContentType( "application/json;charset=UTF-8" );
        resp.getWriter().write( json.toJson( value ) );
    }
}
