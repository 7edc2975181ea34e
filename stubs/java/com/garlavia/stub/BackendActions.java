// Part of the stand-in for the Garlavia backend: each action's answer, from the data file and the state kept per uid.
package com.garlavia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BackendActions {

    static class Reply {
        final boolean ok;
        final String code;
        final JsonObject data;

        Reply(boolean ok, String code, JsonObject data) {
            this.ok = ok;
            this.code = code;
            this.data = data;
        }
    }

    private static class User {
        final Map<String, String> status = new HashMap<>();
        final Map<String, Long> acceptedAt = new HashMap<>();
        final Map<String, Integer> completed = new HashMap<>();
        final Map<String, Long> cdUntil = new HashMap<>();
        final Set<String> codes = new HashSet<>();
        final Map<LocalDate, Integer> contribution = new HashMap<>();
        final Map<String, Long> expiry = new HashMap<>();
        final JsonObject deviceUser = new JsonObject();
        int videoPrize;
        int invitePrize;
        int purchases;
        int notifications;
        int coins;
    }

    private final JsonObject data;
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> orders = new HashSet<>();

    BackendActions(JsonObject data) {
        this.data = data;
    }

    int coins(String uid) {
        User u = users.get(uid);
        return u == null ? 0 : u.coins;
    }

    Reply answer(String action, String uid, JsonObject p) {
        User u = users.computeIfAbsent(uid, k -> new User());
        try {
            switch (action) {
                case "device_report":
                case "ad_show":
                case "cm_register":
                case "exception_log":
                case "notification_log":
                case "referrer_log":
                case "share_log":
                case "heartbeat":
                    return ok(null);
                case "config_get":
                    return ok(data.getAsJsonObject("config"));
                case "config_user_get": {
                    JsonObject config = data.getAsJsonObject("user_config").deepCopy();
                    config.addProperty("purchase_count", config.get("purchase_count").getAsInt() + u.purchases);
                    return ok(config);
                }
                case "device_user_info_get":
                    return ok(u.deviceUser);
                case "device_user_info_update":
                    for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                        u.deviceUser.add(e.getKey(), e.getValue());
                    }
                    return ok(null);
                case "notification_get": {
                    JsonArray list = data.getAsJsonArray("notifications");
                    if (u.notifications >= list.size()) {
                        return fail("notification_get_1", null);
                    }
                    JsonObject answer = new JsonObject();
                    answer.addProperty("action", "send_notification");
                    answer.addProperty("data", list.get(u.notifications++).toString());
                    return ok(answer);
                }
                case "offerwall_list": {
                    JsonArray wall = new JsonArray();
                    for (JsonElement e : data.getAsJsonArray("offers")) {
                        JsonObject view = view(u, e.getAsJsonObject());
                        if (!"complete".equals(view.get("status").getAsString())) {
                            wall.add(view);
                        }
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("wall", wall);
                    answer.addProperty("reminder", data.get("reminder").getAsString());
                    return ok(answer);
                }
                case "offerwall_download_get":
                    return info(u, offer("download", p.get("wall_id").getAsInt()), "wall_info", action);
                case "offerwall_download_accept": {
                    JsonObject offer = offer("download", p.get("wall_id").getAsInt());
                    if (offer == null || "complete".equals(status(u, offer))) {
                        return fail(action + "_1", null);
                    }
                    if (!"accept".equals(status(u, offer))) {
                        u.status.put(key(offer), "accept");
                        u.acceptedAt.put(key(offer), System.currentTimeMillis());
                    }
                    JsonObject answer = new JsonObject();
                    answer.addProperty("time_left", timeLeft(u, offer));
                    return ok(answer);
                }
                case "offerwall_download_redeem":
                    return redeemAccepted(u, offer("download", p.get("wall_id").getAsInt()), action);
                case "offerwall_rate_accept": {
                    JsonObject offer = offer("rate", null);
                    if (offer == null || "complete".equals(status(u, offer))) {
                        return fail(action + "_1", null);
                    }
                    u.status.put(key(offer), "accept");
                    return ok(null);
                }
                case "offerwall_rate_redeem":
                    return redeemAccepted(u, offer("rate", null), action);
                case "offerwall_rewarded_video_ad_get":
                    return info(u, offer("rewarded_video_ad", null), "rewarded_video_ad_info", action);
                case "offerwall_rewarded_video_ad_complete": {
                    JsonObject offer = offer("rewarded_video_ad", null);
                    u.videoPrize += offer.get("video_prize").getAsInt();
                    u.completed.merge(key(offer), 1, Integer::sum);
                    return ok(null);
                }
                case "offerwall_rewarded_video_ad_redeem": {
                    int prize = u.videoPrize;
                    u.videoPrize = 0;
                    return grant(u, prize);
                }
                case "offerwall_code_redeem_get":
                    return info(u, offer("code_redeem", null), "code_redeem_info", action);
                case "offerwall_code_redeem_redeem": {
                    String code = p.get("code").getAsString();
                    JsonElement prize = data.getAsJsonObject("codes").get(code);
                    if (prize == null) {
                        return fail("offerwall_code_redeem_redeem_1", null);
                    }
                    if (!u.codes.add(code)) {
                        return fail("offerwall_code_redeem_redeem_3", null);
                    }
                    u.completed.merge(key(offer("code_redeem", null)), 1, Integer::sum);
                    return grant(u, prize.getAsInt());
                }
                case "offerwall_facebook_invite_friend_get":
                    return info(u, offer("facebook_invite_friend", null), "facebook_invite_friend_info", action);
                case "offerwall_facebook_invite_friend_share":
                    u.invitePrize += offer("facebook_invite_friend", null).get("share_prize").getAsInt();
                    return ok(null);
                case "offerwall_facebook_invite_friend_redeem": {
                    if (u.invitePrize <= 0) {
                        return fail(action + "_1", null);
                    }
                    int prize = u.invitePrize;
                    u.invitePrize = 0;
                    u.completed.merge(key(offer("facebook_invite_friend", null)), 1, Integer::sum);
                    return grant(u, prize);
                }
                case "offerwall_retention_get":
                    return info(u, offer("retention", p.get("retention_id").getAsInt()), "retention_info", action);
                case "offerwall_retention_redeem": {
                    JsonObject offer = offer("retention", p.get("retention_id").getAsInt());
                    if (offer == null) {
                        return fail(action + "_1", null);
                    }
                    if (cd(u, offer) > 0) {
                        return fail(action + "_2", null);
                    }
                    u.cdUntil.put(key(offer), System.currentTimeMillis() + offer.get("cd_seconds").getAsLong() * 1000);
                    u.completed.merge(key(offer), 1, Integer::sum);
                    return grant(u, offer.get("prize").getAsInt());
                }
                case "offerwall_like_page_get":
                    return info(u, offer("like_page", p.get("like_page_id").getAsInt()), "like_page_info", action);
                case "offerwall_like_page_redeem": {
                    JsonObject offer = offer("like_page", p.get("like_page_id").getAsInt());
                    if (offer == null) {
                        return fail(action + "_1", null);
                    }
                    if ("complete".equals(status(u, offer))) {
                        return fail(action + "_2", null);
                    }
                    u.status.put(key(offer), "complete");
                    u.completed.merge(key(offer), 1, Integer::sum);
                    return grant(u, offer.get("prize").getAsInt());
                }
                case "contribution_info":
                    return contributionInfo(uid, u);
                case "contribution_redeem": {
                    JsonObject c = data.getAsJsonObject("contribution");
                    LocalDate today = LocalDate.now();
                    if (u.contribution.containsKey(today)) {
                        return fail(action + "_1", null);
                    }
                    u.contribution.put(today, c.get("sign_contribution").getAsInt());
                    Reply reply = grant(u, c.get("sign_prize").getAsInt());
                    reply.data.addProperty("sign_contribution", c.get("sign_contribution").getAsInt());
                    reply.data.addProperty("today_end_second", secondsToMidnight());
                    return reply;
                }
                case "purchase_complete":
                    return purchase(u, p);
                case "purchase_subscription_status": {
                    JsonObject infos = new JsonObject();
                    for (String id : p.get("product_ids").getAsString().split(",")) {
                        long seconds = Math.max(0, (u.expiry.getOrDefault(id, 0L) - System.currentTimeMillis()) / 1000);
                        JsonObject info = new JsonObject();
                        info.addProperty("is_active", seconds > 0);
                        info.addProperty("seconds_to_expiration", seconds);
                        infos.add(id, info);
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("infos", infos);
                    return ok(answer);
                }
                default:
                    return fail("unknown_action", null);
            }
        } catch (RuntimeException e) {
            // A payload key missing or of the wrong type.
            return fail(action + "_0", null);
        }
    }

    private Reply purchase(User u, JsonObject p) {
        JsonObject billing = JsonParser.parseString(p.get("billing_payload").getAsString()).getAsJsonObject();
        String productId = billing.has("productId") ? billing.get("productId").getAsString()
                : billing.getAsJsonArray("productIds").get(0).getAsString();
        JsonObject product = data.getAsJsonObject("products").getAsJsonObject(productId);
        if (product == null || !p.has("billing_signature")) {
            return fail("purchase_complete_1", null);
        }
        String orderId = billing.has("orderId") ? billing.get("orderId").getAsString() : "GPA.stub-" + orders.size();
        if (!orders.add(orderId)) {
            return fail("purchase_complete_2", null);
        }
        u.purchases++;
        if (product.has("subscription_seconds")) {
            u.expiry.put(productId, System.currentTimeMillis() + product.get("subscription_seconds").getAsLong() * 1000);
        }
        JsonObject answer = new JsonObject();
        answer.add("price", product.get("price"));
        answer.add("name", product.get("name"));
        answer.addProperty("order_id", orderId);
        answer.addProperty("product_id", productId);
        return ok(answer);
    }

    private Reply contributionInfo(String uid, User u) {
        JsonObject c = data.getAsJsonObject("contribution");
        LocalDate today = LocalDate.now();
        int mine = u.contribution.getOrDefault(today, 0);
        int mineYesterday = u.contribution.getOrDefault(today.minusDays(1), 0);
        List<JsonObject> board = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("leaderboard")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            entry.addProperty("contribution", e.getAsJsonObject().get("today").getAsInt());
            board.add(entry);
        }
        if (mine > 0) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", uid);
            entry.addProperty("contribution", mine);
            board.add(entry);
        }
        board.sort((a, b) -> b.get("contribution").getAsInt() - a.get("contribution").getAsInt());
        JsonArray rankList = new JsonArray();
        for (JsonObject entry : board) {
            entry.addProperty("rank", rankList.size() + 1);
            rankList.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("today_contribution", mine);
        answer.addProperty("today_rank", rank(c, "today", mine));
        answer.addProperty("yesterday_contribution", mineYesterday);
        answer.addProperty("yesterday_rank", rank(c, "yesterday", mineYesterday));
        answer.addProperty("prize", c.get("sign_prize").getAsInt());
        answer.addProperty("can_redeem", mine == 0);
        answer.addProperty("day_time_left", secondsToMidnight());
        answer.add("rank_list", rankList);
        return ok(answer);
    }

    // 1 + the number of leaderboard players ahead; 0 (shown as --) without contribution.
    private static int rank(JsonObject c, String day, int mine) {
        if (mine <= 0) {
            return 0;
        }
        int rank = 1;
        for (JsonElement e : c.getAsJsonArray("leaderboard")) {
            if (e.getAsJsonObject().get(day).getAsInt() > mine) {
                rank++;
            }
        }
        return rank;
    }

    private static long secondsToMidnight() {
        ZoneId zone = ZoneId.systemDefault();
        return (LocalDate.now().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - System.currentTimeMillis()) / 1000;
    }

    // Download and rate: accepted -> redeemed, the prize once.
    private Reply redeemAccepted(User u, JsonObject offer, String action) {
        if (offer == null) {
            return fail(action + "_1", null);
        }
        if (!"accept".equals(status(u, offer))) {
            return fail(action + "_2", null);
        }
        u.status.put(key(offer), "complete");
        u.completed.merge(key(offer), 1, Integer::sum);
        return grant(u, offer.get("prize").getAsInt());
    }

    private Reply info(User u, JsonObject offer, String name, String action) {
        JsonObject answer = new JsonObject();
        if (offer == null) {
            answer.add(name, new JsonObject());
            return fail(action + "_1", answer);
        }
        answer.add(name, view(u, offer));
        return ok(answer);
    }

    // The offer as this uid sees it now.
    private JsonObject view(User u, JsonObject offer) {
        JsonObject v = offer.deepCopy();
        int done = u.completed.getOrDefault(key(offer), 0);
        v.addProperty("complete_count", (offer.has("complete_count") ? offer.get("complete_count").getAsInt() : 0) + done);
        switch (offer.get("type").getAsString()) {
            case "rewarded_video_ad":
                v.addProperty("prize", u.videoPrize);
                v.addProperty("status", u.videoPrize > 0 ? "redeem" : "available");
                break;
            case "facebook_invite_friend":
                v.addProperty("prize", u.invitePrize);
                v.addProperty("status", u.invitePrize > 0 ? "redeem" : "available");
                v.addProperty("rewarded_share_cd", 0);
                break;
            case "retention":
                v.addProperty("status", "available");
                v.addProperty("cd", cd(u, offer));
                break;
            case "download":
                v.addProperty("status", status(u, offer));
                v.addProperty("time_left", timeLeft(u, offer));
                break;
            default:
                v.addProperty("status", status(u, offer));
        }
        return v;
    }

    // available, accept or complete; an accepted download whose time ran out is available again.
    private String status(User u, JsonObject offer) {
        String status = u.status.getOrDefault(key(offer), "available");
        if ("accept".equals(status) && offer.has("accept_seconds") && timeLeft(u, offer) <= 0) {
            u.status.remove(key(offer));
            return "available";
        }
        return status;
    }

    private long timeLeft(User u, JsonObject offer) {
        long seconds = offer.get("accept_seconds").getAsLong();
        Long at = u.acceptedAt.get(key(offer));
        if (at == null || !"accept".equals(u.status.get(key(offer)))) {
            return seconds;
        }
        return Math.max(0, seconds - (System.currentTimeMillis() - at) / 1000);
    }

    private long cd(User u, JsonObject offer) {
        return Math.max(0, (u.cdUntil.getOrDefault(key(offer), 0L) - System.currentTimeMillis() + 999) / 1000);
    }

    // The offer of this type (and id, when the type has ids), or null.
    private JsonObject offer(String type, Integer id) {
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (type.equals(offer.get("type").getAsString())
                    && (id == null || offer.get("id").getAsInt() == id)) {
                return offer;
            }
        }
        return null;
    }

    private static String key(JsonObject offer) {
        return offer.get("type").getAsString() + ":" + (offer.has("id") ? offer.get("id").getAsInt() : "");
    }

    private static Reply grant(User u, int prize) {
        u.coins += prize;
        JsonObject answer = new JsonObject();
        answer.addProperty("prize", prize);
        return ok(answer);
    }

    private static Reply ok(JsonObject data) {
        return new Reply(true, "success", data);
    }

    private static Reply fail(String code, JsonObject data) {
        return new Reply(false, code, data);
    }
}
