/*
 * Checks the lobby and in-game popup messages in Traditional Chinese. Each message is a
 * <sp>-separated string of text, button labels and a kind. ConfirmLobbyPopupMessage carries out
 * the current message, for example accepting a boosted download, launching a review flow or
 * opening an offer screen.
 */
package com.garlavia;

import com.galrolix.unity.UnityActivity;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PopupMessageTest extends HostTest {
    @Test
    public void lobbyAndInGameMessagesFollowTheRulesInChineseAndConfirmRunsTheirAction() throws Exception {
        call("SetUsingLanguage zh_tw");
        login("u1");
        // With false, the first message is the buffDownload offer; its last field is the kind that
        // decides what confirming does.
        assertEquals("限時加碼中！下載推薦的 App 即可獲得額外獎勵。<sp>領取獎勵<sp>放棄獎勵<sp>buffDownload", UnityActivity.GetLobbyPopupMessage(false));
        call("ConfirmLobbyPopupMessage");
        // Confirming accepts the download with buff set to "true", opens the store and shows a
        // dialog, which is then tapped away.
        assertTrue(backend.lastData("offerwall_download_accept").contains("\"buff\":\"true\""));
        assertTrue(out().contains("dat=market://") && out().contains("Dialog: 提示 | 感謝您的支持！ | 確定"));
        call("tap 確定");

        // Each later call with true returns the next message in the order asserted here: rate,
        // purchaseDiscount, likePage, newApp.
        assertTrue(UnityActivity.GetLobbyPopupMessage(true).endsWith("<sp>5 顆星<sp>1–4 顆星<sp>rate"));
        call("ConfirmLobbyPopupMessage");
        assertEquals(1, ReviewManagerFactory.reviewFlowsLaunched);
        assertTrue(UnityActivity.GetLobbyPopupMessage(true).endsWith("<sp>purchaseDiscount"));
        assertEquals("想要免費獲得金幣嗎？<sp>領取<sp>不用了<sp>likePage", UnityActivity.GetLobbyPopupMessage(true));
        call("ConfirmLobbyPopupMessage");
        assertTrue(out().contains("Screen: OfferWallLikePageOfferActivity"));
        call("back");
        assertTrue(UnityActivity.GetLobbyPopupMessage(true).endsWith("<sp>newApp"));
        call("ConfirmLobbyPopupMessage");
        assertTrue(out().contains("Screen: OfferWallDownloadOfferActivity"));
        call("back");
        // The in-game alert has just a text and one button label; once confirmed, it becomes
        // empty.
        assertEquals("想要免費獲得金幣嗎？<sp>領取", UnityActivity.GetInGameAlertMessage());
        call("ConfirmLobbyPopupMessage");
        assertTrue(out().contains("Screen: OfferWallContributionActivity"));
        assertEquals("", UnityActivity.GetInGameAlertMessage());
    }
}
