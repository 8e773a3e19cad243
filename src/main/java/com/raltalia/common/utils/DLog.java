/*
 * Wraps Android logging behind the global isLog switch and adds file output. The level methods
 * skip null messages and log nothing while isLog is false. writeToSDCard appends timestamped lines
 * to a file on external storage, while writeToFile saves data in the app's private directory
 * without checking isLog. printLongLog prints long text to standard output in 2000-character
 * pieces.
 */
package com.raltalia.common.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.raltalia.common.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志工具类
 */
public class DLog {
    public static final String FILE_NAME = "GanjiLog.txt";
    public static final String FILE_DIR_NAME = "Log";
    /**
     * Off by default, so nothing is logged until a caller sets it to true. It is a plain static
     * field with no synchronization.
     */
    public static boolean isLog = false;

    public static void i(String tag, String msg) {
        if (isLog && null != msg) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLog && null != msg) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLog && null != msg) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog && null != msg) {
            Log.e(tag, msg);
        }
    }

    /**
     * Unlike the String overloads, this one has no null check, and it uses the throwable's own
     * message as the log text.
     */
    public static void e(String tag, Throwable throwable) {
        if (isLog) {
            Log.e(tag, throwable.getMessage(), throwable);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (isLog) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void writeToFile(String data) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory if it is missing. A
            // failure is logged through i, so it only shows while isLog is true.
            File fileDir = BaseApplication.getContext().getDir(FILE_DIR_NAME, 0);
            String filePath = fileDir.getAbsolutePath() + File.separator + FILE_NAME;
            StreamUtil.saveStringToFile(data, filePath);
        } catch (IOException e) {
            i("", "书写日志发生错误：" + e.toString());
        }

    }

    public static void writeToSDCard(String content) {
        writeToSDCard(null, content);

    }

    public static void writeToSDCard(String tag, String content) {
        if (isLog && null != content) {
            if (null != tag) {
                Log.i(tag, content);
            }
            FileWriter fw = null;
            try {
                String file = Environment.getExternalStorageDirectory() + "/" + FILE_NAME;
                File f = new File(file);
                // Start a fresh log file once it grows beyond 10 KB
                if (!f.exists()) {
                    f.createNewFile();
                } else {
                    // The size check runs before writing, so the file can grow past 10240 bytes by
                    // one appended line before the next call resets it.
                    if (f.length() > 10 * 1024) {
                        f.delete();
                        f.createNewFile();
                    }
                }

                // Append mode keeps earlier entries. The finally block closes the writer even when
                // the write fails, and it ignores errors from close.
                fw = new FileWriter(f, true);
                String writeStr = DateUtil.getTimeStamp() + " : " + content + "\r\n";
                fw.write(writeStr);
            } catch (Exception e) {
                i("", "书写日志发生错误：" + e.toString());
            } finally {
                if (null != fw) {
                    try {
                        fw.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }


    public static void printLongLog(String tag, String tempData) {
        if (TextUtils.isEmpty(tempData)) {
            // For null or empty input, only the tag joined to a fixed notice is printed.
            System.out.println(tag + "result is null.");
            return;
        }
        // For example, 4500 characters gives count 2, which prints 0–2000 and 2000–4000; mode is
        // then 500, which prints 4000–4500. Text of 2000 characters or fewer goes out in a single
        // line.
        final int maxLogSize = 2000;
        int length = tempData.length();
        int count = length / maxLogSize;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                System.out.println(tag + tempData.substring(i * maxLogSize, (i + 1) * maxLogSize));
            }
            int mode = length % maxLogSize;
            if (mode > 0) {
                System.out.println(tag + tempData.substring(count * maxLogSize, length));
            }
        } else {
            System.out.println(tag + tempData);
        }

    }
}
