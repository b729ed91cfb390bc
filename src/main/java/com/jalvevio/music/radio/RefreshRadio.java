/*
 * Callback interface whose one method receives an int position to refresh.
 */
package com.jalvevio.music.radio;

public interface RefreshRadio {

    void onRefresh(int position);
}
