/*
 * Unpacks the zip at mInput into the directory mOutput on a background thread, then reports
 * through CallBack on the main thread. Directory entries are created as they come. A file entry is
 * written only when mReplaceAll is set or the target does not exist yet, so without mReplaceAll
 * existing files are kept. The first IOException stops extraction and reports onError; entries
 * already written stay on disk.
 */
package com.galravio.vehichletracking_main_x6.utils;

import android.content.Context;
import android.os.AsyncTask;

import org.xutils.common.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// 在后台线程解压 zip 文件，结束后在主线程回调
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {
    private final String mInput;
    private final String mOutput;
    private final boolean mReplaceAll;
    private final CallBack mCallBack;

    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, CallBack callBack) {
        mInput = in;
        mOutput = out;
        mReplaceAll = replaceAll;
        mCallBack = callBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // try-with-resources closes the zip on success and on failure alike.
        try (ZipFile zip = new ZipFile(mInput)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(mOutput, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (mReplaceAll || !file.exists()) {
                    // The parent directories are made here as well, because a zip need not list a
                    // directory entry before its files.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        IOUtil.copy(in, out);
                    }
                }
            }
            // Reached only after every entry has been handled.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            mCallBack.onSuccess();
        } else {
            mCallBack.onError();
        }
    }
}
