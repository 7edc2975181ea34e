package com.garlavia;

import android.content.pm.PackageInfo;

import com.galrolix.unity.UnityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OfferCountTest extends HostTest {
    @Test
    public void getOfferCountLeavesOutARecommendedDownloadOnceInstalled() throws Exception {
        login("u1");
        // download, rewarded video, Facebook invite, retention and like page (rate and code redeem never count)
        call("sleep 3"); // the rewarded ad loads
        assertEquals(5, UnityActivity.GetOfferCount());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.puzzlegarden";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        assertEquals(4, UnityActivity.GetOfferCount());
    }
}
