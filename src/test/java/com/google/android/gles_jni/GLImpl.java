package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/** Test stand-in for the device's GL binding: no JNI, nothing drawn. */
public class GLImpl implements GL {
}
