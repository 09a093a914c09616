/*
 * Shows the size of the emoticon cache directory Constant.Save_Emotion_Cache and, on tap, deletes
 * it and clears Glide's disk cache. The size label is filled in onCreate and refreshed only after
 * a successful delete; the Glide clear runs in the background and reports nothing.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.utils.FileSizeUtil;
import fenratra.emoticon.com.emoticon.utils.FileUtils;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 清理空间
 */

public class SetClearActivity extends BaseActivity {
    private TextView setclear_tv_clear, clear_file_size;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setclear);
        initTitle("清理空间");
        setclear_tv_clear = findViewById(R.id.setclear_tv_clear);
        clear_file_size = findViewById(R.id.clear_file_size);
        setclear_tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file delete runs first and reports its own result; the Glide clear that
                // follows runs whether or not the delete succeeded.
                clearFile();
                clearCache();
            }
        });
        clear_file_size.setText(getFileSize());
    }

    private void clearFile() {
        if (FileUtils.deleteFile(new File(Constant.Save_Emotion_Cache))) {
            SnackToast.showToast(clear_file_size, "清理完毕");
            // Recomputed after the delete; if the directory is gone, getFileSize formats a size of
            // 0.
            clear_file_size.setText(getFileSize());
        } else {
            SnackToast.showToast(clear_file_size, "清理失败");
        }
    }

    /**
     * 清理废弃缓存
     */
    private void clearCache() {
        clearImageDiskCache();
    }

    /**
     * 清理Glide缓存
     */
    private void clearImageDiskCache() {
        try {
            // Glide's clearDiskCache must not run on the main thread, so a call from the main
            // looper starts a new thread; off the main thread it runs in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(SetClearActivity.this).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(SetClearActivity.this).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing directory is formatted as size 0; any exception while measuring or formatting
     * falls back to the literal "0K".
     */
    private String getFileSize() {
        try {
            long sizes = 0;
            File file = new File(Constant.Save_Emotion_Cache);
            if (file.exists()) {
                sizes = FileSizeUtil.getFileSizes(file);
            }
            return FileSizeUtil.FormetFileSize(sizes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0K";
    }
}
