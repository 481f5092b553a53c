/*
 * Keeps the ordered card list behind a list view in step with a persisted file and with server
 * data. The constructor submits InitCallable, which reads one JSON card per line from
 * cards_persist.dat and posts the list to CardHandler; the handler installs it and starts the
 * first refresh. RefreshCallable works on a copy of the list: it updates the default scooter from
 * the server, checks plates, pairing and riding profiles, lets every registered card class fetch
 * into the copy by reflection, and posts the sorted copy back. The handler then swaps it in, saves
 * it through SaveListCallable and notifies the view, while pageController lets cards navigate and
 * ask for their own class to be regrouped.
 */
package com.galmetia.smartclient.card;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.SecurityBoostThread;
import com.galmetia.smartclient.btservice.SecurityKeyHelper;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.card.impl.BadgeCard;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.card.impl.CO2SavedLvUpCard;
import com.galmetia.smartclient.card.impl.DualModeHandlebarLockNewFeatureCard;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.card.impl.FindScooterCard;
import com.galmetia.smartclient.card.impl.FotaBatteryCard;
import com.galmetia.smartclient.card.impl.FotaScooterCard;
import com.galmetia.smartclient.card.impl.HandlebarLockNewFeatureCard;
import com.galmetia.smartclient.card.impl.HappyBirthdayCard;
import com.galmetia.smartclient.card.impl.HcErrorCard;
import com.galmetia.smartclient.card.impl.HcPairCard;
import com.galmetia.smartclient.card.impl.LearningNotificationCard;
import com.galmetia.smartclient.card.impl.LowBalanceCard;
import com.galmetia.smartclient.card.impl.MaintenanceCard;
import com.galmetia.smartclient.card.impl.MotoQuickStartCard;
import com.galmetia.smartclient.card.impl.NoValidCardCard;
import com.galmetia.smartclient.card.impl.ObcErrorCard;
import com.galmetia.smartclient.card.impl.ObcHowToUseCard;
import com.galmetia.smartclient.card.impl.ObcWarningCard;
import com.galmetia.smartclient.card.impl.OverduePaymentCard;
import com.galmetia.smartclient.card.impl.ParkingCard;
import com.galmetia.smartclient.card.impl.ProximityTipsCard;
import com.galmetia.smartclient.card.impl.SecurityBoostEnableCard;
import com.galmetia.smartclient.card.impl.SecurityBoostHowToUseCard;
import com.galmetia.smartclient.card.impl.ServiceSurveyCard;
import com.galmetia.smartclient.card.impl.ShortcutCard;
import com.galmetia.smartclient.card.impl.SmartWetModeTipsCard;
import com.galmetia.smartclient.card.impl.WarningCard;
import com.galmetia.smartclient.card.impl.WidgetTipsCard;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.IntPair;
import com.galmetia.smartclient.pages.achievement.BadgeInfo;
import com.galmetia.smartclient.pages.achievement.BadgesManager;
import com.galmetia.smartclient.pairwizard.ConnWizardFragment;
import com.galmetia.smartclient.settings.SmartWetModePage;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.AppEulaVerifyTask;
import com.galmetia.smartclient.task.GetErrorsMappingTask;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.GetRidingProfileListOutData;
import com.galmetia.smartclient.webapi.model.GetWalletOutData;
import com.galmetia.smartclient.webapi.model.MaintenanceSettingKeep;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterFaultOutDataV2;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;
import com.galmetia.smartclient.webapi.model.TokenData;

import app.log.AppLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * The unchecked suppression covers the casts of cloned lists and of Message.obj back to
 * ArrayList<BaseCard>.
 */
@SuppressWarnings("unchecked")
public class CardAdapter extends BaseAdapter {
    /**
     * The list the view reads. Handler messages 0 and 2 refill this same object with clear and
     * addAll, while removeCardsAfterScooterChange replaces it with a new list. Refresh and save
     * tasks only ever see clones of it.
     */
    private ArrayList<BaseCard> cards = new ArrayList<>();
    /**
     * Created in the constructor with the no-argument Handler constructor, so it runs on the
     * constructing thread's Looper. Task results reach the adapter only through messages on it.
     */
    private CardHandler handler;
    private CardListener listener;
    private Context context;

    /**
     * The three callables are created on first use and then reused, so RefreshCallable keeps its
     * synced scooter fields and restriction list between refreshes.
     */
    private RefreshCallable refreshCallable;
    private InitCallable initCallable;
    private SaveListCallable saveCallable;

    /**
     * Set by destroy(); CardHandler drops every message once it is true, so a task that finishes
     * late cannot refill the cleared list.
     */
    private boolean destroyed = false;

