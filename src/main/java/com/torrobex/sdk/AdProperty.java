/*
 * Key constants for the property map; each constant's value is its own name.
 */
package com.torrobex.sdk;

/** Keys of the ad properties map handed to a DisplayAd. */
public class AdProperty {
    public static final String HIDE_NON_SKIPPABLE_BUTTON = "HIDE_NON_SKIPPABLE_BUTTON";
}
