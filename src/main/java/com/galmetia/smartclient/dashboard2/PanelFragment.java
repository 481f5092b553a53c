/*
 * Base class for dashboard panels nested in a parent fragment. The sensor manager, data provider,
 * animator, summary panel and info views are each looked up on the parent on every call. Each
 * returns null when the parent doesn't implement the matching interface. On every resume the panel
 * registers with a ChildFragmentListener parent before the base resume runs. onActivityCreated and
 * onDestroyView send getTitle to a MessageSink parent, as a command and as data respectively.
 * Subclasses supply getTitle and may override onPageShown, onPageHidden and getActionButton.
 */
package com.galmetia.smartclient.dashboard2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.LabelProvider;
import com.galmetia.smartclient.device.MessageSink;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorManager;

abstract public class PanelFragment extends BaseFragment implements
        LabelProvider,
        AnimationHelper.HasAnimator,
        SummaryInfoViews.HasInfoViews,
        SummaryPanelViews.HasSummaryPanel,
        DashboardDataProvider.ProviderRef,
        DeviceSensorManager.DeviceSensorManagerProvider,
        ActionHost{

    /**
     * -1 until setIndex assigns a position.
     */
    protected int index = -1;
    /**
     * Backs getLabel; null until setTag is called.
     */
    private String tag;

    /* ******************
     * Properties
     * ****************** */
    @Override
    final public DeviceSensorManager getSensorManager() {
        // Not cached, so the result follows the current parent. A panel with no parent, or under a
        // parent lacking the interface, gets null.
        final Fragment host = getParentFragment();
        if (host instanceof DeviceSensorManager.DeviceSensorManagerProvider) {
            return ((DeviceSensorManager.DeviceSensorManagerProvider) host).getSensorManager();
        } else {
            return null;
        }
    }

    @Override
    final public DashboardDataProvider getProvider() {
        final Fragment host = getParentFragment();
        if (host instanceof DashboardDataProvider.ProviderRef) {
            return ((DashboardDataProvider.ProviderRef) host).getProvider();
        } else {
            return null;
        }
    }

    /* ******************
     * Events
     * ****************** */
    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    @Override
    public void onFragmentResumed() {
        // Registers before the base resume logic, and does so on every resume. The parent may
        // therefore receive onChildAttached for the same child several times.
        this.registerWithParent();
        super.onFragmentResumed();
    }

    public void registerWithParent() {
        Fragment parent = this.getParentFragment();
        if (parent instanceof ChildFragmentListener) {
            ((ChildFragmentListener) parent).onChildAttached(this);
        }
    }

    /* ******************
     * Page transition
     * ****************** */
    final public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /* ******************
     * Side-View control
     * ****************** */
    @Override
    final public AnimationHelper getAnimator() {
        final Fragment host = getParentFragment();
        if (host instanceof AnimationHelper.HasAnimator) {
            return ((AnimationHelper.HasAnimator) host).getAnimator();
        } else {
            return null;
        }
    }

    @Override
    final public SummaryPanelViews getSummaryPanel() {
        final Fragment host = getParentFragment();
        if (host instanceof SummaryPanelViews.HasSummaryPanel) {
            return ((SummaryPanelViews.HasSummaryPanel) host).getSummaryPanel();
        } else {
            return null;
        }
    }

    @Override
    final public String getLabel() {
        // A null tag reads as an empty label.
        if (this.tag == null) {
            return "";
        } else {
            return this.tag;
        }
    }

    @Override
    public ActionReceiver getActionButton(int key) {
        // No action receiver by default; subclasses override this to return one per id.
        return null;
    }

    abstract public String getTitle();

    /* ******************
     * Action
     * ****************** */
    public void setParentBusy(boolean b) {
        // Busy state reaches the parent only when it is a ChildFragmentListener; otherwise it is
        // dropped.
        final Fragment host = getParentFragment();
        if (host instanceof ChildFragmentListener) {
            ((ChildFragmentListener) host).onChildBusy(b);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getTitle is called here, so subclasses must be able to answer it once the activity
        // exists.
        final Fragment host = getParentFragment();
        if (host instanceof MessageSink) {
            ((MessageSink) host).sendCommand(getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        // Notifies the parent before super.onDestroyView runs.
        final Fragment host = getParentFragment();
        if (host instanceof MessageSink) {
            ((MessageSink) host).sendData(getTitle());
        }
        super.onDestroyView();
    }

    @Override
    final public SummaryInfoViews getInfoViews() {
        final Fragment host = getParentFragment();
        if (host instanceof SummaryInfoViews.HasInfoViews) {
            return ((SummaryInfoViews.HasInfoViews) host).getInfoViews();
        } else {
            return null;
        }
    }

    /**
     * Implemented by a parent that wants attach notices on each child resume and busy changes from
     * setParentBusy.
     */
    public interface ChildFragmentListener {
        void onChildAttached(PanelFragment child);

        void onChildBusy(boolean b);
    }
}
