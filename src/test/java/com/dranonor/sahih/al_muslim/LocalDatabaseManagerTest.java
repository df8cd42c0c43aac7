/*
 * Tests of LocalDatabaseManager, the repository taken from AppController. They check that chapters
 * and hadiths come back in insertion order and not sorted, and that updateHome marks a chapter
 * downloaded. They also check that the favourite calls return the number of rows changed, and that
 * storing a hadith again keeps it a favourite with no duplicate.
 */
package com.dranonor.sahih.al_muslim;

import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.l.LocalDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseManagerTest {
    private final LocalDatabaseManager store = AppController.getInstance().getRepository();

    private static List<Integer> ids(List<HadithObject> hadiths) {
        List<Integer> ids = new ArrayList<>();
        for (HadithObject hadith : hadiths) {
            ids.add(hadith.getId());
        }
        return ids;
    }

    @Test
    public void keepsTheOrderGivenAndMarksChaptersDownloaded() {
        for (String name : new String[]{"salah", "iman"}) {
            HomeObject chapter = new HomeObject();
            chapter.setChapterName(name);
            chapter.setIsDownloaded("0");
            store.insertHome(chapter);
        }
        for (int id : new int[]{30, 10, 20}) {
            store.insertHadith(AppTestSupport.hadith("iman", id));
        }
        store.insertHadith(AppTestSupport.hadith("salah", 40));

        // "salah" was inserted first, so it comes first, which shows the order is not
        // alphabetical.
        assertEquals("salah", store.getAllHomeObjects().get(0).getChapterName());
        assertEquals(List.of(30, 10, 20), ids(store.getChapterHadiths("iman")));
        // The chapter passed in still says "0", yet afterwards it reads "1", so updateHome marks
        // it downloaded rather than writing back the field given.
        store.updateHome(store.getChapter("iman"));
        assertEquals("1", store.getChapter("iman").getIsDownloaded());
        assertEquals("0", store.getChapter("salah").getIsDownloaded());
        assertNull(store.getChapter("hajj"));
    }

    @Test
    public void favouritesCountTheRowsChanged() {
        store.insertHadith(AppTestSupport.hadith("iman", 1));
        store.insertHadith(AppTestSupport.hadith("iman", 2));
        // The counts expected: 1 for a new favourite, 0 for a repeat, and 0 for id 99, which has
        // no stored hadith.
        assertEquals(1, store.addFavourite(2));
        assertEquals(0, store.addFavourite(2));
        assertEquals(0, store.addFavourite(99));
        assertTrue(store.isFavourite(2));
        assertFalse(store.isFavourite(1));

        // Storing hadith 2 again must leave it a favourite, and it appears once in the list.
        store.insertHadith(AppTestSupport.hadith("iman", 2));
        assertEquals(List.of(2), ids(store.getFavourites()));
        assertEquals(1, store.deleteFavourite(2));
        assertEquals(0, store.deleteFavourite(2));
        assertTrue(store.getFavourites().isEmpty());
    }
}
