/*
 * Defines a page tab whose content is a new landing fragment, built by the static factory from a
 * title and page id. When its fragment resumes, it runs the parent's resume handling first and
 * then resets the shared action bar's title scene.
 */
package com.galmetia.smartclient.dashboard;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.browser.LandingFragment;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.PageTabControl;

import app.log.AppLog;

public class ConnectControl extends PageTabControl {

  public static ConnectControl create(String title, int pageId) {
    ConnectControl c = new ConnectControl();
    c.setTitle(title);
    c.setPageId(pageId);
    return c;
  }

  @Override
  public void onFragmentResumed() {
    super.onFragmentResumed();

    // If no action bar instance exists at resume time, only a debug line is logged and the title
    // scene is left unchanged.
    if (ActionBar.getInstance() != null) {
      AppLog.debug("ConnectControl ActionBar().setTitleScene");
      ActionBar.getInstance().setTitleScene("", 0, 0,true);
    } else {
      AppLog.debug("ConnectControl onFragmentResumed: skip (action bar is null)");
    }

  }

  @Override
  public Fragment createContentFragment() {
    return LandingFragment.newInstance();
  }

  @Override
  public String getContentKey() {
    return "ConnectControl";
  }

  @Override
  public int getContentIndex() {
    return 1;
  }

}
