/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.enums;

public enum SettingType {
    UI_SETTINGS
}
