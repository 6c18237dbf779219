/*
 * Callbacks for hiding and showing a progress indicator.
 */
package com.selrolix.mobile.listener;

public interface MaskedProgressBarListener {
    void hideProgress();

    void showProgress();
}
