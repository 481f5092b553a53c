package com.galmetia.smartclient.model.flow.command;

/**
 * Find command that targets the light only.
 */
public class FindByLightCommand extends FindScooterCommand {
    public FindByLightCommand() {
        super(CommandHelper.Target.LIGHT);
    }
}
