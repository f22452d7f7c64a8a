/*
 * Click callback that passes the clicked view and its position.
 */
package com.melretec.gamecenter.callback;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
