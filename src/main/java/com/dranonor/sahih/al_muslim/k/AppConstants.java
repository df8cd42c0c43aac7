package com.dranonor.sahih.al_muslim.k;

/**
 * Preference keys, display defaults and server settings shared by the whole app.
 */
public final class AppConstants {

    /**
     * The store's base64 public key for checking purchase signatures. It is not set in this
     * build, so no purchase verifies.
     */
    public static final String licenseKey = "";

    /**
     * These strings are the names under which values are saved. Renaming one makes earlier saved
     * settings unreadable under the new name.
     */
    public static final class PrefKeys {
        public static final String prefsName = "sahih_al_muslim_prefs";
        /**
         * The remove-ads item's id in the store, and the key of its purchase flag.
         */
        public static final String skuAdsKey = "remove_ads";
        public static final String lastReadChapterKey = "last_read_chapter";
        public static final String lastReadHadithKey = "last_read_hadith";
        public static final String removeAdsFirstTimeKey = "remove_ads_first_time";
        public static final String removeAdsCountKey = "remove_ads_count";
        public static final String showOptionKey = "show_option";
        public static final String Keep_Screen_On = "keep_screen_on";
        public static final String theme_key = "theme";
        public static final String arabic_type_key = "arabic_type";
        public static final String arabic_size_key = "arabic_size";
        public static final String arabic_color_key = "arabic_color";
        public static final String english_type_key = "english_type";
        public static final String english_size_key = "english_size";
        public static final String english_color_key = "english_color";
        public static final String urdu_type_key = "urdu_type";
        public static final String urdu_size_key = "urdu_size";
        public static final String urdu_color_key = "urdu_color";
    }

    /**
     * Font numbers index AppUtils' font switches, sizes index R.array.sizeArray, colours are
     * colour ints.
     */
    public static final class Defaults {
        /** English font: arial. */
        public static int getEnglishFont() {
            return 0;
        }

        /** Urdu size: 20sp. */
        public static int getUrduSize() {
            return 3;
        }

        /** Urdu font: UrduType. */
        public static int getUrduFont() {
            return 0;
        }

        /** Theme: AppTheme. */
        public static int getAppTheme() {
            return 0;
        }

        /** Keep screen on: off (only 0 keeps it on). */
        public static int getKeepScreenOn() {
            return 1;
        }

        /** Arabic font: PDMS Saleem. */
        public static int getArabicFont() {
            return 0;
        }

        /** Arabic colour: maroon. */
        public static int getArabicColor() {
            // Colours are full-alpha ARGB ints, as Color.parseColor returns. SettingActivity
            // matches them exactly, so a default missing from colorArray shows no selection.
            return 0xFF800000;
        }

        /** Urdu colour: navy. */
        public static int getUrduColor() {
            return 0xFF000080;
        }

        /** Arabic and English size: 18sp. */
        public static int getTextSize() {
            return 2;
        }

        /** English colour: black. */
        public static int getEnglishColor() {
            return 0xFF000000;
        }
    }

    public static final class UiValues {
        /** Languages shown: all. */
        public static int getShowOption() {
            return 0;
        }
    }

    public static final class ServerConfig {
        /**
         * The hadith server; by default the stand-in on this machine (stubs/hadithserver).
         */
        public static String baseUrl = "http://localhost:8080/";
    }
}
