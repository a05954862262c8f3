/*
 * Receives true or false once BaseActivity resolves a permission request.
 */
package com.galravio.vehichletracking_main_x6;

public interface RequestPermissionListener {
    void onClick(boolean isSuccess);
}
