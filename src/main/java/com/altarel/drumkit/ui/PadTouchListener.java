/*
 * Handles touches on one drum pad. On press it shows the pressed background, plays the pad's
 * SoundPool sample, logs the hit with the activity's recorder, and schedules a PadResetRunnable
 * that restores the normal background 100 ms later.
 */
package com.altarel.drumkit.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class PadTouchListener implements View.OnTouchListener {
    final int soundId;
    final int soundRes;
    final MainActivity activity;
    final Button button;
    final Drawable pressedDrawable;
    final Drawable normalDrawable;

    PadTouchListener(MainActivity activity, Button button, Drawable pressedDrawable, int soundId, int soundRes, Drawable normalDrawable) {
        this.activity = activity;
        this.button = button;
        this.pressedDrawable = pressedDrawable;
        this.soundId = soundId;
        this.soundRes = soundRes;
        this.normalDrawable = normalDrawable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                button.setBackground(pressedDrawable);
                // Left and right volume 0.5, priority 0, no loop, playback rate 1 for normal
                // speed.
                activity.soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);
                activity.recorder.recordHit(soundRes);
                // new Handler() binds to the current thread's looper, which is the main thread for
                // touch events. Each press gets its own handler and reset, so every press ends
                // after its own 100 ms.
                Handler handler = new Handler();
                handler.postDelayed(new PadResetRunnable(this, handler), 100);
                break;
            }
            // ACTION_UP is consumed. Every other action, including DOWN after its work, returns
            // false, so the button's own touch handling still runs.
            case MotionEvent.ACTION_UP:
                return true;
        }
        return false;
    }
}
