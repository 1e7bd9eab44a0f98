/*
 * Lets the settings activity track and receive theme changes from its fragment.
 */
package cn.cyrilia.cloudtask.module.settings;

public interface SettingsView {

    void setIsChangeTheme(boolean value);
    boolean getIsChangeTheme();
    void setChangeThemeListener(SettingsFragment.OnChangeThemeListener listener);
}
