/*
 * Shows customer-care content in a child fragment, either a chat bot or a contact page.
 * onViewCreated takes a URI from its arguments. If there is none, it falls back to the first
 * contact URL in the customer-care configuration, but only when that entry is set to browser
 * launch. Whether the URI is a valid URL picks the child type, and the URI is passed on to the
 * child. Back handling depends on whether the account setting page check passes.
 */
package com.galmetia.smartclient.pages.customercare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.global.service.ItemConfiguration;
import com.galmetia.smartclient.global.service.configuration.support.meta.CustomerCare;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.google.common.base.Strings;

import e8.CustomerCareBinding;
import h8.AdConfig;
import logging.Logger;
import y9.ChatBotFragment;
import y9.ContactFragment;

public class CustomerCarePage extends BaseFragment2 {

    public static String TAG = CustomerCarePage.class.getSimpleName();
    /**
     * The same key is used to read this page's argument and to write the child's argument, so
     * callers must use this exact constant.
     */
    public static String URI_KEY = " uri";
    /**
     * Any existing arguments on the fragment are replaced by a new Bundle that holds only the URI.
     */
    private void putUriArgument(Fragment fragment, String uri) {
        Bundle bundle = new Bundle();
        bundle.putString(URI_KEY, uri);
        fragment.setArguments(bundle);
    }

    private Fragment createDisplayFragment(String uri) {
        Logger.info(TAG,"getDisplayFragment : "+uri);
        // A valid URL gives a ChatBotFragment. Anything else, including null or "", gives a
        // ContactFragment.
        return getPageType(uri) == PageType.CONTACT_PAGE?new ContactFragment(): ChatBotFragment.newInstance();
    }

    public ItemConfiguration.Url getContactUrl(CustomerCare customerCare){
        // Only the first entry of contactInfo.infos is used. The result is null when the
        // configuration is null or has no contact info.
        if(customerCare!=null && customerCare.hasContactInfo()) return customerCare.contactInfo.infos.get(0);
        else return null;
    }

    public boolean isBrowserLaunch(CustomerCare customerCare){
       ItemConfiguration.Url m = getContactUrl(customerCare);
       // The stored launchType int is compared with the ordinal of LaunchType.BROWSER, so the enum
       // order must match the stored values.
       if(m!=null) return m.launchType==ItemConfiguration.Url.LaunchType.BROWSER.ordinal();
       else return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_menu_chatbot);
    }

    @Override
    public NavigationType getNavigationMode() {
        // Gives BACK when the account setting page check passes and CLOSE otherwise; handleBack
        // repeats this same decision.
        if (NavigationHelper.isAccountSettingPage(getActivity(), R.id.accountSettingPage))
            return NavigationType.BACK;
        else
            return NavigationType.CLOSE;
    }

    @Override
    public void handleBack() {
        if (getNavigationMode() == NavigationType.BACK){
            NavigationHelper.goBack(getActivity());
        }
        else {
            super.handleBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomerCareBinding binding = CustomerCareBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomerCareBinding binding = CustomerCareBinding.bind(view);
        String uri = null;
        // Missing arguments leave uri null and a missing key gives "". Both count as empty for the
        // fallback below.
        if (getArguments() != null)
            uri = getArguments().getString(URI_KEY, "");
        if (Strings.isNullOrEmpty(uri)) {
            CustomerCare customerCare = AdConfig.getInstance().getCustomerCare();
            // Only a browser-launch entry supplies a fallback. Otherwise uri stays empty and the
            // child becomes the contact page.
            if (isBrowserLaunch(customerCare))
                uri = getContactUrl(customerCare).path;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = getChildFragmentManager().q();
        // A child already in the content frame, for example after recreation, is reused instead of
        // creating a new one. Its URI argument is still overwritten below.
        Fragment displayedDetailFragment = fragmentManager.k0(binding.contentFrame.getId());
        boolean isNewFragment = displayedDetailFragment == null;
        if (isNewFragment) {
            displayedDetailFragment = createDisplayFragment(uri);
        }
        putUriArgument(displayedDetailFragment, uri);
        // A new child is placed in the content frame under the tag "Content" in this transaction.
        if (isNewFragment)
            transaction.c(binding.contentFrame.getId(), displayedDetailFragment, "Content");
        transaction.z(displayedDetailFragment);
        transaction.m();
    }

    enum PageType {CHAT_BOT, CONTACT_PAGE}

    PageType getPageType(String uri) {
        // For example, a string with an http scheme gives CHAT_BOT, while "" or a bare phrase
        // gives CONTACT_PAGE.
        return URLUtil.isValidUrl(uri) ? PageType.CHAT_BOT : PageType.CONTACT_PAGE;
    }
}
