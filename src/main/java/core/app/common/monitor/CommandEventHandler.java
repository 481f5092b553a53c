package core.app.common.monitor;

import app.shared.common.monitor.RemoteControlStateExecute;
import app.util.Outcome;
import scooter.domain.ScooterAction;

/**
 * Reports a command that is being sent (RemoteControlViewModel marks it Empty while it runs).
 */
public class CommandEventHandler extends ScooterActionEventHandler {

    public CommandEventHandler(RemoteControlStateExecute execute) {
        super(execute);
    }

    @Override
    protected boolean accepts(Outcome<ScooterAction> outcome) {
        return outcome instanceof Outcome.Empty;
    }
}
