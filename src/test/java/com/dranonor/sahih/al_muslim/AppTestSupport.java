package com.dranonor.sahih.al_muslim;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.k.AppConstants;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hadithserver.HadithServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: the app's own threads post their results to the main looper, which
 * the tests run until the awaited state is there.
 */
public class AppTestSupport {
    private static boolean serverStarted = false;

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, before the assertion fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last drain, so a result posted after the final sleep still lands before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A hadith of the chapter whose English text names its number and, every fifth one, water.
     */
    public static HadithObject hadith(String chapter, int id) {
        HadithObject hadith = new HadithObject();
        hadith.setId(id);
        hadith.setChapterName(chapter);
        hadith.setHadithNumber(String.valueOf(id));
        hadith.setHadithAr("حديث " + id);
        // Every id divisible by 5 is about water. For example, id 5 gives "Hadith 5 on water" and
        // id 6 gives "Hadith 6 on prayer".
        hadith.setHadithEn("Hadith " + id + (id % 5 == 0 ? " on water" : " on prayer"));
        hadith.setHadithUR("حدیث " + id);
        return hadith;
    }

    public static List<HadithObject> hadiths(String chapter, int first, int count) {
        List<HadithObject> hadiths = new ArrayList<>();
        // Ids run from first to first + count - 1. For example, ("iman", 501, 5) gives 501 to 505.
        for (int id = first; id < first + count; id++) {
            hadiths.add(hadith(chapter, id));
        }
        return hadiths;
    }

    /**
     * The hadith server stand-in on a free port, serving 75 hadiths of the chapter "iman"; the
     * app is pointed at it.
     */
    public static synchronized void startServer() throws Exception {
        // One server per test process. synchronized stops two tests from starting a second one at
        // once.
        if (!serverStarted) {
            File data = File.createTempFile("hadiths", ".json");
            Files.write(data.toPath(), new Gson().toJson(hadiths("iman", 1, 75)).getBytes(StandardCharsets.UTF_8));
            // Port 0 lets the system pick a free port, and the real one is read back here.
            int port = HadithServer.start(0, data.toPath()).getAddress().getPort();
            // Every later request from the app goes to this server. The trailing "/" lets relative
            // paths be appended.
            AppConstants.ServerConfig.baseUrl = "http://localhost:" + port + "/";
            serverStarted = true;
        }
    }

    /**
     * The shown TextView whose text contains that text, or null.
     */
    public static TextView findText(View view, String text) {
        // Invisible views and everything under them are skipped. The search is depth-first and
        // returns the first match in child order.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
