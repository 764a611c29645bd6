/*
 * File helpers for chat media. getFilePathByUri turns a content or file Uri into a filesystem
 * path: document Uris are dispatched by provider authority, other content Uris are resolved by
 * reading their _data column, and failures come back as null. Other methods read an asset as text,
 * read a video's orientation and duration, and compress media. Videos are compressed on a
 * background thread and images through Luban, and the output path reaches a CompressorCallback on
 * the UI thread of the Activity given as context.
 */
package com.talvolix.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.talvolix.videocompressor.SiliCompressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Scanner;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 文件操作工具类
 */
public class FileUtil {

    public static String getFilePathByUri(Context context, Uri uri) {

        // Only the content and file schemes are handled; any other scheme returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return getRealPathFromUriAboveApi19(context, uri);
            } else {
                // Below API 19 there are no document Uris, so the data column is queried directly.
                return getRealPathFromUriBelowAPI19(context, uri);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * 适配api19以上,根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {

        String filePath = null;
        // Document Uris are told apart by their authority, using isMediaDocument,
        // isDownloadsDocument and isExternalStorageDocument.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // 使用':'分割
                String type = documentId.split(":")[0];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {documentId.split(":")[1]};

                // Types other than image, video and audio leave contentUri null.
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a number. A non-numeric id, as newer
                // Android versions give, leaves filePath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Ids such as "primary:DCIM/a.jpg" map to the external storage root plus
                // "/DCIM/a.jpg"; other volumes leave filePath null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 获取数据库表中的 _data 列,返回Uri对应的数据
     *
     * @param context       上下文对象
     * @param uri           Uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the _data column of the first matching row. No row, a null cursor or any exception
        // all give null, and the cursor is closed in every case.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return null;
    }

    /**
     * 判断Uri是否是MediaDocument类型
     *
     * @param uri
     * @return
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 判断Uri是否是ExternalStorageDocument类型
     *
     * @param uri
     * @return
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * 判断Uri是否是DownloadsDocument类型
     *
     * @param uri
     * @return
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Reads a whole asset file as UTF-8 text; a missing asset or a read error prints the trace and
     * returns null.
     */
    public static String getJsonData(Context context, String fileName) {
        String jsonString = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            jsonString = convertStreamToString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static String convertStreamToString(InputStream is) {
        String s = null;
        try {
            // The \A delimiter matches only at the start of input, so the single token is the
            // entire stream; an empty stream yields null.
            Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
            s = scanner.hasNext() ? scanner.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns true only when the metadata height exceeds the width, so a square video counts as
     * landscape. The file needs a video track, because a missing width or height makes parseFloat
     * throw.
     */
    public static boolean getVideoIsPortrait(String filePath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(filePath);
        String widthString = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightString = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float width=Float.parseFloat(widthString);
        float height=Float.parseFloat(heightString);
        return height>width;
    }

    /**
     * Returns the duration metadata as a string of milliseconds, or null when the file has none.
     */
    public static String getVideoDuration(String filePath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(filePath);
        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public static void videoCompressor(Context context, String sourcePath, CompressorCallback callback) {
        // Compression runs on a new thread and blocks until the output is written. Results come
        // back through runOnUiThread, so context must be an Activity.
        new Thread(()->{
            int videoWidth;
            int videoHeight;
            // Output size follows orientation: portrait sources target 480x720 and all others
            // 720x480.
            if (FileUtil.getVideoIsPortrait(sourcePath)) {
                videoWidth = 480;
                videoHeight = 720;
            } else {
                videoWidth = 720;
                videoHeight = 480;
            }
            try {
                // The compressed file is written to the app's external DCIM directory.
                String filePath = SiliCompressor.with(context).compressVideo(sourcePath, context.
                        getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath(), videoWidth, videoHeight, 900_000);
                Log.e("ly", "compressedFilePath = " + filePath);
                if (callback!=null){
                    ((Activity)context).runOnUiThread(()->{
                        callback.callback(filePath);
                    });
                }
            } catch (URISyntaxException e) {
                // A URISyntaxException shows a toast on the UI thread, and the callback is not
                // called.
                e.printStackTrace();
                ((Activity)context).runOnUiThread(()->{
                    Toast.makeText(context,"视频解析出错",Toast.LENGTH_SHORT).show();
                });
            }

        }
        ).start();
    }

    public static void imageCompressor(Context context,String sourcePath,CompressorCallback callback) {
        // Luban compresses asynchronously once launch is called. ignoreBy(200) sets the size
        // threshold under which files are left as they are, and output goes to the app's external
        // Pictures directory.
        Luban.with(context).load(sourcePath)
                .ignoreBy(200)
                .setTargetDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.e("CameraUtil", "图片压缩开始: ");
                    }

                    // Success and error both run on the UI thread, so the callback and the toast
                    // can touch views; errors never reach the callback.
                    @Override
                    public void onSuccess(File file) {
                        ((Activity)context).runOnUiThread(()->{
                            Log.e("CameraUtil","图片压缩成功: "+file.getAbsolutePath());
                            if (callback!=null){
                                callback.callback(file.getAbsolutePath());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((Activity)context).runOnUiThread(()->{
                            Toast.makeText(context,"图片解析出错",Toast.LENGTH_SHORT).show();
                        });
                    }
                }).launch();
    }

    /**
     * Receives the path of the compressed file.
     */
    public interface CompressorCallback{
        void callback(String path);
    }
}
