/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
package com.inscripts.enums;

public enum SettingSubType {
    COLOR_PRIMARY, COLOR_PRIMARY_DARK
}
