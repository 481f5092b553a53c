package core.app.common.monitor;

import app.shared.common.monitor.RemoteControlStateExecute;
import app.util.Outcome;
import scooter.domain.ScooterAction;

/**
 * Reports a command that failed, so the caller can tell the user why.
 */
public class ToastEventHandler extends ScooterActionEventHandler {

    public ToastEventHandler(RemoteControlStateExecute execute) {
        super(execute);
    }

    @Override
    protected boolean accepts(Outcome<ScooterAction> outcome) {
        return outcome instanceof Outcome.Failure;
    }
}
