/*
 * Restores a pad's normal background once the delay posted by PadTouchListener ends, reading the
 * button and drawable straight from that listener.
 */
package com.altarel.drumkit.ui;

import android.os.Handler;

class PadResetRunnable implements Runnable {
    final PadTouchListener owner;
    final Handler handler;

    PadResetRunnable(PadTouchListener owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        owner.button.setBackground(owner.normalDrawable);
        handler.removeCallbacks(this);
    }
}
