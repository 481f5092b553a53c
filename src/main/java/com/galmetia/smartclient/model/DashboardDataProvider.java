/*
 * Collects live scooter trip packets, keeps rolling histories and peak values for the dashboard
 * charts, and passes updates to registered listeners. Packets from onMountData, replies to
 * Bluetooth info commands and the database thread all reach one main-looper Handler as numbered
 * messages, so history updates and listener calls happen on the main thread. Until message 1003
 * runs loadFromDb and sets initialized, live packets and status or statistics messages are
 * dropped. Each accepted packet updates the histories and, when any history accepted it, goes to
 * the database handler with flags saying which histories changed. Getters serve either the
 * histories or fixed sample data, depending on AppConfig switches.
 */
package com.galmetia.smartclient.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.control.TempBarChart;
import com.galmetia.smartclient.model.simulation.CounterSource;
import com.galmetia.smartclient.model.simulation.IdleSource;
import com.galmetia.smartclient.model.simulation.PacketStepSource;
import com.galmetia.smartclient.model.simulation.PeriodicRandomSource;
import com.galmetia.smartclient.model.simulation.ProfileSource;
import com.galmetia.smartclient.model.simulation.RandomPointSource;
import com.galmetia.smartclient.model.simulation.RandomSampleSource;
import com.galmetia.smartclient.model.simulation.RandomStepSource;
import com.galmetia.smartclient.model.simulation.SlowRandomPointSource;
import com.galmetia.smartclient.model.simulation.StubSource;
import com.galmetia.smartclient.model.simulation.TimedPacketSource;
import com.galmetia.smartclient.util.Utils;
import app.log.AppLog;

import java.util.ArrayList;

public class DashboardDataProvider implements ScooterServiceBinder.MountDataListener {
    /**
     * Set only by startDbThread; loadFromDb and packet handling read it, so they assume that call
     * has already happened.
     */
    private DashBoardDataHandler mDbHandler;

