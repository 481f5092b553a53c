package com.galmetia.smartclient.model.command;

import com.galmetia.smartclient.model.flow.command.BtCommand;
import com.galmetia.smartclient.model.flow.command.OpenTrunkCommand;
import com.galmetia.smartclient.model.gtu.command.GtuCommand;

/**
 * Open-trunk flow pairing the BT OpenTrunkCommand with a same-named GTU command, referenced by its
 * fully qualified name to avoid the clash.
 */
public class OpenTrunkFlow extends BaseFlow<Boolean> {
    @Override
    BtCommand<Boolean> createBtCommand() {
        return new OpenTrunkCommand();
    }

    @Override
    GtuCommand<Boolean> createGtuCommand() {
        return new com.galmetia.smartclient.model.gtu.command.OpenTrunkCommand();
    }
}
