/*
 * Downloads an APK with xUtils, shows its progress in a notification, and opens the system
 * installer when the file's package name and signatures match those of the running app. updateApp
 * is the entry point: it calls showNotify first, which creates the NotificationManager and the
 * builder that updateNotify and cancelNotify reuse, all under notification id 2. Progress goes
 * both to the notification and to an optional OnUpdateProgressListener, and the notification is
 * removed on success or on error.
 */
package fenratra.emoticon.com.emoticon.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import fenratra.emoticon.com.emoticon.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateApp {
    private Context context;
    /**
     * Both this and builder are set only by showNotify, so updateNotify and cancelNotify rely on
     * it having run first.
     */
    private NotificationManager notifyManager;
    private NotificationCompat.Builder builder;

    public UpdateApp(Context context) {
        this.context = context;
    }

    public void updateApp(String url, final OnUpdateProgressListener listener) {
        showNotify();
        //创建文件夹
        File root = new File(Environment.getExternalStorageDirectory() + "/UpdateApp/");
        if (!root.exists()) {
            root.mkdirs();
        }
        //创建文件
        final File saveFile = new File(Environment.getExternalStorageDirectory() + "/UpdateApp/app.apk");
        //设置文件地址
        RequestParams params = new RequestParams(url);
        // The downloader may rename the file after the server's name for it, so the signature check
        // and the install intent use the File passed to onSuccess.
        params.setSaveFilePath(saveFile.getAbsolutePath());
        //自动适应名字
        params.setAutoRename(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File file) {
                cancelNotify();
                // A file whose package name or signature set differs from the installed app is not
                // offered for install; the method returns once the notification has been cleared.
                if (!isSignedAsInstalledApp(file)) {
                    return;
                }
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    //判断是否是AndroidN以及更高的版本
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, "fenratra.emoticon.com.emoticon.fileprovider", file);
                    } else {
                        uri = Uri.parse("file://" + file.toString());
                    }
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK is needed because context may not be an Activity, and the grant
                    // flags let the installer read the content URI.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                cancelNotify();
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long mTotal, long mCurrent, boolean isUploading) {
                // Worked example: 512 of 2048 bytes gives 0.25, times 100, cast to 25; dividing as
                // double avoids integer division, which would give 0 until the download finished.
                int progress = (int) (((double) mCurrent / (double) mTotal) * 100);
                if (listener != null) {
                    listener.onProgress(progress);
                }
                updateNotify(progress);
            }
        });
    }

    //显示下载通知
    private void showNotify() {
        //获取系统通知服务
        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //初始化Builder
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)//设置图标
                .setContentTitle("APP更新")//标题
                .setAutoCancel(false)
                .setTicker("APP下载中...")//滚动提示
                .setProgress(100, 0, false);//设置初始百分百
        //显示通知栏
        notifyManager.notify(2, builder.build());
    }

    //校验安装包与当前应用的包名和签名一致
    private boolean isSignedAsInstalledApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A missing archive, a different package name or an empty signature array all reject
            // the file before the installed app is queried; any exception below also returns
            // false.
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares the signatures as sets, so their order and any duplicates do not matter.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //取消通知
    private void cancelNotify() {
        // Uses the same id 2 as showNotify and updateNotify, so it removes exactly that download
        // notification.
        notifyManager.cancel(2);
    }

    //更新进度
    private void updateNotify(int progress) {
        // The maximum of 100 matches the percentage computed in onLoading, and posting again under
        // id 2 replaces the existing notification rather than adding one.
        builder.setProgress(100, progress, false);
        notifyManager.notify(2, builder.build());
    }

    public interface OnUpdateProgressListener {
        void onProgress(int progress);
    }
}
