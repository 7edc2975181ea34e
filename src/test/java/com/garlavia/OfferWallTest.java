/*
 * Walks the offer wall through one session on the host. It covers the connection error shown
 * before init, the offer list cached by login, and the rendered first row and its image. It then
 * runs a pull-to-refresh that asks the backend again, a refresh against a second backend with no
 * offers, and a refresh after that backend has stopped, which shows the English error dialog.
 */
package com.garlavia;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlavia.stub.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OfferWallTest extends HostTest {
    @Test
    public void setUidCachesOffersAndTheWallListsRefreshesEmptiesAndFails() throws Exception {
        call("SetUsingLanguage en_us");
        call("ShowOfferWall"); // before init: the connection error, in the SDK's language until init (Chinese)
        assertTrue(out().contains("Dialog: 錯誤 | 連線發生錯誤，請檢查網路後再試一次。 | 確定"));
        call("tap 確定");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login("u1");
        // Login must have fetched the user config and cached all seven offers from the backend
        // data.
        assertTrue(backend.actions().contains("config_user_get") && GarlaviaSdk.isUserConfigFetch);
        assertEquals(7, GarlaviaSdk.offerList.size());

        call("ShowOfferWall");
        Activity wall = host.top();
        ListView list = wall.findViewById(R.id.OfferWallList);
        assertEquals(7, list.getCount());
        // Builds row 0 straight from the adapter, so its texts and status colour can be read
        // without scrolling.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Puzzle Garden|Install and open Puzzle Garden|12 people completed|300 Coins|Start",
                text(row, R.id.ItemTitle) + "|" + text(row, R.id.ItemSubTitle1) + "|" + text(row, R.id.ItemSubTitle2)
                        + "|" + text(row, R.id.ItemPrize) + "|" + text(row, R.id.ItemStatus));
        assertEquals(0xff11ba00, ((ColorDrawable) row.findViewById(R.id.ItemStatus).getBackground()).getColor());
        assertEquals("Finish an offer to earn coins.", text(wall.getWindow().getDecorView(), R.id.OfferWallReminder));
        ImageView image = list.getChildAt(0).findViewById(R.id.ItemImage);
        // Each pass waits 100 ms of real time for Picasso's threads and lets 100 ms of device time
        // pass so the result can be posted, for at most 100 passes.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(100); // Picasso loads the image on its own threads
            host.settle(100);
        }
        assertNotNull(image.getDrawable());

        // Counts the list requests so far, so the check below proves the refresh added exactly
        // one.
        int lists = Collections.frequency(backend.actions(), "offerwall_list");
        pullToRefresh(wall);
        assertEquals(lists + 1, Collections.frequency(backend.actions(), "offerwall_list"));
        assertEquals(7, list.getCount());

        // A second BackendServer with an empty wall. The system property points later requests at
        // it, so the no-list text shows and the list is hidden.
        BackendServer empty = BackendServer.start("src/test/resources/backend-empty-wall.json");
        System.setProperty("garlavia.api.url", empty.url());
        pullToRefresh(wall);
        assertTrue(empty.actions().contains("offerwall_list"));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.OfferWallNoListText).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // With that server stopped the refresh fails, and since init has run, the error dialog is
        // now in English.
        empty.stop();
        pullToRefresh(wall);
        assertTrue(out().contains("Dialog: Error | Connection error. Please check your network and try again. | OK"));
    }

    /**
     * Calls the SwipeRefreshLayout's refresh listener, as a pull gesture would, by reading its
     * private mListener field. If that field is renamed, getDeclaredField throws
     * NoSuchFieldException. Two seconds of device time then let the request finish.
     */
    private void pullToRefresh(Activity wall) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(wall.findViewById(R.id.OfferWallSwipeLayout))).onRefresh();
        host.settle(2000);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
