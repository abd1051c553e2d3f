// Stand-in for Play's in-app review: the permission to launch one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
