// Stand-in for the ads SDK, which is not rebuilt here: the banner view. A load answers on the main
// looper with a placeholder ad, a solid box with the word Ad; there is no network.
package X0;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class i_2 extends FrameLayout {
    private c_2 listener;
    private g_2 adSize;

    public i_2(Context context) {
        super(context);
    }

    public i_2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Every unit gets the same placeholder, so the id is not kept.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    // Loads: shows the placeholder, then tells the listener.
    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.parseColor("#FFD54F"));
            placeholder.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            addView(placeholder, new LayoutParams(adSize != null ? (int) (adSize.widthDp * density) : LayoutParams.MATCH_PARENT,
                    (int) (50 * density)));
            if (listener != null) listener.i();
        });
    }

    // Destroy
    public void a() {
        removeAllViews();
    }

    // Pause
    public void c() {
    }

    // Resume
    public void d() {
    }
}
