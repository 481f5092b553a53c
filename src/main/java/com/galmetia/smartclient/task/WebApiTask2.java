/*
 * Base class for background web API calls. A subclass implements runTask, and execute or
 * executeWithoutToken submits a callable to TaskManager under the task id. The callable fetches a
 * valid token when one is required and runs runTask off the caller's thread. A listener registered
 * with TaskManager picks out the result for this id, unregisters itself, and reports to the
 * Callback through onSuccess with the data or onFail with the error. A start while the same id is
 * running is dropped.
 */
package com.galmetia.smartclient.task;

import android.content.Context;

import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import app.log.AppLog;

public abstract class WebApiTask2 {

    public interface Callback {
        void onFail(ErrorData errorData);
        void onSuccess(Object response);
    }

    @Inject
    Context context;
    @Inject
    WebApiClient repository;

    private int taskId;
    private Object argument;
    private Callback callback;
    /**
     * Both helpers are created once per task and pointed at it again on each start, so an instance
     * can be executed again after its result arrives.
     */
    private TaskResultListener resultListener;
    private TaskCallable callable;

    public WebApiTask2(ApplicationComponent component, int taskId, Object argument, Callback callback) {
        component.inject(this);
        this.taskId = taskId;
        this.callback = callback;
        this.argument = argument;
        this.resultListener = new TaskResultListener();
        this.callable = new TaskCallable();
    }

    private void startTask(boolean needToken) {
        // The check is by id, so another instance sharing this id also blocks the start. The
        // callback of a dropped start is never called.
        if (TaskManager.getInstance().isTaskRunning(this.taskId)) {
            AppLog.warnTagged("WebApiTask", "task " + this.taskId + " is still running.");
            return;
        }
        resultListener.setTask(this);
        TaskManager.getInstance().addListener(resultListener);
        this.callable.setTask(this);
        this.callable.setUseToken(needToken);
        this.callable.setArgument(argument);
        TaskManager.getInstance().submit(this.taskId, this.callable, true);
    }

    public Context getContext() {
        return context;
    }

    public WebApiClient getRepository() {
        return repository;
    }

    public boolean isRunning() {
        if (TaskManager.getInstance().isTaskRunning(this.taskId)) {
            AppLog.warnTagged("WebApiTask", "isRunning " + this.taskId + " is still running.");
            return true;
        } else {
            AppLog.warnTagged("WebApiTask", "isRunning " + this.taskId + " is not running.");
            return false;
        }
    }

    /**
     * Takes effect only for starts made after the call, since startTask copies the id into the
     * listener.
     */
    public void setTaskId(int id) {
        taskId = id;
    }

    public void execute() {
        startTask(true);
    }

    public void executeWithoutToken() {startTask(false); }

    /**
     * Implementations must return a WebResult or null, since the listener casts the result to
     * WebResult. A null result is reported as a failure with code -1.
     */
    protected abstract Object runTask(TokenData token, Object param);

    private static class TaskResultListener implements TaskManager.TaskListener {
        private int taskId;
        private WebApiTask2 task;

        public void setTask(WebApiTask2 task) {
            this.taskId =  task.taskId;
            this.task = task;
            AppLog.warn("[WebApiTask] setTask " + this.taskId + ", " + this.task);
        }

        @Override
        public void onTaskResult(int id, Object result) {
            AppLog.warn("[WebApiTask] onTaskResult " + id + ", " + this.taskId);
            if (id != this.taskId) {
                return;
            }

            TaskManager.getInstance().removeListener(this);
            WebApiTask2 task = this.task;
            if (task == null) {
                AppLog.warn("[WebApiTask] null task ID: " + id);
                return;
            }
            task.callable.task = null;
            task.callable.argument = null;
            this.task = null;
            if (task.callback == null) {
                AppLog.warn("[WebApiTask] null callback ");
                return;
            }
            if (result == null) {
                ErrorData error = new ErrorData(-1);
                task.callback.onFail(error);
                return;
            }
            WebResult<Object> tempResult = (WebResult<Object>)result;
            Object response = tempResult.getData();
            ErrorData error = tempResult.getError();

            // Any code other than HTTP_SUCCESS goes to onFail with the result's ErrorData, and the
            // data is dropped in that case.
            if (error.getCode() != WebResult.HTTP_SUCCESS) {
                task.callback.onFail(error);
            } else {
                task.callback.onSuccess(response);
            }
        }
    }

    private static class TaskCallable implements Callable<Object> {
        private WebApiTask2 task;
        private Object argument;
        private boolean useToken;

        public TaskCallable() {
            this.useToken = true;
        }

        public void setUseToken(boolean useToken) {
            this.useToken = useToken;
        }

        @Override
        public Object call() {
            WebApiTask2 task = this.task;
            if (task == null) {
                AppLog.warnTagged("WebApiTask", "task null in callable.");
                return null;
            }
            // Without a valid token, runTask is not called and a result with error code 6 is
            // returned instead.
            if (this.useToken) {
                OAuth2TokenData tempToken = Utils.getValidToken();
                if (tempToken == null) {
                    WebResult<Object> result = new WebResult<>();
                    result.setErrorCode(6);
                    return result;
                } else {
                    return task.runTask(tempToken.getAccessTokenData(), argument);
                }
            } else {
                // executeWithoutToken leads here, so runTask receives a null token.
                return task.runTask(null, argument);
            }
        }

        public void setArgument(Object argument) {
            this.argument = argument;
        }

        public void setTask(WebApiTask2 task) {
            this.task = task;
        }
    }
}
