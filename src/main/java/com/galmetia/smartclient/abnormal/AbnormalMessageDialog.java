/*
 * Builds the detail view for one abnormal event. newInstance stores the event as JSON in the
 * fragment arguments, and the three overrides supply its title and description from ObcErrorMapper
 * string resources and its time as a relative "time ago" string.
 */
package com.galmetia.smartclient.abnormal;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.util.Utils;
import com.galmetia.uilibgtc.m.ObcErrorMapper;
import com.galmetia.uilibgtc.view.abnormal.ScooterAbnormalDetailFragment;

import app.maintenance.ObcAbnormal;

/**
 * 顯示車機異常事件
 */
public class AbnormalMessageDialog extends ScooterAbnormalDetailFragment {

    public static AbnormalMessageDialog newInstance(ObcAbnormal abnormal) {
        final Bundle args = new Bundle();
        // The event is stored as a JSON string under "abnormal" because a Bundle holds plain
        // values, and arguments are kept when the fragment is re-created.
        args.putString("abnormal", ObcAbnormal.toJson(abnormal));

        final AbnormalMessageDialog dialog = new AbnormalMessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public String getTitle(@NonNull ObcAbnormal abnormal) {
        // The title uses the mapper's default resource for the event, while getDescription uses
        // the event-specific resIdFor.
        return getString(ObcErrorMapper.INSTANCE.defaultResId(abnormal));
    }

    @NonNull
    @Override
    public String getDescription(@NonNull ObcAbnormal abnormal) {
        return getString(ObcErrorMapper.INSTANCE.resIdFor(abnormal));
    }

    @NonNull
    @Override
    public String getUpdatedTime(@NonNull ObcAbnormal abnormal) {
        return Utils.formatTimeAgo(abnormal.getDateTime());
    }

}
