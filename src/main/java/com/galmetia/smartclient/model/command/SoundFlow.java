package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.FindBySoundCommand;
import com.galmetia.smartclient.model.gtu.command.GtuCommand;
import com.galmetia.smartclient.model.gtu.command.HornCommand;

/**
 * Sound flow: BT find-by-sound first, with the GTU HornCommand as the fallback or as the only path
 * when BT is not connected and GTU is supported.
 */
public class SoundFlow extends BaseFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new FindBySoundCommand();
    }

    @Override
    GtuCommand<Boolean> createGtuCommand() {
        return new HornCommand();
    }
}
