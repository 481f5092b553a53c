/*
 * Builds ToastStateHandler objects from a message set and a callback that records resource ids. It
 * feeds Outcome values through the command, security and toast event handlers and compares the
 * recorded ids. Empty and success outcomes map their actions to the sending, unlocked, locked and
 * beeping texts. A built message set with only locked and unlocked entries reacts to a failed
 * lock, but not to a failed find, a success or a placeholder. An exception thrown by the callback
 * must not leave handle.
 */
package com.galmetia.smartclient.presentation.events.settings;

import static org.junit.Assert.assertEquals;

import com.galmetia.smartclient.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.Outcome;
import core.app.common.monitor.CommandEventHandler;
import core.app.common.monitor.SecurityEventHandler;
import core.app.common.monitor.ToastEventHandler;
import scooter.domain.ScooterAction;

/**
 * The landing page hands every remote-command result to four handlers (sending, reached state,
 * and two failure texts); each turns the result into at most one message.
 */
public class ToastStateHandlerTest {

    /**
     * Holds the ids in the order the handlers show them. The list starts empty in each test
     * because JUnit makes a new instance for each.
     */
    private final List<Integer> shown = new ArrayList<>();

    @Test
    public void eachResultKindShowsItsOwnMessage() {
        ToastStateHandler sending = new ToastStateHandler(ToastStateHandler.ToastMessage.sendingCommand(), shown::add);
        ToastStateHandler scooter = new ToastStateHandler(ToastStateHandler.ToastMessage.scooterToast(), shown::add);

        new CommandEventHandler(sending).handle(new Outcome.Empty<>(ScooterAction.OPEN_TRUNK));
        new SecurityEventHandler(scooter).handle(new Outcome.Success<>(ScooterAction.UNLOCK));
        // A security-boost lock reports the same locked text as a plain lock.
        new SecurityEventHandler(scooter).handle(new Outcome.Success<>(ScooterAction.SECURITY_BOOST_LOCK));
        new SecurityEventHandler(scooter).handle(new Outcome.Success<>(ScooterAction.FIND_SCOOTER_SOUND));

        assertEquals(Arrays.asList(R.string.remote_control_toast_sending_command, R.string.scooter_unlocked_toast,
                R.string.scooter_locked_toast, R.string.scooter_sound_beeping_toast), shown);
    }

    @Test
    public void failuresShowOnlyTheStatesTheirMessageSetNames() {
        ToastStateHandler timeout = new ToastStateHandler(new ToastStateHandler.ToastMessage.Builder()
                .setLocked(R.string.timeout_notification_scooter_disconnect_description)
                .setUnlocked(R.string.timeout_notification_scooter_disconnect_description)
                .build(), shown::add);

        // FIND_SCOOTER_BOTH has no entry in this message set, so its failure shows nothing.
        new ToastEventHandler(timeout).handle(new Outcome.Failure<>("no answer", ScooterAction.FIND_SCOOTER_BOTH));
        new ToastEventHandler(timeout).handle(new Outcome.Success<>(ScooterAction.LOCK));
        new ToastEventHandler(timeout).handle(new Outcome.Placeholder<>());
        assertEquals(Collections.emptyList(), shown);

        new ToastEventHandler(timeout).handle(new Outcome.Failure<>("no answer", ScooterAction.LOCK));
        assertEquals(Collections.singletonList(R.string.timeout_notification_scooter_disconnect_description), shown);
    }

    @Test
    public void aFailingShowerDoesNotEscapeTheCallback() {
        ToastStateHandler scooter = new ToastStateHandler(ToastStateHandler.ToastMessage.scooterToast(), resId -> {
            throw new IllegalStateException("no window");
        });
        // There is no assertion: the test fails only if the callback's exception comes out of
        // handle.
        new SecurityEventHandler(scooter).handle(new Outcome.Success<>(ScooterAction.LOCK));
    }
}
