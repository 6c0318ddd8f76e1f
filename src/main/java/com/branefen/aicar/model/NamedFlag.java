/*
 * A named on/off flag; a new instance starts with enabled false.
 */
package com.branefen.aicar.model;

public class NamedFlag {

    public NamedFlag() {
        enabled = false;
    }

    public String name;

    public boolean enabled;
}
