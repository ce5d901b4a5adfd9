/*
 * Robolectric tests that launch MainActivity from the launcher intent and check that gamepad A and
 * B presses become rings of the underwater and clean bells. The rings are read from the shadow of
 * the activity's private bell SoundPool. Frames run only when frame() advances the main looper, so
 * each check counts the plays of exactly one frame. The tests also cover the launcher icon, the
 * volume stream, the window insets, joystick motion, and how focus loss, pause and resume treat
 * buttons that are held or cued.
 */
package com.dallalia.rpgplaytest;

import static android.os.Looper.getMainLooper;
import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowSoundPool pool;

    @Before public void launch() {
        // With the choreographer paused, frame callbacks run only inside frame(). This keeps each
        // ring count tied to a single frame.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry stops pointing at MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The activity must keep a SoundPool field named bellPool, or every test fails here.
        pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "bellPool"));
        frame();
        // Gives the window focus the way a real launch does, with a frame before and after.
        controller.windowFocusChanged(true);
        frame();
    }

    @After public void close() {
        controller.pause().stop().destroy();
    }

    private void frame() {
        // Advances the looper by one frame delay, which runs the pending frame callbacks once.
        shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private boolean key(int action, int keyCode, int repeat, int source) {
        // The KeyEvent arguments are down time, event time, action, key code, repeat count, meta
        // state, device id, scan code, flags and source. A nonzero repeat marks an auto-repeat.
        return activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, repeat, 0, 0, 0, 0, source));
    }

    private boolean down(int keyCode) {
        return key(ACTION_DOWN, keyCode, 0, SOURCE_GAMEPAD);
    }

    private void press(int keyCode) {
        down(keyCode);
        key(ACTION_UP, keyCode, 0, SOURCE_GAMEPAD);
    }

    /** Runs one frame and counts how often the bell has rung. */
    private int rings(int bell) {
        frame();
        return pool.getResourcePlaybacks(bell).size();
    }

    private void loadBells() {
        // The shadow pool only reports a sound as loaded when it is told to, so until this runs
        // the activity behaves as if loading has not finished.
        pool.notifyResourceLoaded(R.raw.bell_underwater, true);
        pool.notifyResourceLoaded(R.raw.bell_clean, true);
    }

    @Test public void launchesFromLauncherIntent() {
        assertEquals(R.mipmap.ic_launcher, activity.getApplicationInfo().icon);
        AdaptiveIconDrawable icon = (AdaptiveIconDrawable) activity.getDrawable(R.mipmap.ic_launcher);
        assertEquals(activity.getColor(R.color.launcher_background), ((ColorDrawable) icon.getBackground()).getColor());
        assertTrue(icon.getForeground().getIntrinsicWidth() > 0);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertFalse(activity.getWindow().decorFitsSystemWindows());
    }

    /**
     * Each press is expected to ring on the next frame. A press made before its bell is loaded is
     * dropped rather than queued. A B press cued just before a pause and resume also never rings.
     */
    @Test public void cuedBellsRing() {
        pool.notifyResourceLoaded(R.raw.bell_clean, true);
        press(KEYCODE_BUTTON_A);
        assertEquals(0, rings(R.raw.bell_underwater));
        pool.notifyResourceLoaded(R.raw.bell_underwater, true);
        assertEquals(0, rings(R.raw.bell_underwater));
        press(KEYCODE_BUTTON_A);
        press(KEYCODE_BUTTON_B);
        assertEquals(1, rings(R.raw.bell_underwater));
        assertEquals(1, rings(R.raw.bell_clean));
        press(KEYCODE_BUTTON_B);
        controller.pause().resume();
        assertEquals(1, rings(R.raw.bell_clean));
        press(KEYCODE_BUTTON_B);
        assertEquals(2, rings(R.raw.bell_clean));
    }

    /**
     * Only a first-down A or B from a gamepad source rings. Auto-repeats ring nothing. Button X
     * and keyboard-sourced keys are not consumed. Presses made while the window is unfocused or
     * the activity is paused are consumed but ring nothing.
     */
    @Test public void gamepadButtonsReachTheGame() {
        loadBells();
        press(KEYCODE_BUTTON_A);
        assertEquals(1, rings(R.raw.bell_underwater));
        key(ACTION_DOWN, KEYCODE_BUTTON_A, 1, SOURCE_GAMEPAD);
        assertFalse(key(ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0, SOURCE_GAMEPAD));
        assertFalse(key(ACTION_DOWN, KEYCODE_BUTTON_A, 0, InputDevice.SOURCE_KEYBOARD));
        assertEquals(1, rings(R.raw.bell_underwater));
        controller.windowFocusChanged(false);
        assertTrue(down(KEYCODE_BUTTON_A));
        controller.windowFocusChanged(true);
        assertEquals(1, rings(R.raw.bell_underwater));
        controller.pause();
        assertTrue(down(KEYCODE_BUTTON_B));
        controller.resume();
        // A bare down after resume rings once, so the down taken while paused did not leave B
        // held.
        down(KEYCODE_BUTTON_B);
        assertEquals(1, rings(R.raw.bell_clean));
    }

    @Test public void joystickMovesReachTheGame() {
        // The arguments are down time, event time, action, x, y and meta state.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, -0.5f, 0);
        move.setSource(InputDevice.SOURCE_JOYSTICK);
        assertTrue(activity.dispatchGenericMotionEvent(move));
        move.setSource(InputDevice.SOURCE_MOUSE);
        assertFalse(activity.dispatchGenericMotionEvent(move));
    }

    /**
     * Bars are hidden and shown by swipe. Downs are sent without ups, so each later down rings
     * only if focus loss, or pause and resume, released the held A.
     */
    @Test public void focusHidesBarsAndLosingItReleasesButtons() {
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        assertEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        loadBells();
        down(KEYCODE_BUTTON_A);
        assertEquals(1, rings(R.raw.bell_underwater));
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        down(KEYCODE_BUTTON_A);
        assertEquals(2, rings(R.raw.bell_underwater));
        controller.pause().resume();
        down(KEYCODE_BUTTON_A);
        assertEquals(3, rings(R.raw.bell_underwater));
    }
}
