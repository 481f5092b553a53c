/*
 * Supplies a two-page ViewPager2 with a usage tab and a CO2-saved tab, creating each page by
 * reflection from the tab list. Both page fragments fetch RideStatusViewModel from the hosting
 * activity, so they share one instance and show whatever it last posted. Each fragment binds the
 * view model in onViewCreated, after onCreateView has inflated the binding it writes to. The CO2
 * page can also render its root layout to a JPEG and hand it to the system share sheet through a
 * FileProvider.
 */
package com.galmetia.smartclient.pairwizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.common.ui.component.FontTextView;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CustomTypefaceSpan;
import com.galmetia.smartclient.databinding.RideUsageBinding;
import com.galmetia.smartclient.databinding.VehicleInfoBinding;
import com.galmetia.smartclient.util.FontManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RideStatusPagerAdapter extends FragmentStateAdapter {

    /**
     * Pairs a page's fragment class with its tab title string; getTab returns it by position so a
     * tab strip can label the pages.
     */
    protected static class TabInfo {
        Class<? extends Fragment> fragmentClass;
        public int titleResId;

        public TabInfo(Class<? extends Fragment> fragmentClass, int titleResId) {
            this.fragmentClass = fragmentClass;
            this.titleResId = titleResId;
        }
    }

    /**
     * Must stay public, static and constructible without arguments, because createFragment
     * instantiates it by reflection.
     */
    public static class RideUsageFragment extends Fragment {

        private RideUsageBinding binding;

        private void onBillClick(View view) {
            MainActivity.toMyAccountWithQuery(getActivity(), "page=bill");
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ride_usage, container, false);
            binding.setLifecycleOwner(this);
            // Tapping the km unit view opens the account screen with the query "page=bill".
            binding.km4Unit.setOnClickListener(this::onBillClick);
            return binding.getRoot();
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Scoped to requireActivity() rather than this fragment, so the CO2 page and the
            // activity see the same instance and data.
            RideStatusViewModel viewModel = new ViewModelProvider(requireActivity()).get(RideStatusViewModel.class);
            binding.setViewModel(viewModel);
        }
    }

    public static class RideCo2Fragment extends Fragment {

        private VehicleInfoBinding binding;

        private void onShareClick(View view) {
            shareCo2Image();
        }

        /**
         * Points the Lottie view at the level's image folder and JSON animation, both built in the
         * RideLevel constructor from its folder code.
         */
        public static void bindLevelAnimation(LottieAnimationView lottieView, RideLevel level) {
            lottieView.setImageAssetsFolder(level.imageAssetsFolder);
            lottieView.setAnimation(level.animationFile);
        }

        /**
         * Formats the tree message with value, then gives the first occurrence of value in the
         * result the bold Graphik face; the span covers exactly value.length() characters.
         */
        public static void highlightValueText(FontTextView target, String value) {
            Context context = target.getContext();

            String fullText = context.getString(R.string.my_ride_status_CO2_saved_tree, value);
            Typeface typeface = FontManager.getInstance().getTypeface(context, "Graphik-Bold.otf");

            int startPos = fullText.indexOf(value);
            SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
            ssb.setSpan(new CustomTypefaceSpan(typeface), startPos, startPos + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(ssb);
        }

        /**
         * Every step, from writing the file to starting the chooser, runs inside one try; any
         * failure is only printed, and the user sees nothing.
         */
        public void shareCo2Image() {
            try {
                // Create path
                File file = new File(getContext().getExternalCacheDir(), "share_CO2_saved.jpg");
                // Removes the previous render so each share writes a fresh file under the same
                // name.
                if (file.exists()) {
                    file.delete();
                }

                // Rendering
                binding.rootLayout.setDrawingCacheEnabled(true);
                // The drawing cache enabled just above supplies the bitmap, compressed as JPEG at
                // quality 95; try-with-resources closes the stream before the file is shared.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    binding.rootLayout.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 95, out);
                }

                // Share file
                Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
                // The content URI above uses the package name plus ".fileprovider" as its
                // authority, which has to match the app's declared provider for getUriForFile to
                // succeed; the chooser opens with an empty title.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ride_co2, container, false);
            binding.setLifecycleOwner(this);

            // The progress bar draws with a three-segment drawable: filled parts in the first
            // colour, empty parts in the same colour with a "33" alpha prefix.
            binding.progressBar.setProgressDrawable(new SegmentedLevelDrawable(Color.parseColor("#007bf7"), Color.parseColor("#33007bf7")));
            binding.actionButton.setOnClickListener(this::onShareClick);

            return binding.getRoot();
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            RideStatusViewModel viewModel = new ViewModelProvider(requireActivity()).get(RideStatusViewModel.class);
            binding.setViewModel(viewModel);

            // Change font of CO2 for label1
            if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
                // Only when the default language is Chinese, the description is rebuilt so that
                // the three characters starting at its first "CO2" use Graphik Regular; other
                // locales keep the layout's text.
                String labelText = getContext().getString(R.string.my_ride_status_CO2_saved_description);
                int CO2startPos = labelText.indexOf("CO2");
                Typeface typeface = FontManager.getInstance().getTypeface(getContext(), "Graphik-Regular.otf");
                SpannableStringBuilder ssb = new SpannableStringBuilder(labelText);
                ssb.setSpan(new CustomTypefaceSpan(typeface), CO2startPos, CO2startPos + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.label1.setText(ssb);
            }
        }
    }

    /**
     * The list order fixes page positions, 0 for usage and 1 for CO2 saved; getItemCount and
     * getTab read the same list.
     */
    private final List<TabInfo> tabs = Arrays.asList(
            new TabInfo(RideUsageFragment.class, R.string.my_ride_status_tab_usage),
            new TabInfo(RideCo2Fragment.class, R.string.my_ride_status_tab_CO2_saved)
    );

    public RideStatusPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;

        try {
            // Position indexes tabs directly, so it must be 0 or 1. newInstance calls the
            // fragment's public no-arg constructor; reflection failures are printed and leave null
            // as the result.
            fragment = tabs.get(position).fragmentClass.newInstance();

        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public TabInfo getTab(int position) {
        return tabs.get(position);
    }
}
