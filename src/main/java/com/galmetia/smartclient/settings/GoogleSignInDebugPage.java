/*
 * Debug screen that shows either a sign-in or a sign-out button for Google Sign-In, depending on
 * the current state. onCreateView wires both buttons to a GoogleSignInHelper, and onActivityResult
 * forwards every activity result to that helper. Each onResume calls updateSignInState, so
 * returning to the page refreshes which button is visible.
 */
package com.galmetia.smartclient.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.google.android.gms.common.SignInButton;

import signin.GoogleSignInHelper;

public class GoogleSignInDebugPage extends BaseFragment2 {

    private GoogleSignInHelper signInHelper;
    private TextView statusText;
    private SignInButton signInButton;
    private View signOutButton;


    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public NavigationType getNavigationMode() {
        return NavigationType.BACK;
    }

    /**
     * When signed in, fetches the account name on a background thread, hides the sign-in button
     * and shows sign-out. When signed out, shows the "not signed in" text and the sign-in button.
     */
    private void updateSignInState() {
        if (GoogleSignInHelper.isSignedIn()) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Runs on the AsyncTask worker thread, off the main thread.
                    return signInHelper.getAccountName();
                }

                @Override
                protected void onPostExecute(String aName) {
                    super.onPostExecute(aName);
                }
            }.execute();

            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("not signed in");
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        signInHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationHelper.setupNavigation(this);

        View ret = inflater.inflate(R.layout.google_sign_in_debug, container, false);
        statusText = (TextView) ret.findViewById(R.id.message);
        signInButton = (SignInButton) ret.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(signInClickListener);
        signInButton.setSize(SignInButton.SIZE_WIDE);

        signOutButton = ret.findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(signOutClickListener);

        // Created in onCreateView, which runs before onResume calls updateSignInState and before
        // any click, so both find it set.
        signInHelper = new GoogleSignInHelper();
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSignInState();
    }

    private final View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts sign-in from this fragment; the activity result returns through
            // onActivityResult.
            signInHelper.signIn(GoogleSignInDebugPage.this, new GoogleSignInHelper.SignInCallback() {

            });
        }
    };

    private final View.OnClickListener signOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are not swapped here; they change only on the next updateSignInState
            // call from onResume.
            signInHelper.signOut(new GoogleSignInHelper.SignOutCallback() {

            });
        }
    };
}
