/*
 * One ad unit candidate for a placement and type; getPlaceAdObject picks it only when its
 * ecpmFloor meets the threshold and adInstance is set, which the constructor leaves null.
 */
package com.garlavia;

class AdObject{
    public double ecpmFloor;
    public AdType adType;
    public String adUnitId;
    public Object adInstance;
    public String loadId;
    public boolean isStarted;
    public boolean needLoad;
    public AdObject(AdType adType, String adUnitId, double ecpmFloor) {
        this.ecpmFloor = ecpmFloor;
        this.adType = adType;
        this.adUnitId = adUnitId;
        this.adInstance = null;
        this.loadId = null;
        this.isStarted = false;
        this.needLoad = false;
    }
}
