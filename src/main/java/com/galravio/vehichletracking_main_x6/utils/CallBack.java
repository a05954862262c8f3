/*
 * What ZipExtractorTask reports: onSuccess or onError, called on the main thread.
 */
package com.galravio.vehichletracking_main_x6.utils;

public interface CallBack {
    void onSuccess();

    void onError();
}
