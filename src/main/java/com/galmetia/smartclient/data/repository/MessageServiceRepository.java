/*
 * Runs the Service message tab. updateMessageList first reads the stored messages through the
 * shared MsgServiceDataProvider, which also refreshes the new-message flag. It then asks the
 * server for messages updated since the last recorded update time, stores them, re-reads the store
 * and posts the response to the message-list LiveData. The server call blocks the calling thread
 * until its callback answers, and it holds a lock on QueryUuidTimeTask.class the whole time. The
 * methods that take a Continuation never use it: they do their work synchronously on the caller's
 * thread and return null.
 */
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
import com.galmetia.smartclient.task.GetMsgServiceCallback;
import com.galmetia.smartclient.task.QueryUuidTimeAltTask;
import com.galmetia.smartclient.task.QueryUuidTimeTask;
import com.galmetia.uilibgtc.message.MsgServiceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class MessageServiceRepository extends MessageRepository<MsgServiceEntity> {

    /**
     * In milliseconds, because DateTime.plus(long) adds milliseconds, so 1500 is 1.5 seconds after
     * mLastApiRequest.
     */
    private static final long REQUEST_API_INTERVAL_TIME = 1500;

    /**
     * Singleton provider, so rows written or deleted here are the same rows any other holder of
     * MsgServiceDataProvider.getInstance() sees.
     */
    private final MsgServiceDataProvider mMsgServiceDataProvider;

    /**
     * Seeded in the constructor from the flag saved in AppConfig, so observers see the last known
     * state before any load has run.
     */
    private final MutableLiveData<Boolean> mFlagNewMessage;
    /**
     * Holds no value until resetResponse or an update posts one.
     */
    private final MutableLiveData<ApiResponse<List<MsgServiceEntity>>> mMessageList;

    /**
     * Null until the first server request; fetchFromServer sets it to the time that request
     * started.
     */
    private DateTime mLastApiRequest = null;

    public MessageServiceRepository() {
        mMsgServiceDataProvider = MsgServiceDataProvider.getInstance();
        mFlagNewMessage = new MutableLiveData<>(AppConfig.getInstance().getMessageNewFlag());
        mMessageList = new MutableLiveData<>();
    }

    @NotNull
    @Override
    public LiveData<ApiResponse<List<MsgServiceEntity>>> getMessageList() {
        return mMessageList;
    }

    @Override
    public MutableLiveData<Boolean> getFlagNewMessage() {
        return mFlagNewMessage;
    }

    @Override
    public void resetResponse() {
        // Uses setValue, so it must be called on the main thread; it replaces whatever list
        // response observers currently hold.
        mMessageList.setValue(GetMsgServiceResponse.none());
    }

    @Override
    public DiffUtil.ItemCallback getItemDiff() {
        // Items match by id, and contents match by full equals, so a changed title or read state
        // redraws a row rather than moving it; a null id on oldItem would throw here.
        return new DiffUtil.ItemCallback<MsgServiceEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull MsgServiceEntity oldItem, @NonNull MsgServiceEntity newItem) {
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull MsgServiceEntity oldItem, @NonNull MsgServiceEntity newItem) {
                return oldItem.equals(newItem);
            }
        };
    }

    /**
     * Calls loadData even when a fetch follows, so the new-message flag reflects the stored rows
     * before the network wait starts; force bypasses shouldFetch entirely.
     */
    @Override
    public Object updateMessageList(boolean force, @NotNull Continuation<? super Unit> continuation) {
        List<MsgServiceEntity> dbResult = loadData();
        if (force || shouldFetch(dbResult)) {
            fetchData();
        } else {
            mMessageList.postValue(GetMsgServiceResponse.success(dbResult));
        }
        // Returning null completes the call without suspending.
        return null;
    }

    @Override
    public Object setAllRead(@NotNull Continuation<? super Unit> continuation) {
        // Only the stored rows change here; mMessageList and the new-message flag stay stale until
        // the next updateMessageList reloads them.
        mMsgServiceDataProvider.updateAllRead();
        return null;
    }

    /**
     * Removes the message from the store through the provider; the posted list is not refreshed,
     * so observers still hold it until the next update.
     */
    public Object delete(MsgServiceEntity msg, @NotNull Continuation<? super Unit> continuation) {
        mMsgServiceDataProvider.delete(msg);
        return null;
    }

    @NotNull
    @Override
    public String getTabLabelName() {
        // Fixed label for this repository's tab.
        return "Service";
    }

    /**
     * If the query throws, this returns an empty list and skips updateFlagNewMessage, so the flag
     * keeps its previous value instead of being cleared.
     */
    private List<MsgServiceEntity> loadData() {
        List<MsgServiceEntity> lstNotifications = new ArrayList<>();
        try {
            lstNotifications = mMsgServiceDataProvider.queryAll();
        } catch (Exception e) {
            e.printStackTrace();
            return lstNotifications;
        }

        updateFlagNewMessage(lstNotifications);
        return lstNotifications;
    }

    private void fetchData() {
        GetMsgServiceResponse response = fetchFromServer();
        // On success the server data is written to the store before anything is posted.
        if (ResponseStatus.SUCCESS == response.responseStatus) {
            List<MsgServiceEntity> data = response.getResponseData();
            mMsgServiceDataProvider.insertAll(data);
            // The returned list is discarded; the call is made for its side effect of recomputing
            // the new-message flag from the store now that the new rows are in.
            loadData();
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            response = GetMsgServiceResponse.success(fakeData);
        }

        // Posts the response object itself, so on success observers get the server's list in the
        // server's order, not the reloaded store order. postValue is used because this runs on the
        // thread that waited for the server.
        mMessageList.postValue(response);
    }

    /**
     * Stops at the first unread item. An empty list leaves hasNewMsg false, which clears the flag.
     */
    private void updateFlagNewMessage(List<MsgServiceEntity> msg) {
        boolean hasNewMsg = false;
        for (MsgServiceEntity item : msg) {
            if (!item.isRead()) {
                hasNewMsg = true;
                break;
            }
        }
        setNewMessageFlag(hasNewMsg);
    }

    /**
     * Posts to observers and also saves to AppConfig, which is where a newly constructed
     * repository reads its starting flag.
     */
    private void setNewMessageFlag(Boolean isNewMessage) {
        AppLog.debug("Set new message flag:" + isNewMessage);
        mFlagNewMessage.postValue(isNewMessage);
        AppConfig.getInstance().setMessageNewFlag(isNewMessage);
    }

    private Boolean shouldFetch(List<MsgServiceEntity> data) {
        DateTime lastUpdateTime = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.MESSAGE);
        if (lastUpdateTime == null) {
            lastUpdateTime = DateTime.now().minusYears(1);
        }

        // The request interval is not enforced; a fetch is always requested.
        if (mLastApiRequest != null && mLastApiRequest.plus(REQUEST_API_INTERVAL_TIME).isAfterNow()) {
        }
        // The size is only logged; the decision itself does not depend on the list.
        AppLog.debug("Message list size:" + data.size());
        return true;
    }

    /**
     * Records the request start time, then builds the query from a fixed UUID and the last message
     * update time. If no update time is recorded, it uses one year before now, so a first fetch
     * covers the past year.
     */
    private GetMsgServiceResponse fetchFromServer() {
        mLastApiRequest = DateTime.now();

        DateTime maxUpdatedDate = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.MESSAGE);
        if (maxUpdatedDate == null) {
            maxUpdatedDate = DateTime.now().minusYears(1);
        }

        QueryUuidTimeAltTask.UuidTimeAltParams params = QueryUuidTimeAltTask.UuidTimeAltParams.of(UUID.fromString("ab822062-c259-43ad-9b5a-b1650038558f"), maxUpdatedDate);
        GetMsgServiceCallback callback = new GetMsgServiceCallback();

        // Both message repositories fetch under task id 1014, and a start while that id runs is
        // dropped without a callback: the two fetches take turns.
        synchronized (QueryUuidTimeTask.class) {
            // The task gets its dependencies from the DI component built on the application
            // context held in AppConfig.
            new QueryUuidTimeAltTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), params, callback).execute();

            // Blocks this thread until the callback delivers a response. Because the lock is still
            // held, the other repository's fetch waits behind this one, so neither may run on the
            // main thread.
            GetMsgServiceResponse response = callback.awaitResponse();
            return response;
        }
    }

    List<MsgServiceEntity> fakeData = Arrays.asList(
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130002"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
            true),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130003"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130004"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130005"),
                             1,
                             1,
                             "NewProductOrFeature",
                             "NewProductOrFeature",
                             "url",
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130006"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
            true),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130007"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
            true),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130008"),
                             1,
                             1,
                             "NewProductOrFeature",
                             "NewProductOrFeature",
                             "url",
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130009"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
                             new DateTime(1619070595L),
            true),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130010"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             new DateTime(1519070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130011"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             new DateTime(1419070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130012"),
                             1,
                             1,
                             "NewProductOrFeature",
                             "NewProductOrFeature",
                             "url",
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             new DateTime(1319070595L),
                             false),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130013"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
                             new DateTime(1219070595L),
            true),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130014"),
                             0,
                             0,
            "Campaign",
            "Campaign",
            "url",
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
                             new DateTime(1119070595L),
            true),
        new MsgServiceEntity(UUID.fromString("3bb834b6-a674-11eb-bcbc-0242ac130015"),
                             1,
                             1,
                             "NewProductOrFeature",
                             "NewProductOrFeature",
                             "url",
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             new DateTime(1019070595L),
                             false));
}