    /**
     * Bound to the main looper, so every history change and listener callback started from here
     * runs on the main thread, whatever thread posted the message.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Packet duration at the last statistics query; each new packet's duration is compared
        // against it to space queries out.
        private long lastStatisticTime = 0;
        @Override
        public boolean handleMessage(Message arg0) {
            // 1004 comes from requestScooterStatus and is handled even before initialization.
            if (arg0.what == 1004 ) {
                queryScooterStatus();
                return true;
            } else if(arg0.what == 1003) {
                // Replaces the histories with the database handler's rows, then opens the gate for
                // live data; each registered listener then gets onCleared.
                loadFromDb();
                initialized = true;
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        int key = listeners.keyAt(i);
                        // get the object by the key.
                        ListenerSlot so = listeners.get(key);
                        DashboardListener listener= so.getListener();
                        listener.onCleared() ;
                    }
                }
                return true;
            }

            // Messages 1000 to 1002 are refused until loadFromDb has run; returning false marks
            // the message as not handled.
            if(!initialized) {
                AppLog.warn("DashboardDataProvider "+ " mMainHandler mInitDataFromDbData is false");
                return false;
            } else if (arg0.what == 1002) {
                if (listeners == null) {
                    AppLog.warn("DashboardDataProvider:onMountDataCallBack: mDataListeners is null" + arg0.what);
                    return false;
                }

                for (int i = 0; i < listeners.size(); i++) {
                    int key = listeners.keyAt(i);
                    DashboardListener listener = listeners.get( key ).getListener();
                    if ( listener == null )
                        AppLog.warn( "DashboardDataProvider:onMountDataCallBack: listener is null" + arg0.what );
                    else
                        listener.onStatusChanged( ( Integer ) arg0.obj, -1 );
                }
                return true;
            } else if (arg0.what == 1001) {
                if (listeners == null) {
                    AppLog.warn("DashboardDataProvider:onMountDataCallBack: mDataListeners is null" + arg0.what);
                    return false;
                }
                for (int i = 0; i < listeners.size(); i++) {
                    int key = listeners.keyAt(i);

                    DashboardListener listener = listeners.get( key ).getListener();
                    if ( listener == null )
                        AppLog.warn( "DashboardDataProvider:onMountDataCallBack: listener is null" + arg0.what );
                    else
                        listener.onStatistics( ( MountDataStatistics ) arg0.obj );
                }
                return true;
            } else if (arg0.what == 1000) {
                DashboardTripData so = (DashboardTripData) arg0.obj;
                // just query every 30 seconds
                if (Math.abs(so.duration - lastStatisticTime) > 30L) {
                    lastStatisticTime = so.duration;
                    queryMountStatic();
                }

                // The statistics query above still runs with no listeners, but the packet is then
                // neither stored in the histories nor sent to the database.
                if (listeners == null) {
                    AppLog.warn("DashboardDataProvider:onMountDataCallBack: mDataListeners is null");
                    return false;
                }
                if (listeners.size() == 0) {
                    AppLog.warn("DashboardDataProvider:onMountDataCallBack: mDataListeners size is 0");
                    return false;
                }
                // Histories are updated before listeners are called, so onMountUpdated sees the
                // packet already included.
                updateDataAndSendToDB(so);

                for (int i = 0; i < listeners.size(); i++) {
                    int key = listeners.keyAt(i);
                    DashboardListener listener = listeners.get( key ).getListener();
                    if ( listener == null )
                        AppLog.warn( "DashboardDataProvider:onMountDataCallBack: listener is null" + key );
                    else
                        listener.onMountUpdated(so);
                }
                return true;
            }
            return false;
        }

        // Merges one packet into the histories and peaks and forwards it to the database thread;
        // it is called only from the 1000 branch, on the main thread.
        private void updateDataAndSendToDB(DashboardTripData mountData) {
            if (lastMountData == null || mountData == null) {
                AppLog.warn("mLastMountData is null" + lastMountData + "," + mountData);
            } else {
                // A different tripTime means a new trip: all histories and peaks are wiped and
                // 2002 goes to the database handler before this packet is added.
                if (lastMountData.tripTime != mountData.tripTime) {
                    AppLog.warn("updateDataAndSendToDB: trip time is dif, so clear data " + lastMountData.tripTime + "," + mountData.tripTime);
                    resetAll();
                    mDbHandler.sendEmptyMessage(2002);
                }
            }
            // Stored even on the first packet, so the next trip-time comparison has a baseline.
            lastMountData=mountData;

            if ( mountData.rpm > peakA )
                peakA = mountData.rpm;

            if ( mountData.torque > peakB )
                peakB = mountData.torque;

            // Bit 4 marks the energy history, 2 the temperature history and 1 any of the rpm,
            // torque or range histories; a packet accepted only by tempHistory and primaryHistory
            // gives 3.
            int updateFlags = 0;

            if (energyHistory.addSample(mountData)) {
                updateFlags |= 4;
            }

            if (tempHistory.updateFromMount(mountData)) {
                updateFlags |= 2;
            }

            if (true==primaryHistory.addSample( mountData.rpm, mountData ) )
                updateFlags|=1;

            if (true==secondaryHistory.addSample( mountData.torque, mountData ))
                updateFlags|=1;

            if (true ==rangeHistory.addSample( mountData ) )
                updateFlags|=1;

            // Packets that no history accepted are not sent to the database thread.
            if (updateFlags != 0) {
                Message dbMessage = new Message();
                dbMessage.what = 2001;
                dbMessage.obj = mountData;
                dbMessage.arg1 = updateFlags;

                mDbHandler.sendMessage(dbMessage);
            }
        }
    });

    // ---------- Values ----------
    private HandlerThread dbThread;
    public boolean initialized=false;
    /**
     * Keyed by the caller's slot key; created by the first addListener call, so it stays null
     * until then.
     */
    private SparseArray<ListenerSlot> listeners;
    // phoneMountMode: -1: not set yet; 1: phone mount mode on; 0: phone mount mode off
    protected int phoneMountMode =-1;
    /** Last received mount data packet */
    private DashboardTripData lastMountData;

    /**
     * Highest rpm seen since the last reset; peakB is the same for torque, and both drop to 0 in
     * resetAll.
     */
    private long peakA =0;
    private long peakB =0;

