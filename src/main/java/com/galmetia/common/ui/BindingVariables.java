package com.galmetia.common.ui;

/**
 * Binding variable ids of the common UI module, in the app-wide numbering of
 * com.galmetia.uilibgtc.BR. The message stub's "model" is the row's view model: it is handed to the
 * row binding (item_message_service / item_message_scooter), which reads it as viewModel, so both
 * names carry one id.
 */
public final class BindingVariables {
    public static final int viewModel = com.galmetia.uilibgtc.BR.viewModel;
    public static final int model = viewModel;

    private BindingVariables() {
    }
}
