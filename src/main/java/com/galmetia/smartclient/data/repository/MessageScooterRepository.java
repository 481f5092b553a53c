package com.galmetia.smartclient.data.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;

import app.log.AppLog;

import com.galmetia.common.ui.message.repository.MessageRepository;
import com.galmetia.common.ui.message.response.ApiResponse;
import com.galmetia.common.ui.message.response.ResponseStatus;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.GetMsgScooterCallback;
import com.galmetia.smartclient.task.QueryUuidTimeTask;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.uilibgtc.message.MsgScooterEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Message list repository for the scooter tab. It reads stored messages through
 * MsgScooterDataProvider, and it fetches from the server through QueryUuidTimeTask. The
 * new-message flag is persisted in AppConfig, so a fresh instance starts from the last saved
 * value.
 */
public class MessageScooterRepository extends MessageRepository<MsgScooterEntity> {

    /**
     * The unit is milliseconds, because Joda's DateTime.plus(long) adds milliseconds. 1500 gives a
     * 1.5 s window after the last request.
     */
    private static final long REQUEST_API_INTERVAL_TIME = 1500;

    private final MsgScooterDataProvider mMsgScooterDataProvider;

    private final MutableLiveData<Boolean> mFlagNewMessage;
    private final MutableLiveData<ApiResponse<List<MsgScooterEntity>>> mMessageList;

    /**
     * This stays null until the first server request, so the interval check in shouldFetch is
     * skipped before then.
     */
    private DateTime mLastApiRequest = null;

    public MessageScooterRepository() {
        mMsgScooterDataProvider = MsgScooterDataProvider.getInstance();
        // The initial value comes from the persisted flag, which is the same AppConfig key that
        // setNewMessageFlag writes.
        mFlagNewMessage = new MutableLiveData<>(AppConfig.getInstance().getMessageNewFlag());
        mMessageList = new MutableLiveData<>();
    }

    @NotNull
    @Override
    public LiveData<ApiResponse<List<MsgScooterEntity>>> getMessageList() {
        return mMessageList;
    }

    @Override
    public MutableLiveData<Boolean> getFlagNewMessage() {
        return mFlagNewMessage;
    }

    @Override
    public void resetResponse() {
        mMessageList.setValue(GetMsgScooterResponse.none());
    }

