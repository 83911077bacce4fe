/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
package com.inscripts.enums;

public enum SettingType {
    UI_SETTINGS
}
