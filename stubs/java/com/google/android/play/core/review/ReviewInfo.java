/*
 * Part of the review stand-in for Play's in-app review service (not rebuilt here; see
 * ReviewManagerFactory): the handle of a review flow.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
