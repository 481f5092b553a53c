package com.galmetia.smartclient.dashboard2;

/**
 * Lets a host ask for an action receiver by id. PanelFragment returns null for every id by
 * default, so callers must handle null.
 */
public interface ActionHost {

    /**
     * Callback that invokes primary or secondary action.
     *
     * @see ActionHost.ActionReceiver
     */
    interface ActionCallbacks {

        /**
         * Primary action
         */
        void onPrimary();

        /**
         * Secondary action
         */
        void onSecondary();
    }

    /**
     * Object that receives messages from {@link ActionHost}
     */
    interface ActionReceiver {

        /**
         * Invoke operation if any
         *
         * @param callbacks The callbacks that takes responsibility for each action.
         */
        void onAction(ActionCallbacks callbacks);
    }

    /**
     * Returns the action receiver for the given id.
     *
     * @param id Gives a hint to the host indicating which action should the implementor dispatch.
     */
    ActionReceiver getActionButton(int id);

}
