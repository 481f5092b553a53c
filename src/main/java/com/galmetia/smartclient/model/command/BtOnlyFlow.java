/*
 * Base for flows with no GTU path: supportsGtu is false, so neither pickCommand nor handleBtError
 * ever calls createGtuCommand.
 */
package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.gtu.command.GtuCommand;
import com.galmetia.smartclient.model.gtu.command.NotSupportedCommand;

public abstract class BtOnlyFlow<T> extends BaseFlow<T> {
    @Override
    GtuCommand<T> createGtuCommand() {
        // Returned only to satisfy the abstract method.
        return new NotSupportedCommand<>();
    }

    @Override
    protected boolean supportsGtu() {
        return false;
    }
}
