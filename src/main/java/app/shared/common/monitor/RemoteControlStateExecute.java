package app.shared.common.monitor;

/**
 * Receives the state a remote-control command reached. Each callback does nothing unless a
 * subclass overrides it; the monitor handlers in core.app.common.monitor decide which one runs.
 */
public abstract class RemoteControlStateExecute {

    public void onFindMyGalmetia() {
    }

    public void onLightFlashing() {
    }

    public void onSoundBeeping() {
    }

    public void onLocked() {
    }

    public void onTrunkOpened() {
    }

    public void onLockedConfirm() {
    }

    public void onUnlockedConfirm() {
    }

    public void onUnlocked() {
    }
}
