/*
 * Stand-in for the BottomSheet library (no registry here serves it): a bottom sheet dialog that
 * lists a menu resource's items under a title and reports the tapped one.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheet extends BottomSheetDialog {
    /** dismissEvent when the sheet closes after an item was tapped. */
    private static final int DISMISS_EVENT_ITEM_SELECTED = 1;
    /** dismissEvent when the sheet closes otherwise (back, outside touch). */
    private static final int DISMISS_EVENT_MANUAL = 0;

    private int dismissEvent = DISMISS_EVENT_MANUAL;

    BottomSheet(Context context, Menu menu, CharSequence title, BottomSheetListener listener) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(padding, padding, padding, padding);
        list.addView(titleView);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(16);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                listener.onSheetItemSelected(this, item, null);
                dismiss();
            });
            list.addView(row);
        }
        setContentView(list);
        setOnShowListener(dialog -> listener.onSheetShown(this, null));
        setOnDismissListener(dialog -> listener.onSheetDismissed(this, null, dismissEvent));
    }

    public static class Builder {
        private final Context context;
        private Menu menu;
        private CharSequence title;
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSheet(int menuRes) {
            PopupMenu popup = new PopupMenu(context, new View(context));
            popup.inflate(menuRes);
            menu = popup.getMenu();
            return this;
        }

        public Builder setTitle(int titleRes) {
            title = context.getString(titleRes);
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, menu, title, listener);
            sheet.show();
            return sheet;
        }
    }
}
