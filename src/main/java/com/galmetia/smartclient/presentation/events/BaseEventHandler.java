/*
 * Empty generic root type shared by the settings key handlers and their dispatcher.
 */
package com.galmetia.smartclient.presentation.events;

public abstract class BaseEventHandler<T> {
}
