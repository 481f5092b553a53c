package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.UnlockCommand;
import com.galmetia.smartclient.model.gtu.command.GtuCommand;

/**
 * Unlock flow pairing the BT UnlockCommand with a GTU command of the same simple name, referenced
 * by its fully qualified name.
 */
public class UnlockFlow extends BaseFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new UnlockCommand();
    }

    @Override
    GtuCommand<Boolean> createGtuCommand() {
        return new com.galmetia.smartclient.model.gtu.command.UnlockCommand();
    }
}
