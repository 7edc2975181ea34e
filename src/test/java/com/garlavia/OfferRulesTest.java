/*
 * Unit-tests each offer type's list rules against a bare Robolectric activity: whether the offer
 * shows in the wall list, its status text, the status background colour and the prize tag. Every
 * offer is built from one base JSON with a few keys overridden. GarlaviaSdk's static flags are set
 * before each test, and some tests switch them off to show the gates they control.
 */
package com.garlavia;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each offer's list rules: canShowInList, status text and colour, prize tag. */
@RunWith(RobolectricTestRunner.class)
public class OfferRulesTest {
    /**
     * ARGB status colours as getStatusBackgroundColor returns them; Integer.toHexString turns
     * GREEN into "ff11ba00".
     */
    private static final int GREEN = 0xff11ba00, BLUE = 0xff49b3d8, GREY = 0xffbbbbbb;
    private Activity activity;

    /**
     * GarlaviaSdk's fields are static and some tests turn the Facebook and rewarded-ad flags off,
     * so they are set again before every test; unitEn is the unit added after each prize tag, here
     * "Coins".
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarlaviaSdk.applicationContext = activity.getApplicationContext();
        GarlaviaSdk.lang = "en";
        GarlaviaSdk.unitEn = "Coins";
        GarlaviaSdk.isFacebookInit = true;
        GarlaviaSdk.isRewardedVideoAdEnable = true;
    }

    /**
     * Builds an offer from a base where status is available, prize is 0, prize_tag is "Up to 20"
     * and package_id names an app that is not installed. keyValues are key, value pairs applied on
     * top, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static JSONObject json(String type, Object... keyValues) throws Exception {
        JSONObject o = new JSONObject("{logo_url:'', name:'n', short_description:'', action_step:'', description:'', prize:0,"
                + " prize_tag:'Up to 20', status:'available', is_highlight:false, package_id:'com.example.app', time_left:0,"
                + " complete_count:1, download_alert:'', is_recommend:true, buff_time_left:0, share_title:'', share_message:'',"
                + " rewarded_share_cd:0, app_link_url:'', preview_image_url:'', id:1, cd:0, url:'', page_id:'p'}");
        o.put("type", type);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /**
     * Joins the four rule outputs into one string so a failing assertion shows the whole row at
     * once, e.g. "true Start ff11ba00 1.5K Coins".
     */
    private String row(Offer offer) {
        return offer.canShowInList(activity) + " " + offer.getStatusText(activity) + " "
                + Integer.toHexString(offer.getStatusBackgroundColor(activity)) + " " + offer.getPrizeTag();
    }

    /**
     * The expected row, built the same way as the actual one.
     */
    private static String row(boolean shown, String status, int colour, String prizeTag) {
        return shown + " " + status + " " + Integer.toHexString(colour) + " " + prizeTag;
    }

    @Test
    public void downloadShowsWhenAcceptedOrAvailableAndNotInstalled() throws Exception {
        // A prize of 1500 is shortened to "1.5K". An available download reads Start and an
        // accepted one reads Install, both green. An offer with no is_recommend key is left out of
        // the list.
        assertEquals(row(true, "Start", GREEN, "1.5K Coins"), row(new DownloadOffer(json("download", "prize", 1500))));
        assertEquals(row(true, "Install", GREEN, "300 Coins"), row(new DownloadOffer(json("download", "prize", 300, "status", "accept"))));
        JSONObject noKey = json("download");
        noKey.remove("is_recommend");
        assertFalse(new DownloadOffer(noKey).canShowInList(activity));
        // hasBuffTime follows buff_time_left: false at the base value 0, true at 60.
        assertFalse(new DownloadOffer(json("download")).hasBuffTime());
        assertTrue(new DownloadOffer(json("download", "buff_time_left", 60)).hasBuffTime());

        // Once the package is installed, the available offer is hidden, while an accepted one
        // turns blue and reads Redeem; its prize tag uses the prize even when that is 0.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertFalse(new DownloadOffer(json("download")).canShowInList(activity));
        assertEquals(row(true, "Redeem", BLUE, "0 Coins"), row(new DownloadOffer(json("download", "status", "accept"))));
    }

