/*
 * Shows toasts using the application context from XsApp. The getToast path reuses one shared
 * Toast, updating its text and duration so a new message replaces the current one; the Fresh
 * variants build a new Toast on each call. Resource-id overloads look up the text and delegate to
 * the String versions.
 */
package com.zalratec.hailiangxs.utils;

import android.content.Context;
import android.widget.Toast;

import com.zalratec.hailiangxs.XsApp;

/**
 * 吐司工具类
 */
public class ToastUtil {


    /**
     * Created by the first getToast call and reused afterwards.
     */
    private static Toast toast;
    /**
     * Captured when the class first loads, so XsApp.getContext must already return a usable
     * context at that point.
     */
    private static Context context = XsApp.getContext();

    public static void showShort(int resId) {
        getToast(resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String text) {
        getToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        getToast(resId, Toast.LENGTH_LONG).show();
    }

    public static void showLong(String text) {
        getToast(text, Toast.LENGTH_LONG).show();
    }

    /**
     * The Fresh variants skip the shared Toast, so each message is a separate Toast.
     */
    public static void showShortFresh(int resId) {
        createToast(resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortFresh(String text) {
        createToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongFresh(int resId) {
        createToast(resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongFresh(String text) {
        createToast(text, Toast.LENGTH_LONG).show();
    }

    public static Toast getToast(int resId, int duration) {
        // Resolves the resource to its text, then reuses the shared Toast through the String
        // overload.
        CharSequence text = context.getResources().getText(resId);
        return getToast(text.toString(), duration);
    }

    public static Toast getToast(String text, int duration) {
        // Later calls change the text and duration of the shared Toast, so a showLong after a
        // showShort shows for the long duration.
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }


    public static Toast createToast(int resId, int duration) {
        CharSequence text = context.getResources().getText(resId);
        return createToast(text.toString(), duration);
    }

    /**
     * Builds a new Toast each call and leaves the shared toast field untouched.
     */
    public static Toast createToast(String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
