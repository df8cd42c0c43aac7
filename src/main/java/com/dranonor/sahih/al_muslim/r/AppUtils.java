/*
 * Static helpers that read display settings from one shared preferences file, named by prefsName,
 * and turn them into a theme style, typefaces, text sizes and colours. They also launch share,
 * email, store and browser intents and locate an app folder in external storage. Every preference
 * read and write here goes through PreferenceHelper with that same file name, and each setting
 * falls back to a default from AppConstants.Defaults. Intents are started from the application
 * context held by AppController, so each one carries FLAG_ACTIVITY_NEW_TASK. The apply*Style
 * methods combine the typeface, size and colour getters for one language on a given view.
 */
package com.dranonor.sahih.al_muslim.r;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.dranonor.sahih.al_muslim.AppController;
import com.dranonor.sahih.al_muslim.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.prefsName;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.theme_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.urdu_color_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.urdu_size_key;
import static com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys.urdu_type_key;

public class AppUtils {

    /**
     * The result reads the Keep_Screen_On key and defaults to getKeepScreenOn(); the screen is
     * kept on only when that stored int is 0.
     */
    public static boolean isKeepScreenOn() {
        return getIntPref(Keep_Screen_On, getKeepScreenOn()) == 0;
    }

    /**
     * Each wrapper below fixes the file name to prefsName, so callers pass only a key and a
     * default or value.
     */
    public static boolean getBooleanPref(String key, boolean defaultValue) {
        return PreferenceHelper.getBooleanPref(prefsName, key, defaultValue);
    }

    public static String getStringPref(String key, String defaultValue) {
        return PreferenceHelper.getStringPref(prefsName, key, defaultValue);
    }

    public static int getIntPref(String key, int defaultValue) {
        return PreferenceHelper.getIntPref(prefsName, key, defaultValue);
    }


    public static void setBooleanPref(String key, boolean value) {
        PreferenceHelper.setBooleanPref(prefsName, key, value);
    }

    public static void setStringPref(String key, String value) {
        PreferenceHelper.setStringPref(prefsName, key, value);
    }

    public static void setIntPref(String key, int value) {
        PreferenceHelper.setIntPref(prefsName, key, value);
    }