    @Test
    public void rewardedVideoAndInviteShowCollectOnlyWithAPendingPrize() throws Exception {
        // With no prize pending, the rewarded video reads Go and shows the prize_tag text plus
        // unit; a pending prize of 20 makes it a blue Collect showing that prize.
        assertEquals(row(true, "Go", GREEN, "Up to 20 Coins"), row(new RewardedVideoAdOffer(json("rewarded_video_ad"))));
        assertEquals(row(true, "Collect", BLUE, "20 Coins"), row(new RewardedVideoAdOffer(json("rewarded_video_ad", "prize", 20))));
        // With rewarded ads off, the offer is hidden.
        GarlaviaSdk.isRewardedVideoAdEnable = false;
        assertFalse(new RewardedVideoAdOffer(json("rewarded_video_ad")).canShowInList(activity));

        assertEquals(row(true, "Collect", BLUE, "50 Coins"), row(new FacebookInviteFriendOffer(json("facebook_invite_friend", "prize", 50))));
        // A share cooldown hides an available invite but not one in redeem status; without
        // Facebook initialised, even a redeem invite is hidden.
        assertFalse(new FacebookInviteFriendOffer(json("facebook_invite_friend", "rewarded_share_cd", 60)).canShowInList(activity));
        assertTrue(new FacebookInviteFriendOffer(json("facebook_invite_friend", "rewarded_share_cd", 60, "status", "redeem")).canShowInList(activity));
        GarlaviaSdk.isFacebookInit = false;
        assertFalse(new FacebookInviteFriendOffer(json("facebook_invite_friend", "status", "redeem")).canShowInList(activity));
    }

    @Test
    public void retentionWaitsGreyDuringItsCooldown() throws Exception {
        // A retention offer with cd 3600 shows a grey Wait; with no cooldown it reads Start, and a
        // completed one is hidden.
        assertEquals(row(true, "Wait", GREY, "80 Coins"), row(new RetentionOffer(json("retention", "prize", 80, "cd", 3600))));
        assertEquals(row(true, "Start", GREEN, "Up to 20 Coins"), row(new RetentionOffer(json("retention"))));
        assertFalse(new RetentionOffer(json("retention", "status", "complete")).canShowInList(activity));
    }

    @Test
    public void codeRedeemRateAndLikePageRows() throws Exception {
        // Code redeem shows the prize_tag text even when prize is 100.
        assertEquals(row(true, "Go", GREEN, "Up to 20 Coins"), row(new CodeRedeemOffer(json("code_redeem", "prize", 100))));

        // RateOffer.isDone is static, so each case sets it first: an accepted offer not yet done
        // reads Rate, and a done one turns into a blue Redeem.
        RateOffer.isDone = false;
        assertEquals(row(true, "Go", GREEN, "100 Coins"), row(new RateOffer(json("rate", "prize", 100))));
        assertEquals(row(true, "Rate", GREEN, "100 Coins"), row(new RateOffer(json("rate", "prize", 100, "status", "accept"))));
        RateOffer.isDone = true;
        assertEquals(row(true, "Redeem", BLUE, "100 Coins"), row(new RateOffer(json("rate", "prize", 100, "status", "accept"))));
        assertFalse(new RateOffer(json("rate", "status", "complete")).canShowInList(activity));

        // For a like page, a prize of 60 is shown as is and a zero prize falls back to the
        // prize_tag text. Redeem status gives a blue Collect, and complete hides the offer.
        assertEquals(row(true, "Go", GREEN, "60 Coins"), row(new LikePageOffer(json("like_page", "prize", 60))));
        assertEquals(row(true, "Collect", BLUE, "Up to 20 Coins"), row(new LikePageOffer(json("like_page", "status", "redeem"))));
        assertFalse(new LikePageOffer(json("like_page", "status", "complete")).canShowInList(activity));
    }
}
