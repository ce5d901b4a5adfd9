/*
 * Runs a native game in a full-screen GameActivity, passes gamepad input to native code and plays
 * the bell sounds that native code asks for. Key and joystick events from gamepad sources become
 * button indices and axis values, which go to native setters only while the activity is resumed
 * and focused. A SoundPool built in onCreate marks each bell ready once it loads. A Choreographer
 * frame callback, posted in onResume and reposted by itself each frame, reads a native cue mask
 * and restarts the requested bells. onPause stops that loop and the streams, and onDestroy
 * releases the pool.
 */
package com.dallalia.rpgplaytest;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.google.androidgamesdk.GameActivity;

public class MainActivity extends GameActivity {
    /**
     * A bell's index here is also its bit position in the cue mask, so bit 0 is bell_underwater
     * and bit 1 is bell_clean.
     */
    private static final int[] BELL_RESOURCES = { R.raw.bell_underwater, R.raw.bell_clean };

    /**
     * These three arrays are indexed by bell: the sample id, whether its load succeeded, and the
     * last stream id, where 0 means none.
     */
    private final int[] bellIds = new int[BELL_RESOURCES.length];
    private final boolean[] bellReady = new boolean[BELL_RESOURCES.length];
    private final int[] bellStreams = new int[BELL_RESOURCES.length];
    /**
     * A single callback instance is kept so removeFrameCallback can remove the same object that
     * was posted.
     */
    private final Choreographer.FrameCallback bellFrame = this::playBellCues;
    private SoundPool bellPool;
    private boolean resumed;

    static {
        System.loadLibrary("rpg_project");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setDecorFitsSystemWindows(false);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            // There is one stream per bell, so both bells can sound at the same time.
            bellPool = new SoundPool.Builder().setMaxStreams(BELL_RESOURCES.length)
                                              .setAudioAttributes(new AudioAttributes.Builder()
                                                      .setUsage(AudioAttributes.USAGE_GAME)
                                                      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                      .build())
                                              .build();
            bellPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                // Callbacks from a released pool and failed loads (nonzero status) are ignored, so
                // that bell stays not ready and is skipped at play time.
                if (pool != bellPool || status != 0) return;
                for (int i = 0; i < bellIds.length; ++i)
                    if (bellIds[i] == sampleId) bellReady[i] = true;
            });
            for (int i = 0; i < bellIds.length; ++i)
                bellIds[i] = bellPool.load(this, BELL_RESOURCES[i], 1);
        } catch (RuntimeException error) {
            releaseBellPool();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The mask read here is thrown away, so the first frame only acts on what takeBellCues
        // returns after the activity resumes.
        takeBellCues();
        resumed = true;
        if (bellPool != null) Choreographer.getInstance().postFrameCallback(bellFrame);
    }

    @Override protected void onPause() {
        // resumed is cleared first so input handlers and the frame callback stop forwarding before
        // the pad state is cleared.
        resumed = false;
        clearPad();
        Choreographer.getInstance().removeFrameCallback(bellFrame);
        if (bellPool != null) {
            for (int i = 0; i < bellStreams.length; ++i) {
                bellPool.stop(bellStreams[i]);
                bellStreams[i] = 0;
            }
        }
        super.onPause();
    }

    @Override protected void onDestroy() {
        releaseBellPool();
        super.onDestroy();
    }

    private void releaseBellPool() {
        if (bellPool == null) return;
        bellPool.release();
        bellPool = null;
    }

    private void playBellCues(long frameTimeNanos) {
        // Returning here without reposting ends the frame loop.
        if (!resumed || bellPool == null) return;
        // Each bit in the cue mask requests the bell at that index.
        int cues = takeBellCues();
        for (int i = 0; i < bellIds.length; ++i) {
            // For example, cues = 2 (binary 10) skips i = 0 and plays only bell_clean at i = 1,
            // and only if that bell has loaded.
            if (((1 << i) & cues) == 0 || !bellReady[i]) continue;
            // Stopping the previous stream makes a repeated cue restart the bell rather than layer
            // a second copy over it.
            bellPool.stop(bellStreams[i]);
            bellStreams[i] = bellPool.play(bellIds[i], 1f, 1f, 1, 0, 1f);
        }
        // Reposting keeps polling the cue mask once per display frame.
        Choreographer.getInstance().postFrameCallback(bellFrame);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // The bars are hidden again each time focus returns, and a swipe only shows them
                // for a short time.
                controller.hide(WindowInsets.Type.systemBars());
            }
            return;
        }
        // Losing focus clears the pad so no button stays held.
        clearPad();
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.isFromSource(InputDevice.SOURCE_GAMEPAD)
                || event.isFromSource(InputDevice.SOURCE_JOYSTICK)
                || event.isFromSource(InputDevice.SOURCE_DPAD)) {
            int button = padButton(event.getKeyCode());
            int action = event.getAction();
            if (button >= 0 && (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP)) {
                // Auto-repeat downs are dropped, so a held button counts as one press; mapped keys
                // are consumed even when not forwarded.
                if (resumed && hasWindowFocus() && (action == KeyEvent.ACTION_UP
                        || event.getRepeatCount() == 0)) setPadButton(button, action == KeyEvent.ACTION_DOWN);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (event.isFromSource(InputDevice.SOURCE_JOYSTICK)
                && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (resumed && hasWindowFocus())
                setPadAxes(event.getAxisValue(MotionEvent.AXIS_X),
                           event.getAxisValue(MotionEvent.AXIS_Y),
                           event.getAxisValue(MotionEvent.AXIS_HAT_X),
                           event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    private static native void clearPad();

    /**
     * A and B map to 0 and 1, select and start to 8 and 9, and the D-pad to 12 through 15; -1
     * sends the key to normal handling.
     */
    private static int padButton(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_A:
            return 0;
        case KeyEvent.KEYCODE_BUTTON_B:
            return 1;
        case KeyEvent.KEYCODE_BUTTON_SELECT:
            return 8;
        case KeyEvent.KEYCODE_BUTTON_START:
            return 9;
        case KeyEvent.KEYCODE_DPAD_UP:
            return 12;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return 13;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 14;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 15;
        default:
            return -1;
        }
    }

    private static native void setPadAxes(float leftX, float leftY, float hatX, float hatY);
    private static native void setPadButton(int button, boolean down);
    private static native int takeBellCues();
}
