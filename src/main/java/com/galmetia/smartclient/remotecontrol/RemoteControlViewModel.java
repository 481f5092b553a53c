/*
 * Runs remote scooter commands through eight flow objects and merges their results into one
 * LiveData tagged with the ScooterAction that produced each. Each flow's result feeds a
 * MediatorLiveData through a ResultForwarder, which rewraps Empty, Success or Failure with that
 * flow's action. Each command method is skipped while the merged value is Empty, which isLoading
 * treats as a command in progress; resetResult puts a Placeholder back.
 */
package com.galmetia.smartclient.remotecontrol;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galmetia.smartclient.model.command.BothLightSoundFlow;
import com.galmetia.smartclient.model.command.LightFlow;
import com.galmetia.smartclient.model.command.LockFlow;
import com.galmetia.smartclient.model.command.OpenTrunkFlow;
import com.galmetia.smartclient.model.command.SecurityBoostLockFlow;
import com.galmetia.smartclient.model.command.SecurityBoostUnlockFlow;
import com.galmetia.smartclient.model.command.SoundFlow;
import com.galmetia.smartclient.model.command.UnlockFlow;
import com.galmetia.uilibgtc.landing.ObservableViewModel;

import app.util.Outcome;
import app.log.AppLog;
import scooter.domain.ScooterAction;

public class RemoteControlViewModel extends ObservableViewModel {
    /**
     * Observes one flow's raw Outcome and republishes it on the shared LiveData with a fixed
     * ScooterAction attached; an Outcome that is not Empty, Success or Failure matches no branch,
     * so the merged value keeps what it had.
     */
    static class ResultForwarder implements Observer<Outcome> {
        private final ScooterAction command;
        private final MutableLiveData<Outcome<ScooterAction>> liveData;

        ResultForwarder(ScooterAction command, MutableLiveData<Outcome<ScooterAction>> liveData) {
            this.command = command;
            this.liveData = liveData;
        }

        @Override
        public void onChanged(Outcome outcome) {
            if (outcome instanceof Outcome.Empty) {
                // A flow's Empty becomes Empty for this action, which makes every command method
                // on the model skip until another outcome arrives.
                liveData.setValue(new Outcome.Empty<>(command));
            } else if (outcome instanceof Outcome.Success) {
                liveData.setValue(new Outcome.Success<>(command));
            } else if (outcome instanceof Outcome.Failure) {
                // Only Failure carries the flow's message across; Success and Empty keep just the
                // action.
                liveData.setValue(new Outcome.Failure<>(outcome.getMessage(), command));
            }
        }
    }

    /**
     * Single stream the UI reads; as a MediatorLiveData it observes its sources only while it has
     * an active observer itself, so forwarding happens only while the UI observes it.
     */
    private final MediatorLiveData<Outcome<ScooterAction>> resultLiveData = new MediatorLiveData<>();

    private LockFlow lockCommand = new LockFlow();
    private UnlockFlow unlockCommand = new UnlockFlow();
    private OpenTrunkFlow openTrunkCommand = new OpenTrunkFlow();
    private BothLightSoundFlow findScooterBothCommand = new BothLightSoundFlow();
    private SoundFlow findScooterSoundCommand = new SoundFlow();
    private LightFlow findScooterLightCommand = new LightFlow();
    private SecurityBoostLockFlow securityBoostLockCommand = new SecurityBoostLockFlow();
    private SecurityBoostUnlockFlow securityBoostUnlockCommand = new SecurityBoostUnlockFlow();

    public RemoteControlViewModel() {
        // Runs before any source is added, so the first value observers see is a Placeholder
        // rather than null; a null value would not count as loading anyway.
        resetResult();

        // Each flow gets its own forwarder; MediatorLiveData throws if the same source LiveData is
        // added again with a different observer, so each flow's getResult must be a distinct
        // LiveData.
        resultLiveData.addSource(lockCommand.getResult(), new ResultForwarder(ScooterAction.LOCK, resultLiveData));
        resultLiveData.addSource(unlockCommand.getResult(), new ResultForwarder(ScooterAction.UNLOCK, resultLiveData));
        resultLiveData.addSource(openTrunkCommand.getResult(), new ResultForwarder(ScooterAction.OPEN_TRUNK, resultLiveData));
        resultLiveData.addSource(findScooterBothCommand.getResult(), new ResultForwarder(ScooterAction.FIND_SCOOTER_BOTH, resultLiveData));
        resultLiveData.addSource(findScooterSoundCommand.getResult(), new ResultForwarder(ScooterAction.FIND_SCOOTER_SOUND, resultLiveData));
        resultLiveData.addSource(findScooterLightCommand.getResult(), new ResultForwarder(ScooterAction.FIND_SCOOTER_LIGHT, resultLiveData));
        resultLiveData.addSource(securityBoostLockCommand.getResult(), new ResultForwarder(ScooterAction.SECURITY_BOOST_LOCK, resultLiveData));
        resultLiveData.addSource(securityBoostUnlockCommand.getResult(), new ResultForwarder(ScooterAction.SECURITY_BOOST_UNLOCK, resultLiveData));
    }

    /**
     * Null and Placeholder both count as idle; only Empty counts as loading.
     */
    private boolean isLoading(Outcome outcome) {
        return outcome instanceof Outcome.Empty;
    }

    public LiveData<Outcome<ScooterAction>> getResult() {
        return resultLiveData;
    }

    /**
     * Example: while a lock is in progress the value is Empty(LOCK), so this only logs
     * findScooter:skip; once Success(LOCK) or Failure arrives, the call runs the combined
     * light-and-sound flow.
     */
    public void findScooter() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "findScooter:skip");
            return;
        }
        findScooterBothCommand.execute();
    }

    /**
     * Runs the sound-only flow, as toggleLight runs the light-only one, under the same loading
     * check.
     */
    public void sountHorn() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "horn:skip");
            return;
        }
        findScooterSoundCommand.execute();
    }

    public void toggleLight() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "light:skip");
            return;
        }
        findScooterLightCommand.execute();
    }

    public void lockScooter() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "lock:skip");
            return;
        }
        lockCommand.execute();
    }

    public void openTrunk() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "openTrunk:skip");
            return;
        }
        openTrunkCommand.execute();
    }

    /**
     * Placeholder counts as idle, so calling this while a command is in flight lets another
     * command start; the in-flight flow's later outcome still overwrites it. setValue must be
     * called on the main thread.
     */
    public void resetResult() {
        resultLiveData.setValue(new Outcome.Placeholder<>());
    }

    public void securityBoostLock() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "securityBoostLock:skip");
            return;
        }
        securityBoostLockCommand.execute();
    }

    public void securityBoostUnlock() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "securityBoostUnlock:skip");
            return;
        }
        securityBoostUnlockCommand.execute();
    }

    public void unlockScooter() {
        if (isLoading(resultLiveData.getValue())) {
            AppLog.debugTagged("RemoteControlVM", "unlock:skip");
            return;
        }
        unlockCommand.execute();
    }
}
