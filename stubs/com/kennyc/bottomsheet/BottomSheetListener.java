/*
 * Stand-in for the BottomSheet library's listener (no registry here serves the library).
 */
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheet bottomSheet, Object tag);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object tag);

    void onSheetDismissed(BottomSheet bottomSheet, Object tag, int dismissEvent);
}
