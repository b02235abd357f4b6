/*
 * Answers every EGL10 call with a fixed value and does no native work. Calls that choose, copy,
 * create, destroy, get, initialize, query or make current give false, null or an empty string.
 * Swapping, terminating, waiting and releasing the thread report success. eglGetError always
 * returns EGL_SUCCESS, so a caller that checks for an error after a failed call finds none.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Test stand-in for the device's EGL binding (the real one needs JNI): there is no display or
 * context, and every config attribute is unknown.
 */
public class EGLImpl implements EGL10 {
	/**
	 * Returns false without writing num[0], so a caller reading the config count sees whatever it
	 * stored there before.
	 */
	public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) { return false; }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
	/**
	 * value[0] keeps whatever the caller put there.
	 */
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return false; }
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
	public EGLContext eglGetCurrentContext() { return null; }
	public EGLDisplay eglGetCurrentDisplay() { return null; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
	public EGLDisplay eglGetDisplay(Object id) { return null; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface dr, EGLSurface rd, EGLContext c) { return false; }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
	/**
	 * Gives an empty string, not null, so string handling of the answer does not meet null.
	 */
	public String eglQueryString(EGLDisplay d, int name) { return ""; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
	public boolean eglReleaseThread() { return true; }
	/**
	 * Swapping succeeds even though no surface exists, so a render loop can go on frame after
	 * frame.
	 */
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
	public boolean eglTerminate(EGLDisplay d) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object binding) { return true; }
}
