package com.garlavia;

import com.galrolix.unity.UnityActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OfferCountTest extends HostTest {
    @Test
    public void getOfferCountLeavesOutARecommendedDownloadOnceInstalled() throws Exception {
        login("u1");
        // download, rewarded video, Facebook invite, retention and like page (rate and code redeem never count)
        call("sleep 3"); // the rewarded ad loads
        assertEquals(5, UnityActivity.GetOfferCount());
        // Installing the recommended download's package takes that offer out of the count.
        call("install com.example.puzzlegarden");
        assertEquals(4, UnityActivity.GetOfferCount());
    }
}
