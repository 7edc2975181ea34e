/*
 * Holds the show rules for one network and ad type and tracks its shows and clicks. commitShow and
 * clicked record Util.getCurrentTimeStamp, and canShowAd checks the cap and both cool-downs
 * against those stamps.
 */
package com.garlavia;

class AdNetworkConfig {
    private String network;
    private String type;
    private int delayStart;
    private int delayEnd;
    private int cdTime;
    private int clickCDTime;
    private int cap;
    private int shownCount;
    private boolean canShow;
    /**
     * Both start at 0, so the first show is limited only if the current timestamp is still below
     * the cool-down itself.
     */
    private int lastShowTime = 0;
    private int lastClickTime = 0;
    public AdNetworkConfig(String network, String type, int delayStart, int delayEnd, int cdTime, int clickCDTime, int cap, boolean canShow) {
        this.network = network;
        this.type = type;
        this.delayStart = delayStart;
        this.delayEnd = delayEnd;
        this.cdTime = cdTime;
        this.clickCDTime = clickCDTime;
        this.cap = cap;
        this.shownCount = 0;
        this.canShow = canShow;
    }

    public String getNetwork() {
        return network;
    }

    public String getType() {
        return type;
    }

    public int getDelayStart() {
        return delayStart;
    }

    public int getDelayEnd() {
        return delayEnd;
    }

    public int getCDTime() {
        return cdTime;
    }

    public int getClickCDTime() {
        return clickCDTime;
    }

    public int getCap() {
        return cap;
    }

    public int getShownCount() {
        return shownCount;
    }

    public boolean getCanShow() {
        return canShow;
    }

    public int getLastShowTime() {
        return lastShowTime;
    }

    public int getLastClickTime() {
        return lastClickTime;
    }

    public void commitShow() {
        this.lastShowTime = Util.getCurrentTimeStamp();
        this.shownCount++;
    }

    public void clicked() {
        this.lastClickTime = Util.getCurrentTimeStamp();
    }

    /**
     * A cap of 0 means no limit on shows. Both cool-downs are inclusive: with cdTime 30 and a last
     * show at 100, showing is allowed again from timestamp 130. canShow set to false blocks every
     * show.
     */
    public boolean canShowAd() {
        return (this.getShownCount() < this.getCap() || this.getCap() == 0)&& Util.getCurrentTimeStamp() >= this.getLastShowTime() + this.getCDTime() &&
                Util.getCurrentTimeStamp() >= this.getLastClickTime() + this.getClickCDTime() &&
                this.getCanShow();
    }

}
