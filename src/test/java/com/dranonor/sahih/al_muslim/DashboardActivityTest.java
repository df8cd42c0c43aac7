package com.dranonor.sahih.al_muslim;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.sahih.al_muslim.entity.HomeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dranonor.sahih.al_muslim.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private static RecyclerView launch() throws InterruptedException {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void firstLaunchListsBundledChaptersAndLaterLaunchesReadTheStore() throws Exception {
        RecyclerView list = launch();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Book of Faith", rowText(list, 0, R.id.tvChapterEn));
        assertEquals("كتاب الإيمان", rowText(list, 0, R.id.tvChapterAr));
        assertEquals(8, AppController.getInstance().getRepository().getAllHomeObjects().size());

        HomeObject faith = AppController.getInstance().getRepository().getChapter("iman");
        AppController.getInstance().getRepository().updateHome(faith);
        list = launch();
        assertEquals("Downloaded", rowText(list, 0, R.id.tvChapterStatus));
        assertEquals("Tap to download", rowText(list, 1, R.id.tvChapterStatus));
    }

}
