// Stand-in for the host server's API: the description of a plug-in.
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo {

    String id();

    String version();

    String group() default "";

    String dependencies() default "";

    String optionalDependencies() default "";

    String packages() default "";

    String icon() default "";

    String flags() default "";

    String description() default "";

    String description_de() default "";
}
