package core.app.common.monitor;

import app.shared.common.monitor.RemoteControlStateExecute;
import app.util.Outcome;
import scooter.domain.ScooterAction;

/**
 * Turns one command outcome into the state callback of its ScooterAction, when the outcome is of
 * the kind the subclass watches. An outcome without an action (the reset Placeholder) is ignored.
 */
public abstract class ScooterActionEventHandler {
    private final RemoteControlStateExecute execute;

    protected ScooterActionEventHandler(RemoteControlStateExecute execute) {
        this.execute = execute;
    }

    protected abstract boolean accepts(Outcome<ScooterAction> outcome);

    public void handle(Outcome<ScooterAction> outcome) {
        if (outcome == null || outcome.getValue() == null || !accepts(outcome)) return;
        switch (outcome.getValue()) {
            case LOCK:
                execute.onLocked();
                break;
            case UNLOCK:
                execute.onUnlocked();
                break;
            case OPEN_TRUNK:
                execute.onTrunkOpened();
                break;
            case FIND_SCOOTER_BOTH:
                execute.onFindMyGalmetia();
                break;
            case FIND_SCOOTER_LIGHT:
                execute.onLightFlashing();
                break;
            case FIND_SCOOTER_SOUND:
                execute.onSoundBeeping();
                break;
            case SECURITY_BOOST_LOCK:
                execute.onLockedConfirm();
                break;
            case SECURITY_BOOST_UNLOCK:
                execute.onUnlockedConfirm();
                break;
        }
    }
}
