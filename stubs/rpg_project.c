/* Stand-in for the native game rpg_project, a C++ game for Android that is not part of this
 * project. It keeps the pad's held buttons and axes, and raises bell cue b when button b < 2
 * (A or B) is pressed. */
#include <jni.h>

static unsigned held;
static float axes[4];
static jint cues;

JNIEXPORT void JNICALL Java_com_dallalia_rpgplaytest_MainActivity_clearPad(JNIEnv *env, jclass cls)
{
    held = 0;
    axes[0] = axes[1] = axes[2] = axes[3] = 0;
}

JNIEXPORT void JNICALL Java_com_dallalia_rpgplaytest_MainActivity_setPadAxes(
        JNIEnv *env, jclass cls, jfloat leftX, jfloat leftY, jfloat hatX, jfloat hatY)
{
    axes[0] = leftX;
    axes[1] = leftY;
    axes[2] = hatX;
    axes[3] = hatY;
}

JNIEXPORT void JNICALL Java_com_dallalia_rpgplaytest_MainActivity_setPadButton(
        JNIEnv *env, jclass cls, jint button, jboolean down)
{
    unsigned bit = 1u << button;
    if (down && !(held & bit) && button < 2) cues |= bit;
    held = down ? held | bit : held & ~bit;
}

JNIEXPORT jint JNICALL Java_com_dallalia_rpgplaytest_MainActivity_takeBellCues(JNIEnv *env, jclass cls)
{
    jint taken = cues;
    cues = 0;
    return taken;
}
