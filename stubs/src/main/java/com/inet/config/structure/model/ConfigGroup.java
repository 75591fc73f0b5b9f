// Stand-in for the host server's API: a group of configuration categories, such as "categorygroup.system".
package com.inet.config.structure.model;

public class ConfigGroup {
}
