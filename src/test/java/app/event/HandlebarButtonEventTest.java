/*
 * The test registers itself on the default EventBus before each test and unregisters after, so
 * onEvent collects the events posted during that test. It feeds ExtendedCommandHandler command
 * 0xDA with codes 1 to 7. Codes 1 to 6 must map, in order, to up, down, left, right, center short
 * press and center long press.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.btservice.handler.ExtendedCommandHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's handlebar buttons: the scooter sends command 0xDA with the button in its first
 * byte, and the app posts the button's event on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlebarButtonEventTest {
    private final List<Event> received = new ArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        received.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default bus is shared, so a test object left registered would keep receiving events
        // posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void eachButtonCodePostsItsEvent() {
        ExtendedCommandHandler handler = new ExtendedCommandHandler();
        // The codes go up in order, so each received event sits at index code minus one, given
        // that only code 7 posts nothing.
        for (byte code = 1; code <= 7; code++) {
            handler.handle(0xDA, 0, new byte[]{code});
        }
        // code 7 is no button
        assertEquals(6, received.size());
        assertTrue(received.get(0) instanceof OnUpBtnShortPressed);
        assertTrue(received.get(1) instanceof OnDownBtnShortPressed);
        assertTrue(received.get(2) instanceof OnLeftBtnShortPressed);
        assertTrue(received.get(3) instanceof OnRightBtnShortPressed);
        assertTrue(received.get(4) instanceof OnCenterBtnShortPressed);
        assertTrue(received.get(5) instanceof OnCenterBtnLongPressed);
    }
}
