/*
 * Returns a constant product prefix, the same text as the app's R package.
 */
package config;

public class AppConfig {

    public static String getProductPrefix() {
        return "org.ixvatec.violinpracticepartner";
    }
}
