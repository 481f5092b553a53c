package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.FindByLightCommand;
import com.galmetia.smartclient.model.gtu.command.GtuCommand;
import com.galmetia.smartclient.model.gtu.command.LightCommand;

/**
 * Light flow: BT find-by-light when connected, with the GTU LightCommand used as a fallback after
 * a BT failure or when BT is not connected, if GTU is supported.
 */
public class LightFlow extends BaseFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new FindByLightCommand();
    }

    @Override
    GtuCommand<Boolean> createGtuCommand() {
        return new LightCommand();
    }
}