    /**
     * Given to every restored card and passed to each fetchDataIT call, so cards can open pages,
     * ask for regrouping of their own class, or raise a pairing request.
     */
    private BaseCard.PageController pageController = new BaseCard.PageController() {
        @Override
        public void navigateToPage(int pageId) {
            // Casts the adapter's context, so the adapter has to be built with a FragmentActivity,
            // as the constructor's badge sync also requires.
            NaviUtils.openPage((FragmentActivity) context, pageId);
        }

        @Override
        public void openPage(Class<?> cls) {
            // A null class does nothing, not even a redraw.
            if (cls == null) {
                return;
            }

            // The class acts as a regroup request: only the five classes below change the list,
            // and any other class, for example ParkingCard, only causes notifyDataSetChanged.
            if (cls.equals(WarningCard.class)) {
                refreshWarningCards();
            }
            else if (cls.equals(BadgeCard.class)) {
                refreshBadgeCards();
            }
            else if(cls.equals(LearningNotificationCard.class)){
                refreshLearningCards();
            }
            else if (HcErrorCard.class.equals(cls)) {
                // Unlike the other branches this does not change the list now: refreshForClass
                // submits a refresh limited to HcErrorCard, the new list arrives later as message
                // 2, and the request is dropped if a refresh task is already running.
                refreshHcErrorCard();
            }else if (cls.equals(CO2SavedLvUpCard.class)) {
                // The removal is not saved here; it reaches the file only on the next saveCards
                // call.
                removeCO2SavedLvUpCards();
            }

            notifyDataSetChanged();
        }

        @Override
        public void goBack() {
            // Reuses message 1, the same one a refresh sends for pairing, but with bit 1 set: the
            // handler computes 1 & 1 = 1, so pairReplaced is true, and 1 & 2 = 0, so pairChanged
            // is false.
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 1;

            handler.sendMessage(msg);

            AppLog.debug("requestBTPair MSG_NEED_PAIR_BT arg1=" + msg.arg1);
        }

        // Walks from the end so removing an index never shifts a card not yet visited. Every
        // warning card is removed, and only those that do not ask for removal give their codes to
        // the rebuild.
        private void refreshWarningCards() {
            int items = cards.size();
            ArrayList<Integer> list = new ArrayList<>();

            for (int i = (items - 1); i >= 0; i--) {
                BaseCard card = cards.get(i);
                if (card instanceof WarningCard) {
                    WarningCard warningCard = (WarningCard) card;

                    if (warningCard.shouldRemove()) {
                        cards.remove(i);
                        continue;
                    }

                    // Codes are collected from the last warning card to the first, because of the
                    // backward walk.
                    int[] codes = warningCard.getCodes();
                    for (int code : codes) {
                        list.add(code);
                    }

                    cards.remove(i);
                }
            }

            // Codes are regrouped in pairs, one warning card per pair
            int count = list.size() / 2;
            // Example: four collected codes c0..c3 give count 2, so two new cards hold [c0, c1]
            // and [c2, c3].
            for (int i = 0; i < count; i++) {
                WarningCard warningCard = new WarningCard(this);
                int x = i * 2;

                warningCard.setCodes(new int[]{list.get(x), list.get(x + 1)});
                cards.add(warningCard);
            }

            // The rebuilt cards were appended at the end; sorting with BaseCard's ordering puts
            // them back among the others before the list is written out.
            Collections.sort(cards);
            saveCards();
        }

         // Same regrouping as the warning cards: drop every learning card, keep the codes of those
         // not asking for removal, and rebuild cards of two codes each.
         private void refreshLearningCards() {
            int items = cards.size();
            ArrayList<Integer> list = new ArrayList<>();

            for (int i = (items - 1); i >= 0; i--) {
                if(cards.get(i) instanceof LearningNotificationCard){
                    LearningNotificationCard learningCard = (LearningNotificationCard) cards.get(i);
                    if (learningCard.shouldRemove()) {
                        cards.remove(i);
                    } else {
                        int[] codes = learningCard.getCodes();
                        for (int code : codes) {
                            list.add(code);
                        }
                        cards.remove(i);
                    }
                }
            }

            int count = list.size() / 2;
            for (int i = 0; i < count; i++) {
                LearningNotificationCard learningCard = new LearningNotificationCard(this);
                int x = i * 2;

                learningCard.setCodes(new int[]{list.get(x), list.get(x + 1)});
                cards.add(learningCard);
            }

           Collections.sort(cards);
           saveCards();
        }


        // Merges all badge cards into one card per BadgeInfo. The expand flag becomes true if any
        // old badge card had it, including cards that asked for removal.
        private void refreshBadgeCards() {
            int items = cards.size();
            ArrayList<BadgeInfo> list = new ArrayList<>();
            boolean shouldExpand = false;

            for (int i = (items - 1); i >= 0; i--) {
                BaseCard card = cards.get(i);
                if (card instanceof BadgeCard) {
                    BadgeCard badgeCard = (BadgeCard) card;

                    // A card asking for removal gives no infos, but its expand flag still counts
                    // below.
                    if (!badgeCard.shouldRemove()) {
                        BadgeInfo[] infos = badgeCard.getInfos();
                        Collections.addAll(list, infos);
                    }

                    if (badgeCard.shouldExpand()) {
                        shouldExpand = true;
                    }

                    cards.remove(i);
                }
            }

            // Infos are sorted before rebuilding, so new badge cards are appended in BadgeInfo
            // order.
            Collections.sort(list);

            // Example: old cards holding 2 and 1 infos become three cards holding one info each,
            // all sharing the merged expand flag.
            for (int i = 0, count = list.size(); i < count; i++) {
                BadgeCard badgeCard = new BadgeCard(this);
                badgeCard.setInfos(new BadgeInfo[]{list.get(i)});
                badgeCard.setExpand(shouldExpand);

                cards.add(badgeCard);
            }

            Collections.sort(cards);
            saveCards();
        }

        private void refreshHcErrorCard() {
            refreshForClass(HcErrorCard.class);
        }

        private void removeCO2SavedLvUpCards() {
            // Removes through the iterator so the list can shrink while it is being traversed
            // without a ConcurrentModificationException.
            Iterator iter = cards.iterator();
            BaseCard card;

            while (iter.hasNext()) {
                card = (BaseCard) iter.next();
                if (card instanceof CO2SavedLvUpCard) {
                    iter.remove();
                }
            }
        }

        @Override
        public FragmentActivity getFragmentManager() {
            return (FragmentActivity) context;
        }
    };


    // Card classes keyed by the hash of their class name, used to restore persisted cards
    private static SparseArray<Class<?>> cardClasses = new SparseArray<>();
    static {
        // Registry used both to restore saved lines and to choose the classes a refresh fetches.
        // SparseArray keeps its keys sorted, so dispatchFetch visits classes in ascending hash
        // order, not in the order listed here. A class missing here is neither restored nor
        // fetched, and renaming a class changes its key, so its saved lines are skipped on load.
        cardClasses.append(HappyBirthdayCard.class.getName().hashCode(), HappyBirthdayCard.class);

        cardClasses.append(BatteryCard.class.getName().hashCode(), BatteryCard.class);
        cardClasses.append(HcErrorCard.class.getName().hashCode(), HcErrorCard.class);
        cardClasses.append(ErrorCard.class.getName().hashCode(), ErrorCard.class);
        cardClasses.append(ObcErrorCard.class.getName().hashCode(), ObcErrorCard.class);
        cardClasses.append(MaintenanceCard.class.getName().hashCode(), MaintenanceCard.class);

        cardClasses.append(ShortcutCard.class.getName().hashCode(), ShortcutCard.class);
        cardClasses.append(WarningCard.class.getName().hashCode(), WarningCard.class);
        cardClasses.append(ObcWarningCard.class.getName().hashCode(), ObcWarningCard.class);
        cardClasses.append(HcPairCard.class.getName().hashCode(), HcPairCard.class);

        cardClasses.append(BadgeCard.class.getName().hashCode(), BadgeCard.class);

        cardClasses.append(FotaBatteryCard.class.getName().hashCode(), FotaBatteryCard.class);
        cardClasses.append(FotaScooterCard.class.getName().hashCode(), FotaScooterCard.class);

        cardClasses.append(LearningNotificationCard.class.getName().hashCode(), LearningNotificationCard.class);

        cardClasses.append(SecurityBoostHowToUseCard.class.getName().hashCode(), SecurityBoostHowToUseCard.class);
        cardClasses.append(SecurityBoostEnableCard.class.getName().hashCode(), SecurityBoostEnableCard.class);

        cardClasses.append(ObcHowToUseCard.class.getName().hashCode(), ObcHowToUseCard.class);
        cardClasses.append(ProximityTipsCard.class.getName().hashCode(), ProximityTipsCard.class);
        cardClasses.append(SmartWetModeTipsCard.class.getName().hashCode(), SmartWetModeTipsCard.class);
        cardClasses.append(HandlebarLockNewFeatureCard.class.getName().hashCode(), HandlebarLockNewFeatureCard.class);
        cardClasses.append(DualModeHandlebarLockNewFeatureCard.class.getName().hashCode(), DualModeHandlebarLockNewFeatureCard.class);

        cardClasses.append(LowBalanceCard.class.getName().hashCode(), LowBalanceCard.class);
        cardClasses.append(NoValidCardCard.class.getName().hashCode(), NoValidCardCard.class);
        cardClasses.append(OverduePaymentCard.class.getName().hashCode(), OverduePaymentCard.class);
        cardClasses.append(ServiceSurveyCard.class.getName().hashCode(), ServiceSurveyCard.class);

        cardClasses.append(WidgetTipsCard.class.getName().hashCode(), WidgetTipsCard.class);

        cardClasses.append(CO2SavedLvUpCard.class.getName().hashCode(), CO2SavedLvUpCard.class);
        cardClasses.append(MotoQuickStartCard.class.getName().hashCode(), MotoQuickStartCard.class);
    }

