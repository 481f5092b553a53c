/*
 * BT-only flow that triggers the find action with light and sound together, never falling back to
 * GTU.
 */
package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.FindByBothCommand;

public class BothLightSoundFlow extends BtOnlyFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new FindByBothCommand();
    }
}
