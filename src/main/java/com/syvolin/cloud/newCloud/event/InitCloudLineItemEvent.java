package com.syvolin.cloud.newCloud.event;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Hands the cloud storage row and its learn-more views to whichever receiver fills them in.
 */
public class InitCloudLineItemEvent {
    public LinearLayout llCloudStorage;
    public Button btnLearnMore;
    public TextView txtLearnMore;

    public InitCloudLineItemEvent(LinearLayout llCloudStorage,
                                  Button btnLearnMore, TextView txtLearnMore) {
        this.llCloudStorage = llCloudStorage;
        this.btnLearnMore = btnLearnMore;
        this.txtLearnMore = txtLearnMore;
    }
}
