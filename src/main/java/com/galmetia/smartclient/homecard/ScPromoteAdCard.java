/*
 * A home card for a promotion, inflated through data binding. setViewModel stores the view model
 * and also hands it to the binding, so the layout can read it. setLoading forwards the loading
 * state to that view model through dispatchLoading.
 */
package com.galmetia.smartclient.homecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import card.OnCardClickListener;

import com.galmetia.smartclient.viewmodel.ScPromoteAdViewModel;

import databinding.ScPromoteAdCardBinding;

public class ScPromoteAdCard extends CardView {
    private ScPromoteAdCardBinding binding;
    private ScPromoteAdViewModel viewModel;

    public ScPromoteAdCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    private void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = ScPromoteAdCardBinding.inflate(
                inflater,
                this,
                true
        );
    }

    /**
     * Does nothing before a view model has been set, so early loading calls are dropped.
     */
    private void dispatchLoading(boolean loading) {
        if (viewModel != null) {
            viewModel.setLoading(loading);
        }
    }

    //region > Binding
    public void setLoading(boolean loading) {
        dispatchLoading(loading);
    }

    /**
     * Exposes the binding so callers can reach the inflated views directly.
     */
    public ScPromoteAdCardBinding getSubViewBinding() {
        return binding;
    }

    public void setCardClickListener(OnCardClickListener listener) {
        binding.setCardClickListener(listener);
    }
    //endregion

    public void setViewModel(ScPromoteAdViewModel viewModel) {
        this.viewModel = viewModel;
        binding.setViewModel(viewModel);
    }
}
