/*
 * Two global switches, both off by default, that the helpers check before logging.
 */
package app.taboola;

/**
 * Switches for the helpers' log output: debug for failures and decisions, verbose for every step.
 */
public class LogConfig {
    public static boolean debug = false;
    public static boolean verbose = false;
}
