/*
 * One revenue event: its price and, by default, its creation time.
 */
package com.garlavia;

import java.util.Date;

class AdRecord {
    public AdRecord(double price) {
        this.price = price;
    }

    public double price;
    public Date showDate = new Date();



}
