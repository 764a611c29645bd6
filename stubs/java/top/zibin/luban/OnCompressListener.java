/* Stand-in for the Luban image compressor (top.zibin.luban), which no registry serves (see below). */
package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's (top.zibin.luban) compress listener, which no registry serves: only what
 * FileUtil calls. See Luban.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
