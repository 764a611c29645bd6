/* Plain stand-in for the SiliCompressor video compressor, which re-encoding here would outgrow (see below). */
package com.talvolix.videocompressor;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plain stand-in for the SiliCompressor video compressor: re-encoding video would outgrow its one
 * caller (FileUtil.videoCompressor), so compressVideo puts the source video, as it is, into the
 * destination folder and returns the new path. Width, height and bitrate are not applied.
 */
public class SiliCompressor {

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String srcPath, String destDir, int outWidth, int outHeight, int bitrate) throws URISyntaxException {
        File source = new File(srcPath);
        if (!source.isFile()) {
            throw new URISyntaxException(srcPath, "no video file");
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File dest = new File(destDir, "VIDEO_" + System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : ".mp4"));
        try {
            dest.getParentFile().mkdirs();
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new URISyntaxException(srcPath, "cannot copy: " + e.getMessage());
        }
        return dest.getAbsolutePath();
    }
}
