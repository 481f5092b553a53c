/*
 * Sends the target's find command through CommandHelper. It reports Success once the scooter
 * acknowledges, and Failure with the error message on error or after 10 seconds.
 */
package com.galmetia.smartclient.model.flow.command;

import app.util.Outcome;

public class FindScooterCommand extends BtCommand<Boolean> {
    private final CommandHelper.Target target;

    public FindScooterCommand(CommandHelper.Target target) {
        this.target = target;
    }

    private void onFound(boolean result) {
        finish(new Outcome.Success<>(result));
    }

    private void onError(Throwable throwable) {
        finish(new Outcome.Failure<>(throwable.getMessage(), null));
    }

    @Override
    public Boolean execute() {
        CommandHelper.sendCommandByTarget(target)
                .timeout(10, TIMEOUT_UNIT)
                .subscribe(this::onFound, this::onError);
        // The return value is ignored by BtCommand.deliver; the outcome arrives later through
        // finish.
        return false;
    }
}
