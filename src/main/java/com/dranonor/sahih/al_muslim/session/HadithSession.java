/*
 * Holds app-wide state in static fields shared by every screen for the life of the process: the
 * current hadith list and selected index, the home entry, and flags for loading, premium, opening
 * from favourites, and a downloaded chapter. Values stay until they are overwritten, so each
 * reader sees whatever was set last.
 */
package com.dranonor.sahih.al_muslim.session;

import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;

import java.util.ArrayList;
import java.util.List;

public class HadithSession {
    /**
     * -1 means no hadith is selected yet; nothing here checks the index against the list size.
     */
    private static int selectedIndex = -1;
    /**
     * setHadiths stores the caller's list itself rather than a copy, so later changes to that list
     * show through getHadiths.
     */
    private static List<HadithObject> hadiths = new ArrayList<>();
    private static HomeObject home;
    private static boolean loading = false;
    /**
     * Stays false until setPremium is called; nothing here saves it.
     */
    private static boolean premium = false;
    /**
     * Set when the detail screen is opened from the favourites list; it then hides its actions.
     */
    private static boolean fromFavourites = false;
    /**
     * Set when a chapter was downloaded, so the dashboard marks that chapter's row.
     */
    private static boolean chapterChanged = false;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static List<HadithObject> getHadiths() {
        return hadiths;
    }

    public static HomeObject getHome() {
        return home;
    }

    public static boolean isPremium() {
        return premium;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setSelectedIndex(int selected) {
        selectedIndex = selected;
    }

    public static void setPremium(boolean premium) {
        HadithSession.premium = premium;
    }

    public static void setHadiths(List<HadithObject> hadiths) {
        HadithSession.hadiths = hadiths;
    }

    public static void setHome(HomeObject home) {
        HadithSession.home = home;
    }

    public static void setLoading(boolean loading) {
        HadithSession.loading = loading;
    }

    /**
     * Returns the fromFavourites flag under another name, so asking whether to hide actions gives
     * the same answer as asking whether the screen came from favourites.
     */
    public static boolean isHideActions() {
        return fromFavourites;
    }

    public static void setFromFavourites(boolean fromFavourites) {
        HadithSession.fromFavourites = fromFavourites;
    }

    public static boolean isChapterChanged() {
        return chapterChanged;
    }

    public static void setChapterChanged(boolean chapterChanged) {
        HadithSession.chapterChanged = chapterChanged;
    }
}
