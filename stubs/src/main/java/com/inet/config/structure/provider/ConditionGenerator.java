// Stand-in for the host server's API: builds the conditions under which a dialog shows a property.
package com.inet.config.structure.provider;

import com.inet.config.structure.model.ConfigConditionAction;

public class ConditionGenerator {

    public Condition createCondition() {
        return new Condition();
    }

    /**
     * @return the action that shows the property with the key while the condition holds
     */
    public ConfigConditionAction visibleActionFor( Condition condition, String key ) {
        return new ConfigConditionAction( "visible", key, condition );
    }

    /**
     * A condition on a property's value, built as property(p).equals().value(v).
     */
    public static class Condition {

        private String property;

        private String operator;

        private String value;

        public Condition property( String property ) {
            this.property = property;
            return this;
        }

        public Condition equals() {
            this.operator = "equals";
            return this;
        }

        public Condition value( String value ) {
            this.value = value;
            return this;
        }
    }
}
