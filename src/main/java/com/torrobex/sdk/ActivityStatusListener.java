/*
 * Two callbacks without arguments or results, one for each of the host Activity's state changes.
 */
package com.torrobex.sdk;

/** Hears the pause and resume of the Activity an ad runs in (see I2WAPI.registerActivityStatusListener). */
public interface ActivityStatusListener {
    void onActivityPause();

    void onActivityResume();
}
