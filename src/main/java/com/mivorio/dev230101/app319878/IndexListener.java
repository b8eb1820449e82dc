/*
 * Single callback that receives the position of the chosen item.
 */
package com.mivorio.dev230101.app319878;

public interface IndexListener {
    void onIndexSelected(int position);
}