    /**
     * Any IOException gives back an empty string rather than throwing, so callers cannot tell a
     * missing asset from an empty one. The bytes are decoded with the platform default charset.
     */
    public static String readAssetFile(Context context, String fileName) {
        String file_data = "";
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream is = context.getAssets().open(fileName)) {
            byte[] buffer = IOUtils.toByteArray(is);
            file_data = new String(buffer);
        } catch (IOException e) {
            // An unreadable asset yields an empty string
        }
        return file_data;
    }


    /**
     * Wraps the send intent in a chooser titled with the app name; any failure, such as no app
     * able to take it, is only printed and never reaches the caller.
     */
    public static void shareText(String text) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            Intent shareIntent = Intent.createChooser(sendIntent, AppController.getInstance().getAppContext().getResources().getString(R.string.app_name));
            // The chooser itself needs NEW_TASK because it is started from the application
            // context, not from an Activity.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().getAppContext().startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first and, if no activity handles it, falls back to the web store
     * page. Only ActivityNotFoundException is caught, so a failure while starting the fallback is
     * not caught here.
     */
    public static void rateApp() {
        final String appPackageName = AppController.getInstance().getAppContext().getPackageName(); // getPackageName() from Context or Activity object
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().getAppContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().getAppContext().startActivity(intent);
        }
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email; the single given
     * address becomes the recipient and the app name becomes the subject.
     */
    public static void sendEmail(String email) {
        try {
            String[] recipients = new String[]{email};
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppController.getInstance().getAppContext().getResources().getString(R.string.app_name));
            Intent shareIntent = Intent.createChooser(sendIntent, "Sending email...");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().getAppContext().startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no activity can view the URL, the exception is caught and only printed.
     */
    public static void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().getAppContext().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context; like any Toast, it must be called from a thread with a Looper,
     * normally the main thread.
     */
    public static void showToast(String message) {
        Toast.makeText(AppController.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The path comes back with a trailing separator so callers can append a file name directly.
     * mkdir creates only the last folder, not missing parents, and its result is only logged, so
     * the path is returned even when creation failed.
     */
    public static String getAppDirectory() {
        File dir = getStorageFile("Sahih_Al_Muslim");
        if (!dir.isDirectory()) {
            // create it if it does not exist
            boolean result = dir.mkdir();
            Log.d("TAG", "dir = " + result);
        }
        return dir.getAbsolutePath() + File.separator;

    }

    /**
     * On API 30 (R) and later the folder sits under the public Documents directory; earlier
     * versions place it at the external storage root. Only the File object is built; nothing is
     * created on disk.
     */
    public static File getStorageFile(String pFolderName) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + pFolderName);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/" + pFolderName);
        }
        return dir;
    }

    /**
     * A stored index from 1 to 17 picks a colour style, so 6 gives R.style.Blue; 0 or any value
     * outside 1 to 17 keeps R.style.AppTheme.
     */
    public static int getThemeResId() {
        int selectedTheme = getIntPref(theme_key, getAppTheme());
        int themeResId = R.style.AppTheme;

        switch (selectedTheme) {
            case 1:
                themeResId = R.style.Red;
                break;
            case 2:
                themeResId = R.style.Pink;
                break;
            case 3:
                themeResId = R.style.Purple;
                break;
            case 4:
                themeResId = R.style.DeepPurple;
                break;
            case 5:
                themeResId = R.style.Indigo;
                break;
            case 6:
                themeResId = R.style.Blue;
                break;
            case 7:
                themeResId = R.style.LightBlue;
                break;
            case 8:
                themeResId = R.style.Cyan;
                break;
            case 9:
                themeResId = R.style.Teal;
                break;
            case 10:
                themeResId = R.style.Green;
                break;
            case 11:
                themeResId = R.style.LightGreen;
                break;
            case 12:
                themeResId = R.style.Lime;
                break;
            case 13:
                themeResId = R.style.Yellow;
                break;
            case 14:
                themeResId = R.style.Amber;
                break;
            case 15:
                themeResId = R.style.Orange;
                break;
            case 16:
                themeResId = R.style.Brown;
                break;
            case 17:
                themeResId = R.style.Grey;
                break;
        }
        return themeResId;
    }

    /**
     * Indexes 0 to 4 each pick a font file in assets/fonts; any other value leaves null, which
     * setTypeface accepts and treats as the default typeface. Each call loads the file from assets
     * again, because no Typeface is cached here.
     */
    public static Typeface getArabicTypeface() {
        int arabicTypeface = getIntPref(arabic_type_key, getArabicFont());
        Typeface typeface = null;
        switch (arabicTypeface) {
            case 0:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/_PDMS_Saleem_QuranFont.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/Muhammadi.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/Al_Qalam.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/noore-huda.ttf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/noorehira.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Only 0 to 2 map to a font; anything else gives back null.
     */
    public static Typeface getUrduTypeface() {
        int urduTypeface = getIntPref(urdu_type_key, getUrduFont());
        Typeface typeface = null;
        switch (urduTypeface) {
            case 0:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/UrduType.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/Jameel_Noori_Nastaleeq.ttf");
                break;
            case 2:
                // Same file as Arabic index 0.
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/_PDMS_Saleem_QuranFont.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Indexes 0 to 4 map to five font files; other values give null.
     */
    public static Typeface getEnglishTypeface() {
        int englishTypeface = getIntPref(english_type_key, getEnglishFont());
        Typeface typeface = null;
        switch (englishTypeface) {
            case 0:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/arial.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/times.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/halvetica.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/verdana.ttf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/tahoma.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Always Muhammadi.ttf, the same file as Arabic index 1, whatever the preferences hold.
     */
    public static Typeface getMuhammadiTypeface() {
        return Typeface.createFromAsset(AppController.getInstance().getAppContext().getAssets(), "fonts/Muhammadi.ttf");
    }

    /**
     * The stored int is used directly as a colour int by setTextColor.
     */
    public static int getArabicTextColor() {
        return getIntPref(arabic_color_key, getArabicColor());
    }

    /**
     * The stored value is an index into the sizeArray string array, not a size; the string at that
     * index is parsed as an int. If item 2 were "20", a stored 2 gives 20. An index outside the
     * array throws ArrayIndexOutOfBoundsException, and a non-numeric item throws
     * NumberFormatException.
     */
    public static int getArabicTextSize() {
        return Integer.parseInt(AppController.getInstance().getAppContext().getResources().getStringArray(R.array.sizeArray)[getIntPref(arabic_size_key, getTextSize())]);
    }

    public static int getUrduTextColor() {
        return getIntPref(urdu_color_key, getUrduColor());
    }

    /**
     * Urdu has its own default, getUrduSize, while Arabic and English share getTextSize.
     */
    public static int getUrduTextSize() {
        return Integer.parseInt(AppController.getInstance().getAppContext().getResources().getStringArray(R.array.sizeArray)[getIntPref(urdu_size_key, getUrduSize())]);
    }

    public static int getEnglishTextColor() {
        return getIntPref(english_color_key, getEnglishColor());
    }

    public static int getEnglishTextSize() {
        return Integer.parseInt(AppController.getInstance().getAppContext().getResources().getStringArray(R.array.sizeArray)[getIntPref(english_size_key, getTextSize())]);
    }

    /**
     * setTextSize treats the number as sp, so the parsed array value is a scaled-pixel size. Each
     * call reads three preferences and loads the font file again.
     */
    public static void applyArabicStyle(AppCompatTextView textView) {
        textView.setTypeface(AppUtils.getArabicTypeface());
        textView.setTextSize(AppUtils.getArabicTextSize());
        textView.setTextColor(AppUtils.getArabicTextColor());
    }

    /**
     * Same steps as the Arabic style, using the english_* keys and their defaults.
     */
    public static void applyEnglishStyle(AppCompatTextView textView) {
        textView.setTypeface(AppUtils.getEnglishTypeface());
        textView.setTextSize(AppUtils.getEnglishTextSize());
        textView.setTextColor(AppUtils.getEnglishTextColor());
    }

    /**
     * This styles the Urdu text, using the urdu_* keys.
     */
    public static void applyUrduStyle(AppCompatTextView textView) {
        textView.setTypeface(AppUtils.getUrduTypeface());
        textView.setTextSize(AppUtils.getUrduTextSize());
        textView.setTextColor(AppUtils.getUrduTextColor());
    }

}
