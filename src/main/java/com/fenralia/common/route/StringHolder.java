/*
 * Mutable box for one string; its public field lets callees replace the value.
 */
package com.fenralia.common.route;

public class StringHolder {

    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
