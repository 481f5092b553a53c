/*
 * A home card that pages through facts in a ViewPager, with tabs as a page indicator. setViewModel
 * must come first. It builds the adapter over the view model and links the tabs to the pages.
 * After that, refreshAdapter redraws all pages and setLoading forwards the loading state to the
 * view model.
 */
package com.galmetia.smartclient.homecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import card.FactsAdapter;

import com.galmetia.smartclient.viewmodel.FactsViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import databinding.FactsCardBinding;

public class FactsCard extends CardView {
    private FactsCardBinding binding;
    private FactsAdapter adapter;
    FactsViewModel viewModel;

    public FactsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    private void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = FactsCardBinding.inflate(
                inflater,
                this,
                true
        );
    }

    private void setupPager() {
        adapter = new FactsAdapter(viewModel);
        binding.viewPager.setAdapter(adapter);
        // attach makes one tab per adapter page and keeps the tabs in step with page swipes.
        // configureTab gives the tabs no text or icon.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> FactsCard.configureTab(tab, position)).attach();
    }

    // 分頁標籤不需設定內容
    private static void configureTab(TabLayout.Tab tab, int position) {

    }

    public void refreshAdapter() {
        // Skipped before setViewModel, because the adapter does not exist yet.
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        viewModel.setLoading(loading);
    }

    /**
     * Each call builds a new adapter and attaches another mediator to the same tabs and pager.
     */
    public void setViewModel(FactsViewModel viewModel) {
        this.viewModel = viewModel;
        setupPager();
    }
}
