/*
 * Turns remote-control state callbacks into toast messages. Each of the eight overridden callbacks
 * looks up its string resource id in a ToastMessage and hands it to a ToastShower, which does the
 * actual display. ToastMessage is filled through its Builder or by a factory method. Any field
 * left at zero is skipped, so a message set can silence individual states.
 */
package com.galmetia.smartclient.presentation.events.settings;

import com.galmetia.smartclient.R;

import app.log.AppLog;
import app.shared.common.monitor.RemoteControlStateExecute;

public class ToastStateHandler extends RemoteControlStateExecute {

    /**
     * One int per state, looked up on every callback.
     */
    private final ToastMessage messages;
    private final ToastShower shower;

    public ToastStateHandler(@androidx.annotation.NonNull ToastMessage messages,
                             @androidx.annotation.NonNull ToastShower shower) {

        this.messages = messages;
        this.shower = shower;
    }

    /**
     * The callbacks are final, so subclasses can't change which message a state uses; only the
     * ToastMessage passed in decides that.
     */
    @Override
    public final void onFindMyGalmetia() {
        showToast(this.messages.findMyGalmetia);
    }

    @Override
    public final void onLightFlashing() {
        showToast(this.messages.lightFlashing);
    }

    @Override
    public final void onSoundBeeping() {
        showToast(this.messages.soundBeeping);
    }

    @Override
    public final void onLocked() {
        showToast(this.messages.locked);
    }

    @Override
    public final void onTrunkOpened() {
        showToast(this.messages.trunkOpened);
    }

    @Override
    public final void onLockedConfirm() {
        showToast(this.messages.lockedConfirm);
    }

    @Override
    public final void onUnlockedConfirm() {
        showToast(this.messages.unlockedConfirm);
    }

    @Override
    public final void onUnlocked() {
        showToast(this.messages.unlocked);
    }

    /**
     * Ids of zero or below are treated as unset and are only logged; a ToastMessage field never
     * given a value stays 0. Any exception from the shower is caught and logged, so a failed toast
     * never reaches the caller of the state callback. Example: on a Builder where only setLocked
     * was called, onUnlocked sees 0 and shows nothing.
     */
    private void showToast(int resId) {
        AppLog.debugTagged("ToastRemoteControlStateExecute", "try to show resId< " + resId + ", " + (resId > 0) + ">");
        if (resId > 0) {
            try {
                this.shower.show(resId);
            } catch (Exception ex) {
                AppLog.debugTagged("ToastRemoteControlStateExecute", "try show notify error : " + ex.getMessage());
            }
        }
    }

    /**
     * Holds one string resource id per remote-control state. Fields are package-private and
     * default to 0, which means no toast.
     */
    public static class ToastMessage {
        int findMyGalmetia;
        int lightFlashing;
        int soundBeeping;
        int locked;
        int trunkOpened;
        int lockedConfirm;
        int unlockedConfirm;
        int unlocked;

        /**
         * Assigns the same id to all eight states, so every callback shows the same text.
         */
        public static ToastMessage ofResource(int singleValueForAll) {
            Builder builder = new Builder();
            builder.setLocked(singleValueForAll);
            builder.setUnlocked(singleValueForAll);
            builder.setTrunkOpened(singleValueForAll);
            builder.setFindMyGalmetia(singleValueForAll);
            builder.setLightFlashing(singleValueForAll);
            builder.setSoundBeeping(singleValueForAll);
            builder.setLockedConfirm(singleValueForAll);
            builder.setUnlockedConfirm(singleValueForAll);
            return builder.build();
        }

        /**
         * Every state shows the same sending-command string.
         */
        public static ToastMessage sendingCommand() {
            return ofResource(R.string.remote_control_toast_sending_command);
        }

        /**
         * The locked and locked-confirm states share one string, as do unlocked and
         * unlocked-confirm; the other four states each get their own.
         */
        public static ToastMessage scooterToast() {
            Builder builder = new Builder();
            builder.setUnlocked(R.string.scooter_unlocked_toast);
            builder.setTrunkOpened(R.string.trunk_opened_toast);
            builder.setFindMyGalmetia(R.string.scooter_find_my_galmetia_toast);
            builder.setSoundBeeping(R.string.scooter_sound_beeping_toast);
            builder.setLightFlashing(R.string.scooter_light_flashing_toast);
            builder.setLocked(R.string.scooter_locked_toast);
            builder.setLockedConfirm(R.string.scooter_locked_toast);
            builder.setUnlockedConfirm(R.string.scooter_unlocked_toast);
            return builder.build();
        }

        /**
         * Writes straight into one ToastMessage created in the constructor. build returns that
         * same instance, so setters called after build still change the returned object.
         */
        public static class Builder {
            ToastMessage message;

            public Builder() {
                this.message = new ToastMessage();
            }

            public ToastMessage build() {
                return this.message;
            }

            public Builder setFindMyGalmetia(int findMyGalmetia) {
                this.message.findMyGalmetia = findMyGalmetia;
                return this;
            }

            public Builder setLightFlashing(int lightFlashing) {
                this.message.lightFlashing = lightFlashing;
                return this;
            }

            public Builder setSoundBeeping(int soundBeeping) {
                this.message.soundBeeping = soundBeeping;
                return this;
            }

            public Builder setLocked(int locked) {
                this.message.locked = locked;
                return this;
            }

            public Builder setTrunkOpened(int trunkOpened) {
                this.message.trunkOpened = trunkOpened;
                return this;
            }

            public Builder setLockedConfirm(int lockedConfirm) {
                this.message.lockedConfirm = lockedConfirm;
                return this;
            }

            public Builder setUnlockedConfirm(int unlockedConfirm) {
                this.message.unlockedConfirm = unlockedConfirm;
                return this;
            }

            public Builder setUnlocked(int unlocked) {
                this.message.unlocked = unlocked;
                return this;
            }
        }
    }

    /**
     * Called only with a positive resource id; any exception it throws is caught by showToast.
     */
    public interface ToastShower {
        void show(int resId);
    }
}
