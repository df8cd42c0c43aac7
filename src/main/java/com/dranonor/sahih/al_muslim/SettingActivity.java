/*
 * Builds the settings screen from four parallel tables indexed by setting number: key, label,
 * choice array and default. showRows reads each stored value, turns it into a position in that
 * setting's choice array, and shows the label with the chosen text in a row. Tapping a row opens
 * ChoiceDialogFragment, tagged with the setting's key. Its callback, onItemSelected, maps the tag
 * back to the setting, stores the pick and redraws the rows, or restarts the screen when the theme
 * changes.
 */
package com.dranonor.sahih.al_muslim;

import android.graphics.Color;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dranonor.sahih.al_muslim.base.ToolbarActivity;
import com.dranonor.sahih.al_muslim.dialogs.ChoiceDialogFragment;
import com.dranonor.sahih.al_muslim.r.AppUtils;

import java.util.Arrays;

import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getEnglishFont;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getUrduSize;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getUrduFont;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getAppTheme;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getKeepScreenOn;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getArabicFont;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getArabicColor;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getUrduColor;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getTextSize;
import static com.dranonor.sahih.al_muslim.k.AppConstants.Defaults.getEnglishColor;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.Keep_Screen_On;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.arabic_color_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.arabic_size_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.arabic_type_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.english_color_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.english_size_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.english_type_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.showOptionKey;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.theme_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.urdu_color_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.urdu_size_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.urdu_type_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.UiValues.getShowOption;

/**
 * A row per setting that AppUtils reads; a row opens its choices, and the choice is stored under
 * the setting's key: the chosen colour for a colour, the choice's number otherwise.
 */
public class SettingActivity extends ToolbarActivity implements ChoiceDialogFragment.ChoiceListener {
    /**
     * Entry i of KEYS, LABELS, CHOICES and DEFAULTS describes the same setting, so adding or
     * moving a setting means changing all four at the same index. The lookup by tag in
     * onItemSelected also needs the keys to be distinct.
     */
    private static final String[] KEYS = {showOptionKey, arabic_type_key, arabic_size_key, arabic_color_key,
            english_type_key, english_size_key, english_color_key, urdu_type_key, urdu_size_key, urdu_color_key,
            theme_key, Keep_Screen_On};
    private static final int[] LABELS = {R.string.setting_show, R.string.setting_arabic_font, R.string.setting_arabic_size,
            R.string.setting_arabic_color, R.string.setting_english_font, R.string.setting_english_size,
            R.string.setting_english_color, R.string.setting_urdu_font, R.string.setting_urdu_size,
            R.string.setting_urdu_color, R.string.setting_theme, R.string.setting_keep_screen_on};
    private static final int[] CHOICES = {R.array.shareArray, R.array.arabicFontArray, R.array.sizeArray, R.array.colorArray,
            R.array.englishFontArray, R.array.sizeArray, R.array.colorArray, R.array.urduFontArray, R.array.sizeArray,
            R.array.colorArray, R.array.themeArray, R.array.keepScreenOnArray};
    /**
     * Read once, when the class loads. The three colour entries are colour ints and the rest are
     * positions, matching how selectedIndex reads stored values.
     */
    private static final int[] DEFAULTS = {getShowOption(), getArabicFont(), getTextSize(), getArabicColor(),
            getEnglishFont(), getTextSize(), getEnglishColor(), getUrduFont(), getUrduSize(),
            getUrduColor(), getAppTheme(), getKeepScreenOn()};

    private LinearLayout settingsView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_setting;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        settingsView = findViewById(R.id.llSettings);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        showRows();
    }

    private void showRows() {
        // Cleared first because showRows runs again after every non-theme choice; without this the
        // rows would pile up.
        settingsView.removeAllViews();
        for (int i = 0; i < KEYS.length; i++) {
            String[] items = getResources().getStringArray(CHOICES[i]);
            // -1 means the stored value matches no choice, and the row then shows its label over
            // an empty second line.
            int selected = selectedIndex(i, items);
            AppCompatTextView row = (AppCompatTextView) getLayoutInflater().inflate(R.layout.item_setting, settingsView, false);
            row.setText(getString(LABELS[i]) + "\n" + (selected >= 0 ? items[selected] : ""));
            // An effectively final copy of i for the lambda. selected and items are captured per
            // row, so the dialog opens with the selection as it was when the rows were last drawn.
            int setting = i;
            row.setOnClickListener(v -> new ChoiceDialogFragment(KEYS[setting], getString(LABELS[setting]), selected, items, this)
                    .show(getSupportFragmentManager(), "CHOICE"));
            settingsView.addView(row);
        }
    }

    private int selectedIndex(int setting, String[] items) {
        int value = AppUtils.getIntPref(KEYS[setting], DEFAULTS[setting]);
        // Colour settings store a colour int, not a position, so each choice name is parsed and
        // compared. For example, a stored 0xFF800000 returns the position of the entry that parses
        // to that value; with no match the result is -1.
        if (CHOICES[setting] == R.array.colorArray) {
            for (int i = 0; i < items.length; i++) {
                if (colorOf(items[i]) == value) {
                    return i;
                }
            }
            return -1;
        }
        // Other settings store the position itself, and one past the array's end gives -1. A
        // negative stored value is returned unchanged but still gives empty row text, because
        // showRows checks selected >= 0.
        return value < items.length ? value : -1;
    }

    private static int colorOf(String name) {
        // Lower-cased before parsing so the choice names match the names Color.parseColor knows. A
        // name it cannot parse makes it throw IllegalArgumentException.
        return Color.parseColor(name.toLowerCase());
    }

    @Override
    public void onItemSelected(String tag, int index) {
        // The dialog's tag is the setting's key, so its index in KEYS finds that setting's tables.
        // An unknown tag gives -1 and the array access below throws.
        int setting = Arrays.asList(KEYS).indexOf(tag);
        String[] items = getResources().getStringArray(CHOICES[setting]);
        // Stored in the same form selectedIndex reads back: a colour int for colour arrays, the
        // position otherwise.
        AppUtils.setIntPref(tag, CHOICES[setting] == R.array.colorArray ? colorOf(items[index]) : index);
        if (theme_key.equals(tag)) {
            // Started anew rather than recreated: the choice dialog, still attached, can't be
            // restored without its arguments.
            finish();
            startActivity(getIntent());
        } else {
            showRows();
        }
    }
}
