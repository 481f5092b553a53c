/*
 * Decides whether a first-use tip should appear and shows it, recording which tips have been seen
 * as one bit per tip type in the integer tips setting held by AppConfig. A request goes through
 * showTipIfNew: it is skipped if the tip was already seen, the type is mapped to a layout
 * resource, and TipsHelper puts the dialog on screen. A click on the dialog marks the tip as seen
 * (for fromUser requests) and then notifies every registered listener. All state lives in the
 * single instance and in AppConfig.
 */
package com.galmetia.smartclient.tips;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;

import java.util.Iterator;
import java.util.LinkedList;

public class TipsManager {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static TipsManager instance = null;
    /**
     * Each listener in this list is told the tip type, in list order, whenever a shown tip dialog
     * is clicked.
     */
    private LinkedList<TipListener> listeners = new LinkedList<>();

    private TipsManager() {
    }

    public static TipsManager getInstance() {
        if (null == instance) {
            instance = new TipsManager();

        }
        return instance;
    }

    /**
     * Tests the bit for the type in the stored setting. For example, with type 3 the mask is 1 <<
     * 3 = 8, and a setting of 10 (binary 1010) gives 10 & 8 = 8, so the tip counts as shown. Java
     * uses only the low five bits of an int shift, so types must stay within 0–31 to get distinct
     * bits.
     */
    public boolean isShown(int tipsType) {
        int setting = AppConfig.getInstance().getTipsSetting();
        return (setting & (1 << tipsType)) == (1 << tipsType);
    }

    public void markShown(int tipsType) {
        setShown(tipsType,true);
    }

    /**
     * Reads the setting, then sets or clears the type's bit and writes the whole value back. For
     * example, setting 10 with type 1 and shown false gives 10 & ~2 = 8.
     */
    public void setShown(int tipsType,boolean shown){
        int setting = AppConfig.getInstance().getTipsSetting();
        if(shown) {
            AppConfig.getInstance().setTipsSetting(setting | (1<<tipsType));
        }else{
            AppConfig.getInstance().setTipsSetting(setting&~(1<<tipsType));
        }
    }

    public void showTip(FragmentActivity activity, int tipsType){
        showTipIfNew(activity,tipsType,null,true);
    }

    public void showTipWithImage(FragmentActivity activity,int tipsType,Bitmap tipImage){
        if(null == activity){
            return;
        }
        showTipIfNew(activity,tipsType,tipImage,true);
    }

    /**
     * When fromUser is true, an already seen tip is skipped and a click marks it seen. When
     * fromUser is false, the tip is shown regardless and its bit is left untouched.
     */
    public void showTipIfNew(FragmentActivity activity,int tipsType,Bitmap tipImage,boolean fromUser){
        if(null == activity){
            return;
        }
        if(fromUser && isShown(tipsType)){
            return;
        }
        int layoutID = layoutFor(tipsType);
        // layoutFor returns 0 for any type without a layout, so unknown types are logged and
        // nothing is shown.
        if(layoutID == 0){
            AppLog.warn("[TipsMgr] no this type: " + tipsType);
            return ;
        }
        TipsHelper.showTips(activity,layoutID,tipImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking happens on click, not on display, so a tip dismissed without a click can
                // appear again.
                if(fromUser)
                    markShown(tipsType);
                Iterator<TipListener> itr = listeners.iterator();
                while(itr.hasNext()){
                    TipListener listener = itr.next();
                    listener.onTipClicked(tipsType);
                }
            }
        });
    }

    /**
     * Only types 0 to 6 have layouts; every other value falls through to 0, which showTipIfNew
     * treats as unknown.
     */
    private int layoutFor(int tipType){
        switch (tipType) {
            case 0:
                return R.layout.tips_home_scroll_down;
            case 1:
                return R.layout.tips_home_menu;
            case 2:
                return R.layout.tips_map_vm;
            case 3:
                return R.layout.tips_map_reserve;
            case 4:
                return R.layout.tips_setup_slide;
            case 5:
                return R.layout.tips_setup_capsule;
            case 6:
                return R.layout.tips_setup_dashboard;
        }
        return 0;
    }

    public static interface TipListener{
        void onTipClicked(int tipId);
    }
} ;
