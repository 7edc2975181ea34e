/*
 * Base for offer-wall entries: subclasses fill the protected fields, set offerValid once their
 * data parses, and override what differs. By default an offer is listed only when valid and its
 * status isn't "complete", shows no status text on a fixed background colour, and labels its prize
 * as the abbreviated coin count plus the SDK's unit.
 */
package com.garlavia;

import android.app.Activity;

public abstract class Offer {
    /**
     * Starts as null while every other text field starts empty, so callers of getImageUrl must
     * handle null.
     */
    protected String imageUrl = null;
    protected String title = "";
    protected String subTitle1 = "";
    protected String subTitle2 = "";
    protected String description = "";
    protected int prize = 0;
    protected String status = "";
    protected String type = "";
    protected boolean highlight = false;
    protected boolean offerValid = false;

    public abstract void onClickInList(Activity activity);

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrize() {
        return prize;
    }

    public String getPrizeTag() {
        return Util.coinAbbreviation(getPrize()) + " " + GarlaviaSdk.getUnit();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText(Activity activity) {
        return "";
    }

    public int getStatusBackgroundColor(Activity activity) {
        return 0xffbbbbbb;
    }

    public boolean canShowInList(Activity activity) {
        return offerValid && !status.equals("complete");
    }
}
