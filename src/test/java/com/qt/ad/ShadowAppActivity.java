/*
 * Replaces AppActivity's native game callbacks under Robolectric with static counters, so tests
 * can wait for, or assert, how many times each one was reached.
 */
package com.qt.ad;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

/** Counts the calls that reach the game's C++ side (AppActivity's native methods). */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    public static int bannerReady = 0;
    public static int videoReady = 0;
    public static int videoReward = 0;

    @Implementation
    protected static void bannerReady() {
        bannerReady++;
    }

    @Implementation
    protected static void videoReady() {
        videoReady++;
    }

    @Implementation
    protected static void videoReward() {
        videoReward++;
    }

    /**
     * Robolectric calls this after each test that uses the shadow, so every test starts its counts
     * from zero.
     */
    @Resetter
    public static void reset() {
        bannerReady = 0;
        videoReady = 0;
        videoReward = 0;
    }
}
