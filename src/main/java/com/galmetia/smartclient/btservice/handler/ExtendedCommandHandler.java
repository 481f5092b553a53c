/*
 * Handles command 0xDA (218) within a chain of handlers by turning the first payload byte into a
 * button event posted through EventPoster. Any other command, or an empty payload, is passed to
 * the next handler.
 */
package com.galmetia.smartclient.btservice.handler;

import app.event.Event;
import app.event.EventPoster;
import app.event.OnCenterBtnLongPressed;
import app.event.OnCenterBtnShortPressed;
import app.event.OnDownBtnShortPressed;
import app.event.OnLeftBtnShortPressed;
import app.event.OnRightBtnShortPressed;
import app.event.OnUpBtnShortPressed;

public class ExtendedCommandHandler extends CommandHandler {
    @Override
    public void handle(int cmd, int status, byte[] payload) {
        // forward does nothing when no next handler is set.
        if (0xDA != cmd) {
            forward(cmd, status, payload);
        } else {
            if (payload.length == 0) {
                forward(cmd, status, payload);
                return;
            }

            Event evt = null;
            // Values 1 to 6 map to five short presses and one centre long press; any other value
            // posts nothing and is not forwarded.
            switch (payload[0]) {
                case 1:
                    evt = new OnUpBtnShortPressed();
                    break;

                case 2:
                    evt = new OnDownBtnShortPressed();
                    break;

                case 3:
                    evt = new OnLeftBtnShortPressed();
                    break;

                case 4:
                    evt = new OnRightBtnShortPressed();
                    break;

                case 5:
                    evt = new OnCenterBtnShortPressed();
                    break;

                case 6:
                    evt = new OnCenterBtnLongPressed();
                    break;
            }

            if (evt != null)
                EventPoster.post(evt);
        }
    }
}
