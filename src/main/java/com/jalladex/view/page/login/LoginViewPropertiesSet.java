/*
 * Holds login view fields in a Properties object. It is built empty or parsed from a string and
 * serialized back through Utils, so the page can keep it as one preference string.
 */
package com.jalladex.view.page.login;

import com.jalladex.utils.Utils;

import java.util.Properties;

class LoginViewPropertiesSet {

    private final Properties props;

    public LoginViewPropertiesSet() {
        this(null);
    }

    public LoginViewPropertiesSet(String propertiesString) {
        props = (propertiesString == null ? new Properties() : Utils.createPropertiesFromString(propertiesString));
    }

    public String getString(String propertyName) {
        return props.getProperty(propertyName);
    }

    public void putString(String propertyName, String propertyValue) {
        // Properties rejects null values, so they are skipped. The key then stays absent and
        // getString returns null.
        if (propertyValue == null) {
            return;
        }
        props.put(propertyName, propertyValue);
    }

    @Override
    public String toString() {
        return Utils.propertiesToString(props);
    }

}
