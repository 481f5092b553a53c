/*
 * Links the scanner module's four data-bound layouts, the barcode and NFC scan fragments and two
 * dialogs, to their generated binding classes for the AndroidX data binding runtime. A layout
 * resource id is translated through layoutIdMap to a local constant, and the switch picks the
 * layout. The inflated view's tag must equal that layout's expected tag string before its binding
 * is built. getLayoutId runs the same correspondence in reverse, from tag to resource id, and
 * collectDependencies adds only the base adapters mapper.
 */
package com.galmetia.scanners;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import f6.ScannerLayoutIds;

import g6.FragmentBarcodeScanBinding;
import g6.FragmentNfcScanBinding;
import g6.ScannerInfoDialogBinding;
import g6.ScannerYesNoDialogBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_FRAGMENTBARCODESCAN = 1;

    private static final int LAYOUT_FRAGMENTNFCSCAN = 2;

    private static final int LAYOUT_SCANNERINFODIALOG = 3;

    private static final int LAYOUT_SCANNERYESNODIALOG = 4;

    /**
     * Maps each layout resource id to a LAYOUT_ constant from 1 to 4; SparseIntArray.get returns 0
     * for unknown ids, which the check below treats as not belonging here.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(4);

    static {
        layoutIdMap.put(ScannerLayoutIds.FRAGMENT_BARCODE_SCAN, LAYOUT_FRAGMENTBARCODESCAN);
        layoutIdMap.put(ScannerLayoutIds.FRAGMENT_NFC_SCAN, LAYOUT_FRAGMENTNFCSCAN);
        layoutIdMap.put(ScannerLayoutIds.SCANNER_INFO_DIALOG, LAYOUT_SCANNERINFODIALOG);
        layoutIdMap.put(ScannerLayoutIds.SCANNER_YES_NO_DIALOG, LAYOUT_SCANNERYESNODIALOG);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // check if layoutId is valid
        int localizedLayoutId = layoutIdMap.get(layoutId);

        // Layouts from other modules skip the tag checks entirely and get null.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A view of one of these layouts with no tag at all fails with RuntimeException, while
            // a wrong tag fails with IllegalArgumentException.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: a view inflated from fragment_nfc_scan gives local id 2, so only the tag
            // layout/fragment_nfc_scan_0 yields a FragmentNfcScanBinding.
            switch (localizedLayoutId) {
                case LAYOUT_FRAGMENTBARCODESCAN: {
                    if ("layout/fragment_barcode_scan_0".equals(tag)) {
                        return new FragmentBarcodeScanBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_barcode_scan is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTNFCSCAN: {
                    if ("layout/fragment_nfc_scan_0".equals(tag)) {
                        return new FragmentNfcScanBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_nfc_scan is invalid. Received: " + tag);
                }
                case LAYOUT_SCANNERINFODIALOG: {
                    if ("layout/scanner_info_dialog_0".equals(tag)) {
                        return new ScannerInfoDialogBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for scanner_info_dialog is invalid. Received: " + tag);
                }
                case LAYOUT_SCANNERYESNODIALOG: {
                    if ("layout/scanner_yes_no_dialog_0".equals(tag)) {
                        return new ScannerYesNoDialogBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for scanner_yes_no_dialog is invalid. Received: " + tag);
                }
            }
        }

        // since not found, null is returned
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root view's tag is looked at; none of these four layouts is handled
            // as multi-root, so the result is null unless this throws.
            boolean isMerge = views[0].getTag() == null;
            if (isMerge) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Returns 0 for a null or unknown tag, the same value layoutIdMap uses for an unknown
        // layout.
        Integer tmpVal = ScannerTagLookup.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    /**
     * Nested so the map is built on the first getLayoutId call rather than when the mapper class
     * loads.
     */
    private static class ScannerTagLookup {
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(4);

        static {
            tagToLayoutId.put("layout/fragment_barcode_scan_0", ScannerLayoutIds.FRAGMENT_BARCODE_SCAN);
            tagToLayoutId.put("layout/fragment_nfc_scan_0", ScannerLayoutIds.FRAGMENT_NFC_SCAN);
            tagToLayoutId.put("layout/scanner_info_dialog_0", ScannerLayoutIds.SCANNER_INFO_DIALOG);
            tagToLayoutId.put("layout/scanner_yes_no_dialog_0", ScannerLayoutIds.SCANNER_YES_NO_DIALOG);
        }
    }
}
