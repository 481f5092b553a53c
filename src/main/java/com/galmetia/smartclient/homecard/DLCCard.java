/*
 * A home card that inflates its layout through data binding and passes a click listener and the
 * login type to the binding. The view model is never given to the binding. It is kept only so
 * loading state can be forwarded to it.
 */
package com.galmetia.smartclient.homecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import card.OnCardClickListener;

import com.galmetia.shared.domain.LoginType;
import com.galmetia.smartclient.viewmodel.DlcViewModel;

import databinding.DlcCardBinding;

public class DLCCard extends CardView {

    private DlcCardBinding binding;
    private DlcViewModel viewModel;

    public DLCCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    private void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = DlcCardBinding.inflate(
                inflater,
                this,
                true
        );
    }

    /**
     * Does nothing until setViewModel has been called.
     */
    public void setLoading(boolean isLoading) {
        if (viewModel != null) {
            viewModel.setLoading(isLoading);
        }
    }

    public DlcCardBinding getBinding() {
        return binding;
    }

    public void setCardClickListener(OnCardClickListener listener) {
        binding.setCardClickListener(listener);
    }

    public void setLoginType(LoginType loginType) {
        binding.setLoginType(loginType);
    }

    /**
     * Only stored, so the layout does not observe this view model.
     */
    public void setViewModel(DlcViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
