package com.galmetia.smartclient.model.flow.command;

/**
 * Find command that targets light and sound together.
 */
public class FindByBothCommand extends FindScooterCommand {
    public FindByBothCommand() {
        super(CommandHelper.Target.BOTH);
    }
}
