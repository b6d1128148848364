/* Stand-in for the Geneious host: the advanced preferences a user can set. */
package com.nordedex.geneious.publicapi.plugin;

import java.util.prefs.Preferences;

public class UserEditablePreferences {

    private UserEditablePreferences() {
    }

    /**
     * @return the saved value of the setting, or defaultValue when it was never set
     */
    public static int getIntSettingIfNotPresent(String key, int defaultValue) {
        return Preferences.userNodeForPackage(UserEditablePreferences.class).getInt(key, defaultValue);
    }
}
