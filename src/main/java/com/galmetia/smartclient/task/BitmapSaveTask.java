/*
 * Writes a bitmap to a file as PNG on a background thread and reports the outcome to an optional
 * callback on the main thread half a second after the write ends.
 */
package com.galmetia.smartclient.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 將圖片寫入指定檔案,過程非同步(若寫入本身就是非同步執行則不需使用此物件)
 */
public class BitmapSaveTask extends AsyncTask<Void, Void, Boolean> {
    private Bitmap bitmap;
    private File file;
    private SaveCallback callback;

    public BitmapSaveTask(@NonNull Bitmap bitmap, @NonNull File file, SaveCallback callback) {
        this.file = file;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    private void notifyCallback(Boolean isSaveSuccess){
        if(callback != null){
            callback.onResult(isSaveSuccess);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The quality value 50 has no effect on lossless PNG, and compress's own boolean
            // result is not checked, so only an IOException marks failure.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            return false;
        } finally {
            // The bitmap is recycled whether or not the write succeeded, so the caller must not
            // use it after the task runs.
            bitmap.recycle();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSaveSuccess) {
        // onPostExecute runs on the main thread, so this Handler posts to the main looper and the
        // callback fires 500 ms later.
        new Handler().postDelayed(()-> notifyCallback(isSaveSuccess),500);
    }

    public interface SaveCallback{
        void onResult(Boolean isSaveSuccess);
    }
}
