// Stand-in for Play In-App Review's ReviewInfo (no members used).
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
