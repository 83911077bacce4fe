/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.enums;

public enum SettingSubType {
    COLOR_PRIMARY, COLOR_PRIMARY_DARK
}