    /**
     * Rebuilds every history from the database handler's lists; any exception is logged and
     * swallowed, which can leave the histories partly filled.
     */
    private void loadFromDb() {
        try {
            energyHistory.clearEntries();
            for (DashboardTripData data2 : mDbHandler.efficiencyData) {
                energyHistory.addSample(data2);

            }
            tempHistory.clear();
            for (DashboardTripData data2 : mDbHandler.tempData) {
                tempHistory.updateFromMount(data2);
                tempHistory.setNeedsReset(true);
            }
            // Also set after the loop so it holds when no temperature rows exist; the first live
            // sample at least 60 seconds past the newest restored reading then clears the restored
            // lists instead of extending them.
            tempHistory.setNeedsReset(true);
            primaryHistory.clearEntries();
            secondaryHistory.clearEntries();
            rangeHistory.clearEntries();
            for (DashboardTripData data2 : mDbHandler.mountData) {


                primaryHistory.addSample( data2.rpm, data2 );
                secondaryHistory.addSample( data2.torque, data2 );
                rangeHistory.addSample( data2 );
                // Leaves lastMountData at the last stored packet, so the first live packet can be
                // checked for a trip change.
                lastMountData = data2;
            }
        } catch (Exception ex) {
            AppLog.error("DashboardDataProvider " + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Sends info command 162 with status 5; the reply callback touches no shared state and only
     * posts a 1002 message, which moves delivery onto the main thread.
     */
    private void queryScooterStatus() {
        BaseCommand cmd = (ScooterInfoCommand) BTCommandFactory.create(162, new BaseCommand.Listener() {
            public void onServiceCommand(BaseCommand arg0) {
                try {
                    ScooterInfoCommand icmd = (ScooterInfoCommand) arg0;
                    if (icmd == null) {
                        AppLog.error("DashboardDataProvider " + "queryScooterStatus cmd is null");
                        return;
                    }
                    // Replies of any other status are ignored, as are negative scooter status
                    // values.
                    if (icmd.getStatus() != 5) {
                        AppLog.error("DashboardDataProvider " + "queryScooterStatus type is dif" + icmd.getStatus());
                        return;
                    }
                    int sc_status = icmd.scooterStatus;
                    if (sc_status < 0) {
                        AppLog.error("DashboardDataProvider " + "queryScooterStatus data less than 0:" + sc_status);
                        return;
                    }
                    AppLog.debug("DashboardDataProvider " + "queryScooterStatus.onServiceCommand tid="+ Thread.currentThread().getId() + ", sc_status:" + sc_status );
                    // Any non-negative status other than 1 is reported to listeners as 0.
                    if ( sc_status == 1 ) {
                        Message tempMsg = new Message();
                        tempMsg.what = 1002;
                        tempMsg.obj = new Integer( sc_status );
                        mainHandler.sendMessage( tempMsg );
                    } else {
                        {
                            Message tempMsg = new Message();
                            tempMsg.what = 1002;
                            tempMsg.obj = 0;
                            mainHandler.sendMessage( tempMsg );
                        }
                    }
                } catch (Exception ex) {
                    AppLog.error("DashboardDataProvider " + ex + "," + Utils.getStackTrace(ex));
                }
            }
        });
        if (cmd != null) {
            int reqCmd = 5;
            cmd.setStatus(reqCmd);
            ScooterServiceBinder.getInstance().sendBtCommand(cmd);
        }
    }

    /**
     * Reads AppConfig's demo fake-data switch; the getters below use the separate fake statistics
     * graph switch instead.
     */
    public static boolean isFeatureEnabled() {
        return AppConfig.getInstance().isDemoDashboardFakeData();
    }

    /**
     * Optionally saves through the database handler, then quits the thread; with no thread running
     * it does nothing, and startDbThread can later create a fresh one.
     */
    public void releaseDb(boolean update_db) {
        AppLog.debug("DashboardDataProvider "+ "deInit() updateDB=" + update_db + ", mDbThread=" + dbThread);
        if (dbThread != null) {
            if (update_db) {
                mDbHandler.saveToProvider();
            }
            // HandlerThread.quit discards messages still queued on the database looper, including
            // 2001 packets not yet handled.
            dbThread.quit();
            dbThread = null;
        }
    }

    /**
     * With the fake statistics graph switch on, fixed sample readings replace the
     * battery-temperature history; otherwise that history is thinned to readings at least 60
     * seconds apart.
     */
    public ArrayList<TempBarChart.TempReading> getTempBars() {
        if (AppConfig.getInstance().isDashboardFakeStatisticsGraph()) {
            return TempHistory.createSampleData();
        } else {
            return tempHistory.getThinnedRaw();
        }
    }

    /**
     * Returns tempHistory's live battery list, not a copy.
     */
    public ArrayList<TempBarChart.TempReading> getRawTempBars() {
        return tempHistory.getRawHistory();
    }



    public long getPeakA() {
        return peakA;
    }

    public long getPeakB() {
        return peakB;
    }

    public ArrayList<TempBarChart.TempReading> getRecentTempBars() {
        return tempHistory.getRecentHistory();
    }

    /**
     * Motor-temperature counterpart of getTempBars, using the recent list.
     */
    public ArrayList<TempBarChart.TempReading> getThinnedRecentTemp() {
        if (AppConfig.getInstance().isDashboardFakeStatisticsGraph()) {
            return TempHistory.createDemoData();
        } else {
            return tempHistory.getThinnedRecent();
        }
    }

    public ArrayList<EfficiencyTracker.EfficiencyEntry> getEnergyEntries() {
        return energyHistory.getEntries();
    }

    /**
     * Summary entries of the energy history, or default entries when the fake statistics graph
     * switch is on.
     */
    public ArrayList<EfficiencyTracker.EfficiencyEntry> getThinnedEnergy() {
        if (AppConfig.getInstance().isDashboardFakeStatisticsGraph()) {
            return EfficiencyTracker.createDefaultEntries();
        } else {
            return energyHistory.getSummaryEntries();
        }
    }

    /**
     * Parses the last statistics JSON that queryMountStatic saved in AppConfig; returns null when
     * nothing has been saved.
     */
    public MountDataStatistics getMountStatistics(){
        MountDataStatistics result=null;
        String stats= AppConfig.getInstance().getMountDataStatistic();

        if(stats!=null&&stats.length()!=0){
            result=MountDataStatistics.fromJson(stats);
        }

        return result;
    }

    /**
     * Summary of the rpm series, or fixed series one in fake mode; getSecondaryEntries does the
     * same for torque.
     */
    public ArrayList<PerformanceData.PerformanceEntry> getPrimaryEntries() {
        if (AppConfig.getInstance().isDashboardFakeStatisticsGraph()) {
            return PerformanceData.createSampleSeriesOne();
        } else {
            return primaryHistory.getSummaryEntries();
        }
    }

    public ArrayList<PerformanceData.PerformanceEntry> getSecondaryEntries() {
        if (AppConfig.getInstance().isDashboardFakeStatisticsGraph()) {
            return PerformanceData.createSampleSeriesTwo();
        } else {
            return secondaryHistory.getSummaryEntries();
        }
    }

    /**
     * Creates the database thread once until releaseDb; getLooper waits for the new thread's
     * looper, so the handler is built on a ready looper, and 2004 is queued as its first message.
     */
    public void startDbThread() {
        if (dbThread == null) {
            dbThread = new HandlerThread("DashBoardDBThd");
            dbThread.start();
            Looper dbLooper = dbThread.getLooper();
            mDbHandler = new DashBoardDataHandler(this.mainHandler, dbLooper);
            mDbHandler.sendEmptyMessage(2004);
        }
    }

    public boolean isEnergyReady() {
        return energyHistory.isDirty();
    }

    /**
     * The summary is shown only when the binder reports the engine off.
     */
    public boolean shouldShowSummary() {
        boolean showSummary=false;

        if(!ScooterServiceBinder.getInstance().isScooterEngineOn()) {
            showSummary=true;
            AppLog.debug("DashboardDataProvider isShowSummary:1 (Scooter is not engine on)");
        }

        return showSummary;
    }

    public boolean isTempDataReady() {
        return tempHistory.isDataReady();
    }

    // query the scooter status 300 ms from now, replacing a pending query
    public void requestScooterStatus() {
        mainHandler.removeMessages(1004);
        mainHandler.sendEmptyMessageDelayed(1004, 300L);
    }

    /**
     * Requests statistics with info command 162 and status 13, only while the binder reports an
     * unlocked connection; the reply is saved as JSON before being posted as 1001, so
     * getMountStatistics can return it later.
     */
    public void queryMountStatic(){

        if(!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            AppLog.error("queryMountStaticData fail(Scooter is not unlock)");
            return;
        }

        BaseCommand command = (ScooterInfoCommand) BTCommandFactory.create(162,new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(BaseCommand arg0) {
                try {
                    ScooterInfoCommand cmd= (ScooterInfoCommand)arg0;
                    if(cmd==null) {
                        AppLog.error("DashboardDataProvider "+"getMountStaticData cmd is null");
                        return;
                    }

                    MountDataStatistics statistics=cmd.mountStatistics;
                    if(statistics==null) {
                        AppLog.error("DashboardDataProvider "+"getMountStaticData data is null."+cmd.getStatus());
                        return;
                    }

                    AppLog.debug("DashboardDataProvider "+ "getMountStaticData.onServiceCommand tid="+
                            Thread.currentThread().getId()+", statistic:"+ statistics.getString());

                    AppConfig.getInstance().setMountDataStatistic(statistics.toJson());

                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = statistics;
                    mainHandler.sendMessage(msg);

                } catch (Exception ex) {
                    AppLog.error("DashboardDataProvider " + ex + "," + Utils.getStackTrace(ex));
                }
            }
        });
        AppLog.debug("DashboardDataProvider "+"getMountStaticData()");
        if (command != null) {
            int reqCmd = 13;
            command.setStatus(reqCmd);
            ScooterServiceBinder.getInstance().sendBtCommand(command);
        }
    }

    /**
     * Each slot is released before the map is cleared; the map object itself stays for later
     * addListener calls.
     */
    public void clearListeners() {
        if (listeners != null) {
            int sz = listeners.size();
            for (int x=0; sz>x; ++x) {
                int key = listeners.keyAt(x);
                ListenerSlot slot = listeners.get( key );
                if ( slot != null )
                    slot.release();
            }
            listeners.clear();
        }
    }
    /**
     * Releases and removes the slot under key; a key with no slot does nothing.
     */
    public void removeListener( int key ) {
        if ( listeners != null ) {
            ListenerSlot slot = listeners.get( key );
            if ( slot != null )
                slot.release();
            listeners.remove( key );
        }
    }

    /**
     * With true, the next temperature sample at least 60 seconds past the newest reading clears
     * the temperature lists.
     */
    public void setTempNeedsReset(boolean flag) {
        tempHistory.setNeedsReset(flag);
    }

    public void setEnergyFlag(boolean flag) {
        energyHistory.setDirty(flag);
    }

    /**
     * Entry point for packets from the binder; before initialization they are dropped, otherwise
     * they are queued to mainHandler as 1000 so all processing happens on the main thread.
     */
    @Override
    public void onMountData(DashboardTripData mountData) {
        if(!initialized) {
            AppLog.warn("DashboardDataProvider "+" onMountDataCallBack mInitDataFromDbData is false");
            return;
        }

        Message msg = new Message();
        msg.what = 1000;
        msg.obj = mountData;
        mainHandler.sendMessage(msg);
    }

    /**
     * Callbacks this provider delivers from mainHandler to each registered slot's listener.
     */
    public static interface DashboardListener {
        public void onMountUpdated(DashboardTripData data);
        public void onMountChanged(DashboardTripData data);
        public void onStatusChanged(int flagRes, int data2);
        public void onStatistics(MountDataStatistics data);
        public void onCleared();

        public void onEnergyUpdate(float voltage, float current, float distance);

    }

    public static interface ProviderRef {
        DashboardDataProvider getProvider();
    }

    /**
     * Couples a listener with a data source; addListener creates one per key, and release is
     * called when the slot is removed or cleared.
     */
    public static interface ListenerSlot {
        public DashboardListener getListener();
        public boolean setListener( DashboardListener listener );
        public void release();
    }

    public static class EnergySample {
        private float voltage,speed,current;
        private long timestamp;
        public EnergySample( float voltage, float speed, float current, long time ) {
            this.voltage = voltage;
            this.speed = speed;
            this.current = current;
            this.timestamp = time;
        }
        public float getVoltage() { return voltage; }
        public float getCurrent() { return current; }
        public float getSpeed() { return speed; }
        public float getTimestamp() { return timestamp; }
    }

    /**
     * Fed by live packets, loadFromDb and the add*Data methods and emptied by resetAll;
     * primaryHistory holds rpm samples and secondaryHistory torque samples.
     */
    private ValueHistory rangeHistory = new ValueHistory();
    private EfficiencyTracker energyHistory = new EfficiencyTracker();
    private TempHistory tempHistory = new TempHistory();
    private PerformanceData primaryHistory = new PerformanceData();
    private PerformanceData secondaryHistory = new PerformanceData();

    /**
     * Picks a data source by key and binds the listener to it. Keys without a case, such as 8, 9,
     * 14 to 16, anything above 17 or negatives, create no slot, so the listener is not registered.
     * put replaces any slot already stored under the key.
     */
    public void addListener(int key, DashboardListener listener) {
        if (listeners == null) { listeners = new SparseArray<ListenerSlot>(); }

        ListenerSlot slot=null;
        switch (key) {
            case 0:
                slot=new RandomPointSource(this);
                break;
            case 1:
                slot=new SlowRandomPointSource();
                break;
            case 2:
                slot=new CounterSource(this);
                break;
            case 3:
                slot=new TimedPacketSource(this);
                break;
            case 4:
                slot=new PacketStepSource(this);
                break;
            case 5:
                slot=new PeriodicRandomSource();
                break;
            case 6:
                slot=new RandomStepSource(this);
                break;
            case 7:
                slot=new ProfileSource(this);
                break;
            case 17:
                slot=new RandomSampleSource();
                break;
            case 13:
                slot=new StubSource(0.0F,60.0F);
                break;
            case 11:
                slot=new IdleSource(0.0F,60.0F);
                break;
            case 12:
                slot=new IdleSource(0.0F,60.0F);
                break;
            case 10:
                slot=new IdleSource(0.0F,100.0F);
                break;
            default:
                break;
        }

        if(slot!=null){
            slot.setListener(listener);
            listeners.put(key, slot );
        }
    }

    // ---------- Data histories ----------



    public void addEnergyData(DashboardTripData sample) {
        // Unlike the packet path, the add*Data methods update histories without setting flags,
        // messaging the database thread or calling listeners.
        energyHistory.addSample( sample );
        rangeHistory.addSample( sample );

    }

    public void addPrimaryData(DashboardTripData sample) {
        // Keeps peakA in step with the rpm series, as the packet path does.
        final long a = sample.rpm;
        if ( a > peakA ) peakA = a;
        primaryHistory.addSample( a, sample );

    }

    public void addTempData(DashboardTripData sample) {
        tempHistory.updateFromMount( sample );

    }

    public void addSecondaryData(DashboardTripData sample) {
        final long b = sample.torque;
        if ( b > peakB ) peakB = b;
        secondaryHistory.addSample( b, sample );

    }

    /**
     * Wipes all five histories and both peaks, and tempHistory.clear also marks temperature data
     * ready; lastMountData is kept, so trip-change detection goes on.
     */
    public void resetAll() {
        peakA = peakB = 0;
        energyHistory.clearEntries();
        tempHistory.clear();
        primaryHistory.clearEntries();
        secondaryHistory.clearEntries();
        rangeHistory.clearEntries();
    }

    /**
     * Clears only the rpm series and its peak.
     */
    public void resetPrimary() {
        peakA = 0;
        primaryHistory.clearEntries();

    }

    public void resetSecondary() {
        peakB = 0;
        secondaryHistory.clearEntries();
    }

    /**
     * phoneMountMode caches the last value sent. A first call or a change sends the value to the
     * binder at once. Repeating the cached value instead asks the scooter with command 162 and
     * status 12 and sends again only if the scooter reports a different mode; for example, a
     * cached 1 with b true and a scooter reporting 0 sends true again.
     */
    public void setPhoneMountMode(boolean b) {
        AppLog.debug("DashboardDataProvider "+"setPhoneMountModeToScooter: param="+b+", previous="+phoneMountMode);
        if (phoneMountMode == -1) {
            if (b){
                phoneMountMode = 1;
            }else {
                phoneMountMode = 0;
            }
            ScooterServiceBinder.getInstance().setPhoneMountMode( b );
        } else if (phoneMountMode == 1 && !b) {
            phoneMountMode = 0;
            ScooterServiceBinder.getInstance().setPhoneMountMode( b );
        } else if (phoneMountMode == 0 && b) {
            phoneMountMode = 1;
            ScooterServiceBinder.getInstance().setPhoneMountMode( b );

        } else {
            BaseCommand cmd = (ScooterInfoCommand) BTCommandFactory.create( 162, new BaseCommand.Listener() {

                @Override
                public void onServiceCommand( BaseCommand arg0 ) {
                    ScooterInfoCommand cmd = ( ScooterInfoCommand ) arg0;
                    if(cmd.getStatus() == 12) {
                        if (b && cmd.phoneMountMode == 0) {
                            ScooterServiceBinder.getInstance().setPhoneMountMode( b );

                        }
                        if (!b && cmd.phoneMountMode == 1) {
                            ScooterServiceBinder.getInstance().setPhoneMountMode( b );
                        }
                        // The cache is set from b on any reply with status 12, whether or not a
                        // send happened.
                        if (b) {
                            phoneMountMode = 1;
                        } else {
                            phoneMountMode = 0;
                        }
                    }
                }
            } );

            cmd.setStatus(12);
            ScooterServiceBinder.getInstance().sendBtCommand( cmd );

        }
    }

    public void setTempDataReady(boolean flag) {
        tempHistory.setDataReady(flag);
    }

}
