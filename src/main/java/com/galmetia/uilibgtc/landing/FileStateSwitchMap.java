/*
 * Maps each FileStatus constant's ordinal to a fixed case number, Ready 1, FileError 2 and
 * UrlUnavailable 3, while any other status keeps the int default 0.
 */
package com.galmetia.uilibgtc.landing;

public final class FileStateSwitchMap {
    /**
     * Sized from values().length, so every FileStatus ordinal is a valid index, including
     * constants left unset.
     */
    public static final int[] $SwitchMap$lib$scooter$model$firmware$FileStatus = new int[lib.scooter.model.firmware.FileStatus.values().length];

    static {
        $SwitchMap$lib$scooter$model$firmware$FileStatus[lib.scooter.model.firmware.FileStatus.Ready.ordinal()] = 1;
        $SwitchMap$lib$scooter$model$firmware$FileStatus[lib.scooter.model.firmware.FileStatus.FileError.ordinal()] = 2;
        $SwitchMap$lib$scooter$model$firmware$FileStatus[lib.scooter.model.firmware.FileStatus.UrlUnavailable.ordinal()] = 3;
    }
}
