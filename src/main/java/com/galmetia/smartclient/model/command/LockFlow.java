package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.LockCommand;
import com.galmetia.smartclient.model.gtu.command.GtuCommand;

/**
 * Lock flow pairing the BT LockCommand with a GTU command of the same simple name, which is why
 * the GTU class is fully qualified.
 */
public class LockFlow extends BaseFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new LockCommand();
    }

    @Override
    GtuCommand<Boolean> createGtuCommand() {
        return new com.galmetia.smartclient.model.gtu.command.LockCommand();
    }
}
