/*
 * Abstract holder for the connection layout's view references and its connected variable, with
 * binding logic and setConnected supplied by a subclass such as ScooterConnectionBinding.
 */
package com.galmetia.smartclient.databinding;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ScooterConnectionBindingBase extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView btConnectionPlate;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView connectionLabel;
    /**
     * Stays null until setConnected is called; the shown subclass treats null as disconnected.
     */
    protected java.lang.Boolean connected;

    protected ScooterConnectionBindingBase(Object bindingComponent, android.view.View root_, int localFieldCount
        , androidx.appcompat.widget.AppCompatTextView btConnectionPlate
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , androidx.appcompat.widget.AppCompatTextView connectionLabel
        , androidx.constraintlayout.helper.widget.Flow plateFlow
        ) {
        super(bindingComponent, root_, localFieldCount);
        this.btConnectionPlate = btConnectionPlate;
        this.rootLayout = rootLayout;
        this.connectionLabel = connectionLabel;
    }

    /**
     * The shown implementation stores the value, marks bit 0x1 dirty, notifies variable id 9 and
     * requests a rebind.
     */
    public abstract void setConnected(java.lang.Boolean Connected);
}
