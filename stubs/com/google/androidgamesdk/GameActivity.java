// Stand-in for the Android Game Development Kit's GameActivity, which no reachable registry serves:
// a plain Activity, so that MainActivity runs under Robolectric.
package com.google.androidgamesdk;

/**
 * Adds nothing to Activity, unlike the real GameActivity, which runs native game code.
 */
public class GameActivity extends android.app.Activity {
}
