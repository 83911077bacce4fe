/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.pojos;

import com.inscripts.enums.SettingSubType;
import com.inscripts.enums.SettingType;

public class CCSettingMapper {
    public final SettingType settingType;
    public final SettingSubType settingSubType;

    public CCSettingMapper(SettingType settingType, SettingSubType settingSubType) {
        this.settingType = settingType;
        this.settingSubType = settingSubType;
    }
}
