/*
 * STAND-IN for the ad network's banner view. The ad network is not rebuilt here: this view is a
 * plain strip with the word "Ad", the same for every placement, so that the screens that load
 * ads run and show where the banner goes.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    public BannerView(Context context, String placement) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        setHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
    }
}
