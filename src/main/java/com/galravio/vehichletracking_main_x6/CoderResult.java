/*
 * Callback receiving a reverse-geocoded address and a longer road description.
 */
package com.galravio.vehichletracking_main_x6;

public interface CoderResult {
    /**
     * addressStr  地址名称 longAddressStr详细路段名称
     */
    void address(String addressStr,String longAddressStr);
}
