package com.galmetia.smartclient.model.flow.command;

/**
 * Find command that targets the sound only.
 */
public class FindBySoundCommand extends FindScooterCommand {
    public FindBySoundCommand() {
        super(CommandHelper.Target.SOUND);
    }
}