    @Override
    public DiffUtil.ItemCallback getItemDiff() {
        // Rows are matched by message id, so an edited message keeps its row and only rebinds.
        return new DiffUtil.ItemCallback<MsgScooterEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull MsgScooterEntity oldItem, @NonNull MsgScooterEntity newItem) {
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull MsgScooterEntity oldItem, @NonNull MsgScooterEntity newItem) {
                // Any field difference reported by equals, including the read state, triggers a
                // rebind.
                return oldItem.equals(newItem);
            }
        };
    }

    /**
     * The work runs on the calling thread. Returning null rather than the coroutine suspension
     * marker tells the caller the call completed without suspending.
     */
    @Override
    public Object updateMessageList(boolean force, @NotNull Continuation<? super Unit> continuation) {
        // The database is read first on every call, so the new-message flag is refreshed even when
        // a server fetch follows.
        List<MsgScooterEntity> dbResult = loadData();
        // shouldFetch only runs when force is false, because of the short-circuit.
        if (force || shouldFetch(dbResult)) {
            fetchData();
        } else {
            // This branch publishes the stored rows. The fetch branch publishes the server
            // response instead.
            mMessageList.postValue(GetMsgScooterResponse.success(dbResult));
        }
        return null;
    }

    @Override
    public Object setAllRead(@NotNull Continuation<? super Unit> continuation) {
        mMsgScooterDataProvider.updateAllRead();
        return null;
    }

    /**
     * This removes the row only. The published list is not refreshed here.
     */
    public Object delete(MsgScooterEntity msg, @NotNull Continuation<? super Unit> continuation) {
        mMsgScooterDataProvider.delete(msg);
        return null;
    }

    @NotNull
    @Override
    public String getTabLabelName() {
        return "Scooter";
    }

    /**
     * If the query throws, an empty list is returned and the flag is left unchanged. A read error
     * therefore never clears a pending new-message flag.
     */
    private List<MsgScooterEntity> loadData() {
        List<MsgScooterEntity> lstNotifications = new ArrayList<>();
        try {
            lstNotifications = mMsgScooterDataProvider.queryAll();
        } catch (Exception e) {
            e.printStackTrace();
            return lstNotifications;
        }

        updateFlagNewMessage(lstNotifications);
        return lstNotifications;
    }

    /**
     * On success the fetched messages are written to storage before the response is published. A
     * later loadData therefore sees them.
     */
    private void fetchData() {
        GetMsgScooterResponse response = fetchFromServer();
        if (ResponseStatus.SUCCESS == response.responseStatus) {
            List<MsgScooterEntity> data = response.getResponseData();
            mMsgScooterDataProvider.insertAll(data);
            loadData();
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            response = GetMsgScooterResponse.success(fakeData);
        }

        mMessageList.postValue(response);
    }

    /**
     * The flag is true if at least one message is unread. An empty list sets it to false.
     */
    private void updateFlagNewMessage(List<MsgScooterEntity> msg) {
        boolean hasNewMsg = false;
        for (MsgScooterEntity item : msg) {
            if (!item.isRead()) {
                hasNewMsg = true;
                break;
            }
        }
        setNewMessageFlag(hasNewMsg);
    }

    /**
     * Setting the live value and the persisted value together keeps observers and later instances
     * in agreement.
     */
    private void setNewMessageFlag(Boolean isNewMessage) {
        AppLog.debug("Set new message flag:" + isNewMessage);
        mFlagNewMessage.postValue(isNewMessage);
        AppConfig.getInstance().setMessageNewFlag(isNewMessage);
    }

    /**
     * A missing last update time is replaced by now minus one year.
     */
    private Boolean shouldFetch(List<MsgScooterEntity> data) {
        DateTime lastUpdateTime = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.MESSAGE);
        if (lastUpdateTime == null) {
            lastUpdateTime = DateTime.now().minusYears(1);
        }

        // The request interval is not enforced; a fetch is always requested.
        if (mLastApiRequest != null && mLastApiRequest.plus(REQUEST_API_INTERVAL_TIME).isAfterNow()) {
        }
        AppLog.debug("Message list size:" + data.size());
        return true;
    }

    private GetMsgScooterResponse fetchFromServer() {
        // The timestamp is taken before the request starts, so the 1.5 s window is measured from
        // the start of the request, not its end.
        mLastApiRequest = DateTime.now();

        // With no recorded update time, the query covers the past year, which is now minus one
        // year.
        DateTime maxUpdatedDate = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.MESSAGE);
        if (maxUpdatedDate == null) {
            maxUpdatedDate = DateTime.now().minusYears(1);
        }

        // The default scooter's messages; before a sign-in there is none, and the fetch fails.
        ScooterData scooter = AppConfig.getInstance().getDefScooter();
        QueryUuidTimeTask.UuidTimeParams params = QueryUuidTimeTask.UuidTimeParams.of(scooter == null ? null : scooter.getId(), maxUpdatedDate);
        GetMsgScooterCallback callback = new GetMsgScooterCallback();

        // Both message repositories fetch under task id 1014, and a start while that id runs is
        // dropped without a callback: the two fetches take turns.
        synchronized (QueryUuidTimeTask.class) {
            new QueryUuidTimeTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), params, callback).execute();

            // The response is read from the callback after the task is started. The task's outcome
            // reaches this method only through the callback.
            GetMsgScooterResponse response = callback.awaitResponse();
            return response;
        }
    }

    List<MsgScooterEntity> fakeData = Arrays.asList(
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130002"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
            true),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130003"),
                             0,
                             0,
                             "Tow alert",
                             "Smartscooter is detected being moved. Please check your scooter location for security.",
                             "url",
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130004"),
                             0,
                             0,
                             "Tow alert",
                             "Smartscooter is detected being moved. Please check your scooter location for security.",
                             "url",
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130005"),
                             1,
                             10,
                             "Tilt down alert",
                             "TiltDown",
                             "url",
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130006"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
            true),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130007"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
            true),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130008"),
                             1,
                             10,
                             "Tilt down alert",
                             "Scooter fall detected. Are you OK?",
                             "url",
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130009"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
            true),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130010"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
            false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130011"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130012"),
                             1,
                             10,
                             "Tilt down alert",
                             "Scooter fall detected. Are you OK?",
                             "url",
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             false),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130013"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
            true),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130014"),
                             0,
                             0,
                             "Tow alert",
            "Smartscooter is detected being moved. Please check your scooter location for security.",
            "url",
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
            true),
        new MsgScooterEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130015"),
                             1,
                             10,
                             "Tilt down alert",
                             "Scooter fall detected. Are you OK?",
                             "url",
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             false));
}
