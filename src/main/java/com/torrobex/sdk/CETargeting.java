/*
 * Collects accepted values through chained equal calls; findAd asks matches, which accepts nothing
 * until a value is added.
 */
package com.torrobex.sdk;

import java.util.ArrayList;
import java.util.List;

/** A targeting rule of a request: the values an ad's own value must equal. */
public class CETargeting {
    private final List<String> values = new ArrayList<>();

    public CETargeting equal(String value) {
        values.add(value);
        return this;
    }

    boolean matches(String value) {
        return values.contains(value);
    }
}
