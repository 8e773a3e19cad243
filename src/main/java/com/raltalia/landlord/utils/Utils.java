/*
 * Static helpers for converting between dp, sp and pixels, showing toasts on the UI thread,
 * locating the external download folder, and keeping small values in SharedPreferences. The
 * conversions scale by density or scaledDensity, add 0.5 and truncate, which rounds positive
 * results to the nearest integer. The user image URL and the version code share the "mayi"
 * preferences file, while feedback text is kept in a separate "feedback" file.
 */
package com.raltalia.landlord.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class Utils {

    public static int dipToPixel(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 11dp at density 1.5 gives 16.5 + 0.5 = 17.0, so 17; the cast truncates toward
        // zero, so negative values do not round the same way.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pixelToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Reverses dipToPixel: 25px at density 2 gives 12.5 + 0.5 = 13.0, so 13.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int spToPixel(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so sp results follow the system
        // text size.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int pixelToSp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void showToast(final Activity c, final String text) {
        try {
            showToast(c, text, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showToast(final Activity c, final String text,
            final int length) {
        try {
            // runOnUiThread lets callers on any thread show a toast; on the UI thread the Runnable
            // runs at once.
            c.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, text, length).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getSdcardDownLoadPath() {

        File sd = Environment.getExternalStorageDirectory();
        File fullname = new File(sd, "download/");

        // Creates the folder and any missing parents on first use; the File is returned whether or
        // not creation succeeded.
        if (!fullname.exists()) {
            fullname.mkdirs();
        }

        return fullname;
    }

    public static void showToast(Activity c, int textId) {
        try {
            // getString throws for an unknown id; the catch keeps that exception from reaching the
            // caller.
            showToast(c, c.getString(textId), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Activity c, int textId, int length) {
        try {
            showToast(c, c.getString(textId), length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isSdPresent() {
        // Only the plain mounted state counts; read-only media report a different state and give
        // false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
    
    /**
     * 加载用户头像URL。
     */
    public static String loadUserImageUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mayi",
                Context.MODE_PRIVATE);
        // Null when no URL has been saved.
        return preferences.getString("userImageUrl", null);
    }

    // 存储当前用户的头像
    public static void saveUserImageUrl(Context context, String userImageUrl) {
        SharedPreferences preferences = context.getSharedPreferences("mayi",
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before this method returns.
        preferences.edit().putString("userImageUrl", userImageUrl).commit();
    }
    
    public static int loadVersionCode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("mayi",
                Context.MODE_PRIVATE);
        // 0 when no version code has been saved.
        return preferences.getInt("versioncode", 0);
    }

    public static void saveVersionCode(Context context,int versionCode){
        SharedPreferences preferences = context.getSharedPreferences("mayi",
                Context.MODE_PRIVATE);
        preferences.edit().putInt("versioncode", versionCode).commit();
    }

  //保存反馈的内容
    public static void saveFeedBackContent(Context context,String feedContent){
        SharedPreferences preferences=context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("feedContent", feedContent);
        editor.commit();
    }
    //加载反馈的内容
    public static String loadFeedBackContent(Context context){
        SharedPreferences preferences=context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        // Gives an empty string, not null, when no feedback has been saved.
        return new StringBuffer().append(preferences.getString("feedContent", "")).toString() ;
    }
}
