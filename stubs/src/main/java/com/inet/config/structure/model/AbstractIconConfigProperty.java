// Stand-in for the host server's API: a property for uploaded icons in several sizes, plain data.
package com.inet.config.structure.model;

public abstract class AbstractIconConfigProperty extends ConfigProperty {

    private final String loaderMethod;

    private final int[] sizes;

    public AbstractIconConfigProperty( int order, String key, String label, String loaderMethod, int[] sizes ) {
        super( order, key, "Icon", label, getEntryValue(), null, null );
        this.loaderMethod = loaderMethod;
        this.sizes = sizes;
    }

    /**
     * @return the value of the icon entry as the dialog starts: no uploaded icons
     */
    public static String getEntryValue() {
        return "{}";
    }

    /**
     * One uploaded icon: its data URL, or none when the icon of that size was removed.
     */
    public static class UploadedIconDescription {

        private String data;

        public String getData() {
            return data;
        }
    }
}
