package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the SurveyMonkey feedback SDK, which no registry serves: it opens the survey's
 * public link in a browser for a result, with the custom variables as query parameters, instead of
 * the SDK's own survey screen.
 */
public class SurveyMonkey {

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash,
                                                 JSONObject customVariables) {
        Uri.Builder link = Uri.parse("https://www.surveymonkey.com/r/").buildUpon().appendPath(surveyHash);
        if (customVariables != null) {
            Iterator<String> keys = customVariables.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                link.appendQueryParameter(key, customVariables.optString(key));
            }
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, link.build()), requestCode);
        } catch (ActivityNotFoundException e) {
            // No browser: the survey is not shown.
        }
    }
}
