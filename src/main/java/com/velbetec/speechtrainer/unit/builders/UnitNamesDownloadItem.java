package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.TrainerApplication;

public class UnitNamesDownloadItem extends StringsDownloadItem {

    public UnitNamesDownloadItem(String iso) {
        // This form always points at UnitNames-vi.xml, and iso does not affect the path.
        super(iso, TrainerApplication.getAppConfig().getRemoteStringsUrlPrefix() + "/UnitNames-vi.xml");
    }

    public UnitNamesDownloadItem(String iso, long unitId) {
        // For example, unitId 42 with iso "fr" gives <prefix>/42/Strings-fr.xml, while a null or
        // empty iso gives Strings.xml.
        super(iso, TrainerApplication.getAppConfig().getRemoteStringsUrlPrefix() + "/" + unitId + "/" + fileNameFor(iso));
    }

}
