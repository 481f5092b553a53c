/*
 * Full-screen page offering Google sign-in. onCreateView dismisses any open dialogs, marks this
 * fragment as the active page and hides the shared action bar. It then inflates the layout, sends
 * sign-in clicks to a GoogleSignInManager and turns dismiss clicks into a local broadcast.
 * Activity results are forwarded to that same manager, which is created at the end of
 * onCreateView.
 */
package com.galmetia.smartclient.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.GoogleSignInManager;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.android.gms.common.SignInButton;

public class GoogleSignInFragment extends HostedFragment
{
    private ImageView dismissButton;
    private SignInButton signInButton;
    private GoogleSignInManager signInHandler;

    /**
     * Forwards every result, not only sign-in ones; this relies on signInHandler having been
     * created in onCreateView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        signInHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DialogHelper.dismissAllDialogs();

        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();

        // screen content
        View container2 = inflater.inflate(R.layout.google_sign_in, container, false);
        // Returning true consumes every touch on the page, so taps never fall through to views
        // beneath it.
        container2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        signInButton = (SignInButton) container2.findViewById(R.id.sign_in_button);
        dismissButton = container2.findViewById(R.id.btn_dismiss);

        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signInHandler.signIn(GoogleSignInFragment.this, new GoogleSignInManager.SignInCallback()
                {
                });
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The auto sign-in flag is set before the page is hidden by the broadcast below.
                GoogleSignInManager.setAutoSignIn(true);

                // dismiss page
                LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("com.galmetia.action.local.hide_google_sign_in"));
            }
        });

        // Assigned after the listeners are attached; they read the field only when clicked, by
        // which time it is set.
        signInHandler = new GoogleSignInManager();
        return container2;
    }
}
