/*
 * Downloads a new APK behind a progress dialog and then opens the system installer on it.
 * showDownloadProgres is expected on the main thread, since it builds and shows views; it starts
 * downloadApk, which enqueues one OkHttp call whose callback runs on a worker thread, streams the
 * body to disk through writeFile and posts every UI change to mainHandler. The canceled flag, set
 * by the dialog's cancel button, silences the failure toast when the cancel itself makes the call
 * fail. The api.base.url system property, when set, replaces the download URL's scheme, host and
 * port.
 */
package com.cydavel.personal.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavel.personal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新：带进度的下载对话框，后台线程用 OkHttp 下载新版本安装包，
 * 写入应用的外部文件目录（没有时用缓存目录），下载完成后调起系统安装界面。
 */
public class UpdateManager {

    /**
     * 与清单中 FileProvider 的 authorities 一致
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.cydavel.personal.PhotoPicker";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * 与 core.http 相同的设置：设置后请求发往该地址的协议、主机和端口，路径与参数不变
     */
    private static final String BASE_URL_PROPERTY = "api.base.url";

    private final Context mContext;
    private final String apkUrl;// 安装包下载地址
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private Call downloadCall;
    /**
     * Set on the main thread and read on the OkHttp thread; once true, IOException failures are no
     * longer reported.
     */
    private boolean canceled;

    public UpdateManager(Context context, String apkUrl) {
        this.mContext = context;
        this.apkUrl = apkUrl;
    }

    /**
     * 显示下载进度对话框并开始下载
     */
    public void showDownloadProgres() {
        progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_download_progress, null);
        progressBar = view.findViewById(R.id.update_download_progress_bar);
        progressText = view.findViewById(R.id.update_download_progress_text);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0%");
        view.findViewById(R.id.update_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before cancel() so that the onFailure or IOException the
                // cancellation triggers already sees it and shows no toast.
                canceled = true;
                if (downloadCall != null) {
                    downloadCall.cancel();
                }
                dismissDialog();
            }
        });
        progressDialog.setContentView(view);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back key and outside touches cannot close the dialog, so the cancel button is the only
        // way to stop the download early.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        downloadApk();
    }

    /**
     * 后台下载（OkHttp 的线程），进度与结果切回主线程
     */
    private void downloadApk() {
        Request request;
        try {
            // resolveUrl throws for a malformed URL or base URL; the failure path posts a dismiss,
            // closing the dialog that was just shown.
            request = new Request.Builder().url(resolveUrl(apkUrl)).build();
        } catch (RuntimeException e) {
            // 地址为空或不合法
            onDownloadFailed();
            return;
        }
        // The file name comes from the unresolved apkUrl; resolveUrl keeps the path, so its last
        // segment is the same either way.
        final File apkFile = new File(downloadDir(), apkFileName(apkUrl));
        downloadCall = client.newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!canceled) {
                    onDownloadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status, such as 404, or a missing body is reported as a failure
                    // without writing a file.
                    if (!response.isSuccessful() || response.body() == null) {
                        onDownloadFailed();
                        return;
                    }
                    writeFile(response.body(), apkFile);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            installApk(apkFile);
                        }
                    });
                } catch (IOException e) {
                    // The partial file is deleted so no truncated APK is left in the download
                    // directory.
                    apkFile.delete();
                    if (!canceled) {
                        onDownloadFailed();
                    }
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early failure return.
                    response.close();
                }
            }
        });
    }

    /**
     * 边写文件边更新进度
     */
    private void writeFile(ResponseBody body, File apkFile) throws IOException {
        // contentLength is -1 when the server sends no length; then the loop posts nothing and
        // only the final 100 appears.
        long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(apkFile);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                written += len;
                if (total > 0) {
                    // Long arithmetic keeps written * 100 from overflowing on large files; for
                    // example 5,000,000 of 20,000,000 bytes gives 25, and a post happens only when
                    // the whole percent changes, so the loop makes at most 101 posts.
                    int percent = (int) (written * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent);
                    }
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        postProgress(100);
    }

    private void postProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setProgress(percent);
                    progressText.setText(percent + "%");
                }
            }
        });
    }

    private void onDownloadFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 调起系统安装界面；Android 7.0 起通过 FileProvider 共享文件
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when mContext is not an Activity, which this class allows.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the manifest provider, and the file must sit under one of
            // its configured paths, which downloadDir checks for the external case.
            uri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        mContext.startActivity(intent);
    }

    /**
     * 外部存储的应用文件目录；不可用、或不在 FileProvider 的 external 根目录（外部存储）下时用缓存目录
     */
    private File downloadDir() {
        File dir = mContext.getExternalFilesDir(null);
        if (dir != null && (dir.exists() || dir.mkdirs()) && isUnder(dir, Environment.getExternalStorageDirectory())) {
            return dir;
        }
        return mContext.getCacheDir();
    }

    private static boolean isUnder(File dir, File root) {
        if (root == null) {
            return false;
        }
        try {
            String rootPath = root.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            // The added slash stops prefix false positives: with root /storage/emulated/0,
            // /storage/emulated/0/Android/data is under it but /storage/emulated/01 is not.
            return dirPath.equals(rootPath) || dirPath.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 取地址最后一段作文件名，不是 .apk 结尾时用固定名
     */
    private static String apkFileName(String url) {
        // getLastPathSegment drops the query and may be null; a path ending in /d/App.APK keeps
        // App.APK because the check ignores case.
        String path = url == null ? "" : Uri.parse(url).getLastPathSegment();
        if (path != null && path.toLowerCase().endsWith(".apk")) {
            return path;
        }
        return "update.apk";
    }

    /**
     * api.base.url 设置后，下载地址换成该地址的协议、主机与端口
     */
    private static String resolveUrl(String url) {
        HttpUrl target = HttpUrl.get(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            return target.toString();
        }
        // Only scheme, host and port come from the base: a base of https on host h port 8443 turns
        // a target of http on host a with path /f/app.apk into https on h:8443 with that path.
        HttpUrl baseUrl = HttpUrl.get(base.trim());
        return target.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build()
                .toString();
    }
}
