package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.SecurityBoostLockCommand;

/**
 * BT-only security boost lock flow; supportsGtu is false, so no GTU command is ever dispatched.
 */
public class SecurityBoostLockFlow extends BtOnlyFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new SecurityBoostLockCommand();
    }
}
