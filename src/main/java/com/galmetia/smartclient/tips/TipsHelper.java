/*
 * Keeps at most one tips dialog open at a time through one static reference. showTips first
 * dismisses whatever dialog is held, then builds a new one from a layout resource, attaches the
 * click listener, shows it and returns it. dismissCurrent closes that dialog and clears the
 * reference.
 */
package com.galmetia.smartclient.tips;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

import com.galmetia.smartclient.control.LayoutDialogFragment;
import com.galmetia.smartclient.util.Utils;

public class TipsHelper {
    private static LayoutDialogFragment currentDialog = null;
    public static LayoutDialogFragment showTips(FragmentActivity activity,int layoutID, Bitmap tipBitmap, View.OnClickListener clickListener) {
        dismissCurrent();
        currentDialog = LayoutDialogFragment.newInstance(layoutID);
        currentDialog.setClickListener(clickListener);
        // A failed show is only logged. The dialog is still stored and returned, so a later
        // dismissCurrent will still try to dismiss it.
        try{
            currentDialog.show(activity.getSupportFragmentManager(),"Tips");
        }catch (Exception e){
            AppLog.warn("[TipsMgr] newStaticTipsDialog fail. " + e);
        }
        return currentDialog;
    }

    public static void dismissCurrent() {
        try{
            if(null != currentDialog){
                currentDialog.dismiss();
                // Cleared only after dismiss returns, so if dismiss throws, the reference stays
                // set and the exception is logged with its stack trace.
                currentDialog = null;
            }
        } catch(Exception e) {
            AppLog.error("TipsHelper:dismiss:" + e +","+ Utils.getStackTrace(e));
        }

    }
}
