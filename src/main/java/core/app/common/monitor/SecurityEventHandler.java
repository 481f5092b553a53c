package core.app.common.monitor;

import app.shared.common.monitor.RemoteControlStateExecute;
import app.util.Outcome;
import scooter.domain.ScooterAction;

/**
 * Reports the state the scooter reached after a command succeeded.
 */
public class SecurityEventHandler extends ScooterActionEventHandler {

    public SecurityEventHandler(RemoteControlStateExecute execute) {
        super(execute);
    }

    @Override
    protected boolean accepts(Outcome<ScooterAction> outcome) {
        return outcome instanceof Outcome.Success;
    }
}