    /**
     * The context must be a FragmentActivity because of the cast below and in pageController. The
     * provider hands CardHandler this adapter, and init is submitted before the badge sync starts.
     */
    public CardAdapter(Context context, CardListener listener) {
        this.context = context;
        this.listener = listener;

        this.handler = new CardHandler();
        this.handler.setAdapterProvider(new CardHandler.AdapterProvider() {
            @Override
            public CardAdapter getAdapter() {
                return CardAdapter.this;
            }
        });

        scheduleInit();

        BadgesManager.getInstance().sync((FragmentActivity) this.context);
    }

    /**
     * The same InitCallable is reused, so calling this again resubmits a task bound to this
     * adapter.
     */
    private void scheduleInit() {
        if (initCallable == null) {
            initCallable = new InitCallable(CardAdapter.this);
        }

        TaskManager.getInstance().submit(4, initCallable, true);
    }

    /**
     * Matches the exact class only, not subclasses, and walks from the end so removals do not skip
     * elements. It returns true when at least one card was removed, and false for an empty list.
     */
    public static boolean removeCardsOfClass(ArrayList<BaseCard> list, Class<?> cls) {
        boolean isDirty = false;
        BaseCard card;

        int pos = list.size() - 1;

        while (pos >= 0) {
            card = list.get(pos);
            if (card.getClass().equals(cls)) {
                list.remove(card);
                isDirty = true;
            }

            pos--;
        }

        return isDirty;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids do not tell cards apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each card builds its own row view; the adapter only picks the card by position.
        return getItem(position).getView(position, convertView, parent);
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Uses exact class equality, so subclasses of cls are not included. It returns a new list that
     * shares the card objects with the adapter.
     */
    public ArrayList<BaseCard> getCardsOfClass(Class cls) {
        ArrayList<BaseCard> list = new ArrayList<>();

        for (BaseCard card : cards) {
            if (cls.equals(card.getClass())) {
                list.add(card);
            }
        }

        return list;
    }

    @Override
    public BaseCard getItem(int position) {
        // A position at or past the end is logged and returns null instead of throwing.
        if (position >= cards.size()) {
            AppLog.error("CardAdapter getItem is null pos=" + position + ", count=" + cards.size());
            return null;
        }
        return cards.get(position);
    }

    /**
     * A null class means no restriction, so every registered class is fetched.
     */
    public boolean refreshForClass(Class<?> cardClz) {
        if (cardClz != null) {
            ArrayList<Class<?>> cls = new ArrayList<>();
            cls.add(cardClz);
            return refreshCards(cls);
        } else {
            return refreshCards(null);
        }
    }

    /**
     * Returns false with no effect while task 5 is running, which is the id this method submits
     * under, so overlapping refresh requests, including class-restricted ones, are dropped rather
     * than queued.
     */
    public boolean refreshCards(ArrayList<Class<?>> cls) {
        if (TaskManager.getInstance().isTaskRunning(5)) {
            return false;
        }

        if (refreshCallable == null) {
            refreshCallable = new RefreshCallable(CardAdapter.this);
        }

        // The scooter fields are read on the calling thread before the task starts. setCards copies
        // the list here on the calling thread, before the task starts.
        refreshCallable.syncData();

        // A null list adds nothing, so whatever classes are still held in the callable's
        // restriction list apply to this run.
        if (cls != null) {
            refreshCallable.setOnlyRefreshClasses(cls);
        }

        refreshCallable.setCards(cards);
        // Submitted under id 5, the id checked at the top of this method.
        TaskManager.getInstance().submit(5, refreshCallable, true);

        return true;
    }

    /**
     * Pending tasks are not cancelled; their results are dropped by CardHandler's destroyed check.
     */
    public void destroy() {
        destroyed = true;
        cards.clear();
    }

    /**
     * Removes only from memory; the file changes on the next saveCards call.
     */
    public void removeCardAt(int pos) {
        cards.remove(pos);
        notifyDataSetChanged();
    }

    private static void logCardList(ArrayList<BaseCard> cards, String msg) {
    }

    /**
     * Keeps every card except the four scooter-bound kinds and swaps in the new list. The change
     * is not saved here.
     */
    public void removeCardsAfterScooterChange() {
        try {

            ArrayList<BaseCard> newCards = new ArrayList<>();
            for (BaseCard card : this.cards) {
                if (card instanceof FotaScooterCard) {
                    // 跟車有關的卡片
                } else if (card instanceof ParkingCard) {
                    // 跟車有關的卡片
                } else if (card instanceof FindScooterCard) {
                    // 跟車有關的卡片
                } else if (card instanceof MaintenanceCard) {
                    // 跟車有關的卡片
                } else {
                    newCards.add(card);
                }
            }

            this.cards = newCards;

            this.notifyDataSetChanged();

        } catch (Exception e) {
            AppLog.debugTagged("[CardAdapter]:", "removeCardsAfterChangeScooter: " + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * The callable takes a copy of the list at call time, so later edits do not change what this
     * submission writes. Saves go under task id 6.
     */
    public void saveCards() {
        if (saveCallable == null) {
            saveCallable = new SaveListCallable(context);
        }

        saveCallable.setCards(cards);
        TaskManager.getInstance().submit(6, saveCallable, true);
    }

    /**
     * Holds the adapter weakly so a pending init task does not keep it alive.
     */
    private static class InitCallable implements Callable<Object> {
        private WeakReference<CardAdapter> adapterRef;

        public InitCallable(CardAdapter adapter) {
            adapterRef = new WeakReference<CardAdapter>(adapter);
        }

        /**
         * Each line is parsed as JSON, its mHashSignature chooses the class from cardClasses, and
         * the line is deserialized into that class. Unknown signatures are skipped, every restored
         * card gets the adapter's pageController, and the result is sorted.
         */
        private void loadPersistedCards(ArrayList<BaseCard> list) {
            final CardAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            BufferedReader br = null;
            FileInputStream fis;

            AppLog.debugTagged("[InitCallable]:", "loadPersist: load begin");
            try {
                fis = adapter.context.openFileInput("cards_persist.dat");
                br = new BufferedReader(new InputStreamReader(fis));

                String line;
                BaseCard baseCard;

                JSONObject jObj;
                int hashSignature;

                // A missing file or a bad line ends up in the catch, which keeps the cards read so
                // far and drops the rest; on a first run the list stays empty.
                while ((line = br.readLine()) != null) {
                    jObj = new JSONObject(line);
                    hashSignature = jObj.getInt("mHashSignature");

                    if (cardClasses.indexOfKey(hashSignature) < 0) {
                        continue;
                    }

                    baseCard = (BaseCard) JsonUtils.fromJson(line, cardClasses.get(hashSignature));
                    baseCard.setPageController(adapter.pageController);

                    // FotaScooterCard is never restored from disk; only a refresh creates it.
                    if (baseCard instanceof FotaScooterCard) {
                        AppLog.debugTagged("[InitCallable]:", "loadPersist: remove FotaScooterCard");
                        continue;
                    }

                    list.add(baseCard);
                }
            } catch (Exception e) {
                AppLog.warnTagged("[InitCallable]:", "loadPersist: err: read persist fail. " + e);
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.warnTagged("[InitCallable]:", "loadPersist: err: close br fail.");
                }
            }

            Collections.sort(list);
            AppLog.debugTagged("[InitCallable]:", "loadPersist: load end");
        }

        /**
         * Returns false when the adapter has been collected. Otherwise it posts message 0, and
         * CardHandler installs the list and starts the first full refresh.
         */
        @Override
        public Object call() {
            final CardAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return false;
            }

            ArrayList<BaseCard> list = new ArrayList<>();
            loadPersistedCards(list);

            Message msg = new Message();
            msg.what = 0;
            msg.obj = list;

            adapter.handler.sendMessage(msg);
            return true;
        }
    }

    /**
     * Holds the context weakly; a collected context makes the write a no-op.
     */
    private static class SaveListCallable implements Callable<Object> {
        private WeakReference<Context> contextRef;
        private ArrayList<BaseCard> cards;

        public SaveListCallable(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        /**
         * The clone is shallow: the list membership is fixed, but the card objects are the same
         * ones the adapter holds.
         */
        public void setCards(ArrayList<BaseCard> list) {
            cards = (ArrayList<BaseCard>) list.clone();
        }

        @Override
        public Object call() {
            Context context = contextRef.get();
            if (context == null) {
                return false;
            }

            AppLog.debugTagged("SaveListCallable", "call: SaveList begin");
            try {
                // FileWriter truncates the file, then one JSON object per line is written, the
                // format loadPersistedCards reads with readLine. An empty list leaves an empty
                // file.
                FileWriter fw = new FileWriter(context.getFileStreamPath("cards_persist.dat"));
                for (BaseCard card : cards) {
                    AppLog.warnTagged("SaveListCallable", "call: save card " + card.getClass().getSimpleName());
                    fw.write(JsonUtils.toJson(card));
                    fw.write("\n");
                }

                fw.flush();
                fw.close();
            } catch (Exception e) {
                // A failed write is only printed, and call still returns true.
                e.printStackTrace();
            }
            AppLog.debugTagged("SaveListCallable", "call: SaveList end");
            return true;
        }
    }

    /**
     * Reused across refreshes. syncData, setCards and setOnlyRefreshClasses run on the caller's
     * thread before each submit, doRefresh runs when TaskManager runs the task, and lock guards
     * onlyRefreshClasses between them.
     */
    private static class RefreshCallable implements Callable<Object> {
        private WeakReference<CardAdapter> adapterRef;
        private ArrayList<BaseCard> cards;
        private ArrayList<Class<?>> onlyRefreshClasses = new ArrayList<>();

        private final Object lock = new Object();
        /**
         * A single runnable instance: removeCallbacks before each post leaves at most one pending
         * default-scooter write, carrying the latest scooter.
         */
        private UpdateDefScooterRunnable updateRunnable = new UpdateDefScooterRunnable();
        /**
         * Bound to the main Looper, so the default scooter is written there and not on the refresh
         * thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Snapshot taken by syncData. These fields keep their previous values when no default
         * scooter is stored.
         */
        private UUID scooterId;
        private String plate;
        private String btMac;
        private String pairId;

        public RefreshCallable(CardAdapter adapter) {
            adapterRef = new WeakReference<CardAdapter>(adapter);
        }

        /**
         * A null or empty MAC counts as paired, so no pairing request is raised for a scooter
         * without one.
         */
        private boolean isBtPaired() {
            if (btMac == null || btMac.length() == 0) {
                AppLog.warn("[RefreshCallable]: checkBTPair:" + btMac);
                return true;
            }

            if (ScooterServiceBinder.getInstance().isPairedWithMac(btMac)) {
                return true;
            }

            return false;
        }

        /**
         * With cls null, every registered class is called; otherwise only the class equal to cls.
         * Each class must expose a public static fetchDataIT(ArrayList, PageController), which is
         * invoked with a null receiver and edits the given list in place.
         */
        private void dispatchFetch(Class<?> cls, ArrayList<BaseCard> cards, CardAdapter adapter) {
            logCardList(cards, " dofetchDataIT+");

            Class<?> card;
            Method method;

            // Iterates in ascending key order of cardClasses, so fetches that depend on each other
            // follow the hash order.
            for (int pos = 0, size = cardClasses.size(); pos < size; pos++) {
                card = cardClasses.valueAt(pos);
                if (cls != null && !card.equals(cls)) {
                    continue;
                }

                AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: dofetchDataIT+ class=" + card.getSimpleName() + "," + cards.size());

                // Each card class exposes a static fetchDataIT(ArrayList, PageController)
                method = null;
                try {
                    method = card.getMethod("fetchDataIT", ArrayList.class, BaseCard.PageController.class);
                } catch (Exception e) {
                    AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: getmethod fail. " + e);
                }

                // A class without the method is logged and skipped, and the loop continues with
                // the next class.
                if (method == null) {
                    AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: fetchData not found");
                    continue;
                }

                // A failing fetch is logged, and the cards list keeps whatever that class changed
                // before failing.
                try {
                    method.invoke(null, cards, adapter.pageController);
                } catch (Exception e) {
                    AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: invoke fetchData fail. " + e + "," + Utils.getStackTrace(e));
                }
            }

            logCardList(cards, " dofetchDataIT-");
        }

        @Override
        public Object call() {
            // Any exception leaving doRefresh is logged and swallowed. An early failure then sends
            // no message to the adapter and leaves onlyRefreshClasses uncleared.
            try {
                doRefresh();
            } catch (Exception e) {
                AppLog.warnTagged("[RefreshCallable]:", "call: err: " + e);
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Sends the stored snapshot, fault, wallet and maintenance markers to
         * updateScooterSettings, then fetches only the parts the answer flags as new. It returns
         * the stored or updated scooter, or null when none is stored or anything throws.
         */
        private ScooterData updateDefaultScooterData(TokenData tokenData, WebApiClient api) {
            try {
                ScooterData scData = AppConfig.getInstance().getDefScooter();
                if (scData == null) {
                    AppLog.errorTagged("[RefreshCallable]:", " updateDefaultScooterData:scData is null");
                    return null;
                }

                // Missing snapshot and fault times are sent as epoch 0, while a missing wallet
                // time is sent as null.
                DateTime snapTime = new DateTime(0);
                if (scData != null) {
                    snapTime = scData.SnapTime;
                    if (snapTime == null) {
                        AppLog.errorTagged("[RefreshCallable]:", " updateDefaultScooterData: scData.SnapTime is null");
                        snapTime = new DateTime(0);
                    }
                }
                DateTime faultTime = new DateTime(0);
                if (scData != null) {
                    ScooterFaultOutDataV2 faultsV2 = scData.FaultsV2;
                    if (faultsV2 != null) {
                        faultTime = scData.FaultsV2.Time;
                        if (faultTime == null) {
                            AppLog.errorTagged("[RefreshCallable]:", " updateDefaultScooterData: FaultsV2.Time is null");
                            faultTime = new DateTime(0);
                        }
                    }
                }

                GetWalletOutData walletData = WebApiCache.getInstance().getWallet();

                DateTime walletSnapTime = null;
                if (walletData != null) {
                    walletSnapTime = walletData.SnapTime;
                }

                // The stored maintenance JSON seeds MaintenanceCard and supplies the model name
                // and update time sent with the request; without it, keepData goes out empty.
                String mSetting = AppConfig.getInstance().getMaintenanceSetting();
                MaintenanceSettingKeep keepData = new MaintenanceSettingKeep();
                if (mSetting != null) {
                    GetMaintenanceSettingOutData dataTemp = GetMaintenanceSettingOutData.fromJson(mSetting);
                    if (dataTemp != null) {
                        // 更新保養資訊舊資料
                        MaintenanceCard.initMaintenanceData(dataTemp);

                        keepData.ModelName = dataTemp.ModelName;
                        keepData.UpdateTime = dataTemp.UpdateTime;
                    }
                }

                AssetSnap snap = new AssetSnap().init(ScooterResourceProvider.getLocalPatchSnap());
                WebResult<ScooterUpdateOutData> scUpdateData = api.updateScooterSettings(tokenData, scData.getId(),
                        faultTime, snapTime, walletSnapTime, keepData, snap);

            boolean changed = false;

            // A null result or null data returns the stored scooter unchanged, skipping all the
            // flag handling and the save below.
            if (scUpdateData == null) {
                AppLog.warnTagged("[RefreshCallable]:", " updateDefaultScooterData:skip (getScooterUpdate is null)");
                return scData;
            } else {
                ScooterUpdateOutData scoouterPairData = scUpdateData.getData();
                if (scoouterPairData == null) {
                    AppLog.warnTagged("[RefreshCallable]:", " updateDefaultScooterData:skip (scUpdateData.result is null)");
                    return scData;
                } else {
                    // When NewData is set, a successful fetch replaces the whole scooter, and the
                    // checks below then compare against the fresh copy.
                    if (scoouterPairData.NewData) {
                        WebResult<ScooterData> scooterResult = api.getScooter(tokenData, scData.getId());
                        if (scooterResult != null && scooterResult.getData() != null) {
                            scData = scooterResult.getData();
                            AppLog.debugTagged("[RefreshCallable]:", " use new API to get Scooter Data" + scData.toJson());
                            changed = true;
                        }
                    }

                    // Handles null on either side. Example: stored "A" and server null makes
                    // PairId null and marks a change, while stored null and server null changes
                    // nothing.
                    if (scData.PairId == null) {
                        if (scoouterPairData.PairId != null) {
                            scData.PairId = scoouterPairData.PairId;
                            changed = true;
                        }
                    } else {
                        if (!scData.PairId.equals(scoouterPairData.PairId)) {
                            scData.PairId = scoouterPairData.PairId;
                            changed = true;
                        }
                    }

                    if (scData.HasHc != scoouterPairData.HasHc) {
                        scData.HasHc = scoouterPairData.HasHc;
                        changed = true;
                    }

                    // The overdue flag is set on every answer that has data, whether or not
                    // anything else changed.
                    if (scData.OstCount > 0) {
                        App.getDIComponent().paymentConfig().setOverduePayment(true);
                    } else {
                        App.getDIComponent().paymentConfig().setOverduePayment(false);
                    }

                    if (scoouterPairData.NewFault) {
                        WebResult<ScooterFaultOutDataV2> scFault = api.getScooterFault(tokenData, scData.getId());
                        if (scFault != null && scFault.getData() != null) {
                            scData.FaultsV2 = scFault.getData();
                            changed = true;
                        }
                    }

                    // The wallet fetched here only updates payment flags through checkSmartCard;
                    // it is not stored.
                    if (scoouterPairData.NewCardStatus) {
                        WebResult<GetWalletOutData> walletRes = api.getWallet(tokenData);
                        checkSmartCard(walletRes);
                    }

                    if(scoouterPairData.NewMaintenanceSetting) {
                        //取得保養資訊
                        WebResult<GetMaintenanceSettingOutData> res = api.getMaintenanceSetting(tokenData, scData.getId());
                        // On success the maintenance data updates MaintenanceCard first and is
                        // then stored as JSON for the next request's markers.
                        if (res != null && res.getData() != null) {

                            String result = res.getData().toJson();
                            MaintenanceCard.updateMaintenanceData(res.getData());
                            if (result != null) {
                                AppConfig.getInstance().setMaintenanceSetting(result);
                            } else {
                                AppLog.errorTagged("[RefreshCallable]:", " maintenance: skip (result is null)");
                            }
                        } else if (res == null) {
                            AppLog.errorTagged("[RefreshCallable]:", " getMaintenanceSetting: skip (res is null)");
                        } else {
                            AppLog.errorTagged("[RefreshCallable]:", " getMaintenanceSetting: skip (res.result is null)" + res.getData());
                        }
                    }

                    // The survey and badge pair is stored when none exists or when either number
                    // differs. Example: stored (3,1) and server (3,2) saves (3,2).
                    IntPair dppp = AppConfig.getInstance().getSurveyBadgeNum();

                    if(dppp == null){
                        dppp = new IntPair(scoouterPairData.SurveyNum, scoouterPairData.AppBadgeNum);
                        AppConfig.getInstance().setSurveyBadgeNum(dppp.toJson());
                    }else if(dppp.first != scoouterPairData.SurveyNum || dppp.second != scoouterPairData.AppBadgeNum){
                        dppp = new IntPair(scoouterPairData.SurveyNum, scoouterPairData.AppBadgeNum);
                        AppConfig.getInstance().setSurveyBadgeNum(dppp.toJson());
                    }
                }
            }

            // The default scooter is written only when PairId, HasHc, faults or a fresh scooter
            // changed it. The overdue, wallet, maintenance and survey updates above are saved on
            // their own.
            if (changed) {
                AppLog.debugTagged("[RefreshCallable]:", "updateDefaultScooterData:setDefScooterV2:" + scData.toJson());
                AppConfig.getInstance().setDefScooter(scData);
            } else {
                AppLog.debugTagged("[RefreshCallable]:", "updateDefaultScooterData:setDefScooterV2: skip (no Changed):" + scData.toJson());
            }

                return scData;
            } catch (Exception ex) {
                // Returning null here makes doRefresh skip the scooter update and leaves
                // pairIdAtServer null, so pairChanged stays false.
                AppLog.errorTagged("[RefreshCallable]:", "updateDefaultScooterData:" + ex + "," + Utils.getStackTrace(ex));
                return null;
            }
        }


        /**
         * Runs in a fixed order: default scooter update, FOTA check, security key, riding
         * profiles, plate and pairing check, error mapping and EULA, warning cleanup, card
         * fetches, and finally message 2. Each network step sits in its own guard, so a failure in
         * one does not stop the later ones.
         */
        public void doRefresh() {
            final CardAdapter adapter = adapterRef.get();
            if (adapter == null) {
                AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: skip (adapter is null)");
                return;
            }

            WebApiClient api = ((App) AppConfig.getInstance().getContext()).getWebApi();
            OAuth2TokenData tokenData = Utils.getValidToken();
            // Without a token, no scooter link is reported and nothing else runs.
            // onlyRefreshClasses is cleared, so it does not limit the next refresh.
            if (tokenData == null) {
                AppLog.errorTagged("[RefreshCallable]:", "runWithCatch: oAuth2TokenData is null");
                synchronized (lock) {
                    onlyRefreshClasses.clear();
                }
                adapter.handler.sendEmptyMessage(3);
                return;
            }

            ScooterData defScooter = null;
            // The scooter ids used below come from syncData's snapshot, not from this returned
            // scooter.
            defScooter = updateDefaultScooterData(tokenData.getAccessTokenData(), api);

            // The FOTA check runs once on an unrestricted refresh, or when the restriction
            // includes FotaScooterCard; break stops after the first match. Example: a restriction
            // of [HcErrorCard] skips it.
            if (onlyRefreshClasses.size() > 0) {
                int i = 0;
                for (Class<?> cls : onlyRefreshClasses) {
                    i++;
                    if (cls == null) {
                        AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: mOnlyRefreshClasses has null." + i);
                        continue;
                    }
                    if (cls.equals(FotaScooterCard.class)) {
                        AppLog.debugTagged("[RefreshCallable]:", "runWithCatch: doFotaCheck()." + i);
                        FotaManager.getInstance().doFotaCheck(null);
                        break;
                    }
                }
            } else {
                AppLog.debugTagged("[RefreshCallable]:", "runWithCatch: doFotaCheck() (OnlyRefreshClasses is 0)");
                FotaManager.getInstance().doFotaCheck(null);
            }

            // Stays null unless the SDK is Lollipop or newer and the synced scooter's key version
            // is 2, in which case the downloaded key is attached to the scooter later.
            String securityKeyData = null;
            // [安全開關] 更新SECURITY KEY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int keyVersion = AppConfig.getInstance().getSecurityKeyVersion(scooterId);
                AppLog.debugTagged("[RefreshCallable]:", "runWithCatch: setSecurityKey " + keyVersion + "," + btMac);
                if (keyVersion == 2) {

                    securityKeyData = SecurityKeyHelper.downloadAndUpdateSecurityKey(
                            tokenData.getAccessTokenData(), api, scooterId);
                }
            }

            try {
                AppLog.debugTagged("[RefreshCallable]:", "runWithCatch: getRidingProfile: " + scooterId);
                WebResult<GetRidingProfileListOutData> res = api.getRidingProfileList(
                        tokenData.getAccessTokenData(), scooterId);
                // Only a result whose error code equals WebResult.HTTP_SUCCESS is used. The fresh
                // list is always stored, and the comparison uses the list stored before it.
                if (res != null) {
                    if (res.getError().getCode() == WebResult.HTTP_SUCCESS) {
                        GetRidingProfileListOutData data = res.getData();

                        String dbRidingProfileList = AppConfig.getInstance().getRidingInfo();
                        AppConfig.getInstance().setRidingInfo(data.toJson());

                        // True when no list was stored before, and then no exchange is reported,
                        // as on a first run.
                        boolean isApiListEmpty = (dbRidingProfileList == null) || (dbRidingProfileList.isEmpty());

                        if (!isApiListEmpty) {
                            GetRidingProfileListOutData dbList = GetRidingProfileListOutData.fromJson(dbRidingProfileList);

                            DateTime rProfileDbTime;

                            // Each side's time is the UpdateTime of its first profile, or
                            // 1970-01-01 UTC when it has no profiles.
                            if ((dbList.RidingProfiles != null) &&
                                    (dbList.RidingProfiles.length != 0)) {
                                rProfileDbTime = dbList.RidingProfiles[0].UpdateTime;
                            } else {
                                rProfileDbTime = new DateTime(1970, 1, 1, 0, 0, DateTimeZone.UTC);
                            }

                            DateTime rProfileApiTime;
                            if ((data.RidingProfiles != null) &&
                                (data.RidingProfiles.length != 0)) {
                                rProfileApiTime = data.RidingProfiles[0].UpdateTime;
                            } else {
                                rProfileApiTime = new DateTime(1970, 1, 1, 0, 0, DateTimeZone.UTC);
                            }

                            // Since && binds tighter than ||, this reads: stored time null, or
                            // fresh time present and later. Example: stored 10:00 and fresh 11:00
                            // posts message 4 carrying 11:00.
                            if ((rProfileDbTime == null) ||
                                (rProfileApiTime != null) &&
                                (rProfileApiTime.isAfter(rProfileDbTime))) {

                                AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: Battery exchanged.");
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = rProfileApiTime;
                                adapter.handler.sendMessage(msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error("runWithCatch:(getRidingProfile):" + e + "," + Utils.getStackTrace(e));
            }

            boolean pairChanged = false;

            try {
                DateTime timeNow = DateTime.now(DateTimeZone.UTC);

                // When no replace-old value is stored and the plate update time has passed, the
                // time is reset and the cached scooter list, plates and wallet are cleared before
                // plates are fetched.
                DateTime plateUpdateTime = AppConfig.getInstance().getPlateUpdateTime();
                String plateReplaceOldV = AppConfig.getInstance().getPlateReplaceOldV();
                if (plateReplaceOldV.isEmpty()) {
                    if (plateUpdateTime != null && timeNow.isAfter(plateUpdateTime)) {
                        AppConfig.getInstance().setPlateUpdateTime(null);
                        WebApiCache.getInstance().clearScooterList();
                        WebApiCache.getInstance().clearPlates();
                        WebApiCache.getInstance().clearWallet();
                    }
                }

                // This means the scooter service object exists; it does not read the Bluetooth
                // adapter state.
                boolean isBtOn = !ScooterServiceBinder.getInstance().isServiceNull();

                WebResult<PlateData[]> res = api.getPlates(tokenData.getAccessTokenData(), false);
                boolean isValid = false;
                int code = res.getError().getCode();
                // Only code 0 scans the plates. A plate is valid when its ScooterId equals the
                // synced scooterId.
                if (code == 0) {
                    if (res.getData() != null && scooterId != null) {
                        for (PlateData plate : res.getData()) {
                            UUID _mScooterUUID = plate.ScooterId;
                            AppLog.warnTagged("[RefreshCallable]:", "runWithCatch: id scan: " + _mScooterUUID.toString() + ", defScooter=" + defScooter);
                            if (scooterId.equals(_mScooterUUID)) {
                                isValid = true;
                                String pairIdAtServer = null;

                                // For the matching plate, the scooter from
                                // updateDefaultScooterData, with any new security key, is queued
                                // for the main thread, and its pair id is used as the server's
                                // value.
                                if (defScooter != null) {
                                    if (securityKeyData != null) {
                                        defScooter.setEncryptedkey(securityKeyData);
                                    }

                                    updateRunnable.setScooter(defScooter);
                                    handler.removeCallbacks(updateRunnable);
                                    handler.post(updateRunnable);
                                    pairIdAtServer = defScooter.getPairId();
                                }

                                // Pair change is judged only when no replace-old value is stored
                                // and the plate time is absent or past. Example: device id "X",
                                // server id "Y" and the service running makes pairChanged true and
                                // ends the scan.
                                if (plateReplaceOldV.isEmpty() && (plateUpdateTime == null || timeNow.isAfter(plateUpdateTime))) {
                                    if (plateUpdateTime != null) {
                                        AppConfig.getInstance().setPlateUpdateTime(null);
                                    }
                                    if (pairIdAtServer != null && pairIdAtServer.length() > 0 && pairId != null && pairId.length() > 0
                                            && !pairId.equals(defScooter.getPairId())) {
                                        pairChanged = isBtOn;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // When no plate matches the synced scooter id and the server answered 0 or a
                // retryable code, no scooter link is reported and the refresh stops without
                // touching the cards. Other error codes fall through. This return also clears
                // onlyRefreshClasses.
                if (!isValid && (api.isRetryableCode(code) || code == 0)) {
                    synchronized (lock) {
                        onlyRefreshClasses.clear();
                    }
                    adapter.handler.sendEmptyMessage(3);
                    return;
                }

                // A pairing request needs Bluetooth on, and either a pair change or an unpaired
                // MAC while pairing is not being ignored.
                if (BluetoothHelper.isBluetoothOn()) {
                    if ((pairChanged || (!AppConfig.getInstance().isIgnoreBtPairing() && !isBtPaired()))) {
                        if (pairChanged) {
                            AppLog.debugTagged("[RefreshCallable]:", "send MSG_NEED_PAIR_BT: pairChanged=true");
                        } else {
                            AppLog.debugTagged("[RefreshCallable]:", "send MSG_NEED_PAIR_BT:" + pairChanged + "," + AppConfig.getInstance().isIgnoreBtPairing() +
                                    "," + isBtPaired() + "," + ((!AppConfig.getInstance().isIgnoreBtPairing()) && (!isBtPaired())));
                        }

                        // The stored default scooter is read again, and the request is sent only
                        // when its id equals the synced scooterId.
                        ScooterData sc = AppConfig.getInstance().getDefScooter();
                        if (sc != null && sc.getId() != null && scooterId != null) {
                            if (sc.getId().equals(scooterId)) {
                                Message msg = new Message();
                                msg.what = 1;
                                // The handler turns arg1 2 into its pairChanged flag, unless the
                                // overwrite prompt was already shown; arg1 0 makes both flags
                                // false.
                                msg.arg1 = pairChanged ? 2 : 0;
                                adapter.handler.sendMessage(msg);

                                AppLog.debug("runWithCatch MSG_NEED_PAIR_BT arg1=" + msg.arg1 + "," + pairChanged +
                                        "," + sc.getPlate() + "," + plate);
                            } else {
                                AppLog.debug("runWithCatch MSG_NEED_PAIR_BT skip (id wrong)" + sc.getPlate() + "," + plate +
                                        "," + sc.getId() + "," + scooterId);
                            }
                        } else if (sc == null) {
                            AppLog.debug("runWithCatch MSG_NEED_PAIR_BT skip (sct is null)");
                        } else {
                            AppLog.debug("runWithCatch MSG_NEED_PAIR_BT skip " + sc.getPlate() + "," + plate +
                                    "," + sc.getId() + "," + scooterId);
                        }
                    }
                }

            } catch (Exception e) {
                AppLog.error("runWithCatch:(check scooter list):" + e + "," + Utils.getStackTrace(e));
            }

            // Starts the errors-mapping download only when the mapping is expired and no download
            // is already running.
            boolean gemDownloading = ErrorsMapping.getInstance().isDownloading();
            boolean gemExpired = ErrorsMapping.getInstance().isExpired();

            if (!gemDownloading && gemExpired) {
                AppLog.debug("[RefreshCallable]:GetErrorsMappingTask: start ErrorMapping");
                new GetErrorsMappingTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), null).execute();
            }

            // 更新EULA 授權資訊
            AppEulaVerifyTask.checkEulaData(tokenData.getAccessTokenData());



            // A pair change resets the FOTA state before any card is fetched.
            if (pairChanged) {
                FotaManager.getInstance();
                FotaManager.resetFotaState();
            }

            // A second copy of the snapshot from setCards; the adapter's own list is untouched
            // until message 2 is handled.
            ArrayList<BaseCard> cards = (ArrayList<BaseCard>) this.cards.clone();

            // When the pair changed or the service object is missing, warning cards are dropped,
            // walking from the end, except those whose first code is 21. Only exact WarningCard
            // instances are affected.
            if (pairChanged || ScooterServiceBinder.getInstance().isServiceNull()) {
                BaseCard card;

                int pos = cards.size() - 1;

                while (pos >= 0) {
                    card = cards.get(pos);

                    if (card.getClass().equals(WarningCard.class)) {
                        WarningCard warningCard = (WarningCard) card;
                        int[] codes = warningCard.getCodes();

                        if (codes != null && codes[0] == 21) {
                            // MCU F3
                            AppLog.warnTagged("[RefreshCallable]:", "runWithCatch:[WarningCard] remove warning_card (skip, it is MCU_F3):" + Arrays.toString(codes));
                        } else {
                            cards.remove(pos);
                        }
                    }

                    pos--;
                }
            }
            SmartWetModePage.checkProviderCache();

            long start = System.currentTimeMillis();

            // A restricted refresh dispatches once per listed class, in list order; an
            // unrestricted one dispatches every registered class.
            if (onlyRefreshClasses.size() > 0) {
                for (Class<?> cls : onlyRefreshClasses) {
                    dispatchFetch(cls, cards, adapter);
                }
            }
            else {
                dispatchFetch(null, cards, adapter);
            }

            // setOnlyRefreshClasses adds entries from the calling thread, so the list is cleared
            // under the same lock. The early returns above clear it as well.
            synchronized (lock) {
                onlyRefreshClasses.clear();
            }

            // Sorted before posting, so the handler can install the list as it is.
            Collections.sort(cards);

            Message msg = new Message();
            msg.what = 2;
            msg.obj = cards;
            // Here arg1 1 means the pair changed, and the handler then clears data and stops
            // services. This differs from message 1, where arg1 is read as bits.
            msg.arg1 = pairChanged ? 1 : 0;

            adapter.handler.sendMessage(msg);
            AppLog.debugTagged("[RefreshCallable]:", "runWithCatch: Refresh end, dofetchDataIT=" + (System.currentTimeMillis() - start));
        }

        /**
         * Shallow copy: the list is fixed at submit time, but the card objects are shared with the
         * adapter.
         */
        public void setCards(ArrayList<BaseCard> cards) {
            this.cards = (ArrayList<BaseCard>) cards.clone();
        }

        /**
         * Classes accumulate across calls until doRefresh clears them; a null list is ignored.
         */
        public void setOnlyRefreshClasses(ArrayList<Class<?>> cls) {
            if (cls == null) {
                return;
            }
            synchronized (lock) {
                onlyRefreshClasses.addAll(cls);
            }
        }

        /**
         * With data present the low-balance flag is always set, while the credit-card expired flag
         * is set only when cards exist and otherwise keeps its previous value.
         */
        public void checkSmartCard (WebResult<GetWalletOutData> walletRes){
            if (walletRes == null || walletRes.getData() == null) {
                AppLog.warn("[RefreshCallable]: checkSmartCard: skip (walletdata or walletdata.result is null" + walletRes);
            }else {
                GetWalletOutData walletData = walletRes.getData();
                if (walletData.LowBalance) {
                    App.getDIComponent().paymentConfig().setLowBalance(true);
                } else {
                    App.getDIComponent().paymentConfig().setLowBalance(false);
                }

                if (walletData.isCreditCardsExist()) {
                    if (walletData.isCreditCardsExpired()) {
                        App.getDIComponent().paymentConfig().setCreditCardExpired(true);
                    } else {
                        App.getDIComponent().paymentConfig().setCreditCardExpired(false);
                    }
                }
            }
        }

        /**
         * Copies the default scooter's plate, MAC and id for use on the refresh thread; pairId
         * takes the device info, not the scooter's pair id. A missing scooter leaves all four
         * fields as they were.
         */
        public void syncData() {
            ScooterData sc = AppConfig.getInstance().getDefScooter();
            if (sc == null) {
                AppLog.debugTagged("[RefreshCallable]:", "syncData: scooterData is null " + scooterId);
                return;
            }

            plate = sc.getPlate();
            btMac = sc.getBtMac();
            scooterId = sc.getId();
            pairId = Utils.getDeviceInfo();
        }
    }

    /**
     * Writes the scooter on the main thread. When feature 18 is not enabled but security boost is
     * marked set, it clears the set and locked flags, broadcasts status 0 and stores scooter state
     * -1.
     */
    private static class UpdateDefScooterRunnable implements Runnable {
        private ScooterData scooterData;

        public void setScooter(ScooterData sc) {
            scooterData = sc;
        }

        @Override
        public void run() {
            try {
                AppLog.debugTagged("[UpdateDefScooterRunnable]:", "run: update def scooter:" + scooterData.toJson());
                AppConfig.getInstance().setDefScooter(scooterData);

                if (!CustomizeMgr.getInstance().isFeatureEnabled(18)) {
                    if (AppConfig.getInstance().isSecurityBoostSetted()) {
                        AppLog.warn("[UpdateDefScooterRunnable]:UpdateDefScooterRunnable: set to SecurityBoost unknow (isSecurityBoostFeatureBinAgree is false)");
                        AppConfig.getInstance().setSecurityBoostSetted(false);
                        AppConfig.getInstance().setSecurityBoostLocked(false);
                        SecurityBoostThread.sendStatusBroadcast(AppConfig.getInstance().getContext(), 0);
                        int scooterSbStatus = -1;
                        AppConfig.getInstance().setSecurityBoostScooterState(scooterSbStatus);
                    }
                }
            } catch (Exception ex) {
                AppLog.error("UpdateDefScooterRunnable:" + ex + "," + Utils.getStackTrace(ex));
            }
        }
    }

    /**
     * Receives every task result on the adapter's thread. The provider is set in the constructor
     * right after creation, and every message is ignored once the adapter is destroyed.
     */
    private static class CardHandler extends Handler {
        public interface AdapterProvider {
            CardAdapter getAdapter();
        }

        private AdapterProvider adapterProvider;

        public void setAdapterProvider(AdapterProvider adapterProvider) {
            this.adapterProvider = adapterProvider;
        }

        @Override
        public void handleMessage(Message msg) {
            if (adapterProvider == null) {
                return;
            }

            CardAdapter adapter = adapterProvider.getAdapter();
            if (adapter.destroyed) {
                return;
            }

            // Message 0 comes from InitCallable, 1 from a refresh or goBack, 2 carries the
            // refreshed list, 3 means no scooter link, and 4 carries the battery exchange time.
            switch (msg.what) {
                case 0:
                    AppLog.warn("[CardAdapter] data initialized");
                    // Refills the existing list, then starts the first full refresh before telling
                    // the listener the list is initialized.
                    adapter.cards.clear();
                    ArrayList<BaseCard> cards = (ArrayList<BaseCard>) msg.obj;
                    adapter.cards.addAll(cards);

                    adapter.refreshCards(null);

                    if (adapter.listener != null) {
                        adapter.listener.onInitialized();
                    }
                    break;

                case 1:
                    if (adapter.listener != null) {
                        // Bit 2 sets the second flag unless the overwrite prompt was already
                        // shown, and bit 1 sets the first. Example: goBack's arg1 1 gives (true,
                        // false), and a pair change's arg1 2 gives (false, true).
                        boolean pairChanged = (msg.arg1 & 2) != 0 && !AppConfig.getInstance().isBtPairOverwritePoped();
                        boolean pairReplaced = (msg.arg1 & 1) != 0;
                        adapter.listener.onNeedPairBt(pairReplaced, pairChanged);
                    } else {
                        AppLog.warn("[CardAdapter] MSG_NEED_PAIR_BT skip (adapter.mListener is null)");
                    }
                    break;

                case 2:
                    AppLog.warn("[CardAdapter] data refreshed:" + msg.arg1);
                    // Installs the refreshed list, saves it, redraws, and then reports the refresh
                    // to the listener.
                    adapter.cards.clear();
                    cards = (ArrayList<BaseCard>) msg.obj;
                    adapter.cards.addAll(cards);
                    adapter.saveCards();
                    adapter.notifyDataSetChanged();
                    if (adapter.listener != null) {
                        adapter.listener.onDataRefreshed();
                    }

                    if (msg.arg1 == 1) {
                        AppLog.warn("[CardAdapter] remove bond. (pairChanged)");
                        // On a pair change, data is cleared and the running services are stopped,
                        // unless the connection wizard is the active page.
                        if (!(NaviUtils.getActivePage() instanceof ConnWizardFragment)) {
                            boolean isDisabled = BluetoothHelper.isBluetoothDisabled();
                            boolean btServiceIsNull = !ScooterServiceBinder.getInstance().isBtServiceRun();
                            boolean bleServiceIsNull = !ScooterServiceBinder.getInstance().isBleServiceRun();

                            AppLog.warn("[CardAdapter] remove bond and stop bt/ble service: " +
                                " isOff=" + isDisabled +
                                "," + AppConfig.getInstance().getBtClientConnectionState(0) +
                                ",btNull=" + btServiceIsNull +
                                ",bleNull=" + bleServiceIsNull);

                            Utils.clearAllData();

                            // Services are stopped only when Bluetooth is not disabled; the
                            // Bluetooth service uses id 1 and the BLE service id 2.
                            if (!isDisabled) {
                                if (!btServiceIsNull) ScooterServiceBinder.getInstance().stopService(1);
                                if (!bleServiceIsNull) ScooterServiceBinder.getInstance().stopService(2);
                            }
                        } else {
                            AppLog.warn("[CardAdapter] remove bond at ConnectionWizardPage, so do nothing.");
                        }
                    }
                    break;
                case 3:
                    AppLog.warn("[CardAdapter] no scooter link.");
                    if (adapter.listener != null) {
                        adapter.listener.onNoScooterLink();
                    }
                    break;
                case 4:
                    AppLog.warn("[CardAdapter] msg battery exchanged.");
                    if (adapter.listener != null) {
                        adapter.listener.onBatteryExchanged((DateTime) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * All callbacks are made from CardHandler on the adapter's thread. onNeedPairBt gets bit 1 of
     * arg1 as its first argument and bit 2 as its second.
     */
    public interface CardListener {
        void onInitialized();
        void onDataRefreshed();
        void onNeedPairBt(boolean pairChanged, boolean failureRetrying);
        void onNoScooterLink();
        void onBatteryExchanged(DateTime time);
    }
}
