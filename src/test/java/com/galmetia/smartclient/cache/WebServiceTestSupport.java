package com.galmetia.smartclient.cache;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.LoginTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.ReplacementServer;

/**
 * Test helper: starts the replacement web service in its seed state, points the app's own host
 * settings at it, and runs the app's tasks to their callback.
 */
public final class WebServiceTestSupport {
    public static final String EMAIL = "rider@example.com";
    public static final String PASSWORD = "ride-safe-2020";
    public static final UUID BX_SCOOTER = UUID.fromString("a3b1c2d4-1111-4a5b-8c9d-0e1f2a3b4c5d");
    public static final UUID PX_SCOOTER = UUID.fromString("b7c8d9e0-2222-4f1a-9b2c-3d4e5f607182");

    private WebServiceTestSupport() {
    }

    /** Fresh server state; the app's "Settings" point at the server (AppStart.pointAtServer). */
    public static void pointAppAtServer() {
        // AppConfig binds to the first Application of the JVM (init runs once); tests that share
        // Robolectric's sandbox each get a new Application, so bind it to this one.
        // The new one is bound before it is set: a thread of the scooter service that asks for it
        // meanwhile (InfoCollectThread inits it with the service) must not bind it first.
        try {
            java.lang.reflect.Constructor<AppConfig> create = AppConfig.class.getDeclaredConstructor();
            create.setAccessible(true);
            AppConfig config = create.newInstance();
            config.init(RuntimeEnvironment.getApplication());
            java.lang.reflect.Field instance = AppConfig.class.getDeclaredField("_this");
            instance.setAccessible(true);
            instance.set(null, config);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppStart.pointAtServer();
        ReplacementServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        WebApiCache.removeInstance();
        // A device starts Firebase through the manifest's FirebaseInitProvider; Robolectric creates
        // content providers only when they are first asked.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    public static WebApiClient webApi() {
        return ((App) RuntimeEnvironment.getApplication()).getWebApi();
    }

    /** Callback that records the outcome of a task. */
    public static final class Outcome implements WebApiTask2.Callback {
        public Object data;
        public ErrorData error;
        public boolean done;

        @Override
        public void onFail(ErrorData errorData) {
            error = errorData;
            done = true;
        }

        @Override
        public void onSuccess(Object response) {
            data = response;
            done = true;
        }

        /** Runs the main looper (where results arrive) until the callback has been called. */
        public Outcome await() {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            assertTrue("task did not finish", done);
            return this;
        }

        public Outcome succeeded() {
            if (error != null) {
                fail("task failed with code " + error.getCode());
            }
            return this;
        }
    }

    /** Logs in through the app's LoginTask and stores the token as the login page does. */
    public static OAuth2TokenData login() {
        AppStart.setUpEncryption();
        Outcome outcome = new Outcome();
        new LoginTask(App.getDIComponent(),
                LoginTask.LoginParams.of(EMAIL, Utils.sha512(PASSWORD.getBytes(StandardCharsets.UTF_8))),
                outcome).executeWithoutToken();
        outcome.await().succeeded();
        OAuth2TokenData token = ((LoginTask.LoginResult) outcome.data).tokenData;
        AppConfig.getInstance().setOAuth2Data(token.toJson());
        return AppConfig.getInstance().getOAuth2Token();
    }

    /** Fresh server state, logged in (login()), a scooter with the account's Bx id as the default one. */
    public static void loginWithTheBxAsDefault() {
        pointAppAtServer();
        login();
        ScooterData scooter = new ScooterData();
        scooter.setId(BX_SCOOTER);
        AppConfig.getInstance().setDefScooter(scooter);
    }

    /** The valid access token, fetched off the main thread as the app does. */
    public static TokenData token() {
        return offMainThread(() -> Utils.getValidToken().getAccessTokenData());
    }

    /** Runs a blocking app call on a worker thread (the app forbids them on the main thread). */
    public static <T> T offMainThread(Callable<T> call) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            long end = System.currentTimeMillis() + 20000;
            while (!future.isDone() && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            return future.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdownNow();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
