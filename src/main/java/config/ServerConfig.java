/*
 * Lazily created singleton that reads the server base URL from a string resource each time it is
 * asked.
 */
package config;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;

import res.StringIds;

public class ServerConfig {
    private static ServerConfig instance;

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public String getBaseUrl() {
        // PracticePartnerApplication.applicationContext must be set before the first call, or this
        // dereference throws.
        return PracticePartnerApplication.applicationContext.getString(StringIds.server_base_url);
    }
}
