package com.galmetia.smartclient.data.firmwares;

import java.util.List;

/**
 * The interface instructions support list.
 */
public interface IAvailableBtCommandSettingTypeList {
    /**
     * get the available bt command setting type list
     * @return the available bt command setting type list
     */
    List<Integer> getAvailableBtCommandSettingTypeList();
}
