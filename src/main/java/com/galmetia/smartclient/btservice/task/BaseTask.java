package com.galmetia.smartclient.btservice.task;

/**
 * Base class for BLE background task
 * @param <T>   type of the task's return result
 */
public abstract class BaseTask<T> {
}
