package com.galmetia.smartclient.util.api;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.task.WebApiTask2;

/**
 * A web API task of this package; its Listener is the task callback.
 */
public abstract class ApiTask extends WebApiTask2 {

    public interface Listener extends WebApiTask2.Callback {
    }

    public ApiTask(ApplicationComponent applicationComponent, int taskId, Object argument, Callback callback) {
        super(applicationComponent, taskId, argument, callback);
    }
}
