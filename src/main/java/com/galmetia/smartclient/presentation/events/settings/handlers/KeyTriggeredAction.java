/*
 * Base for actions bound to one settings key: trigger runs the subclass's execute only when the
 * event key equals the stored key.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

public abstract class KeyTriggeredAction {
    public final String key;

    public KeyTriggeredAction(String key) {
        this.key = key;
    }

    public void trigger(String eventKey) {
        triggerIfKeyMatches(eventKey, this::execute);
    }

    public void triggerIfKeyMatches(String eventKey, KeyTriggeredAction.Action action) {
        if (this.key.equals(eventKey)) {
            action.exec();
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract void execute();

    public interface Action {
        void exec();
    }
}
