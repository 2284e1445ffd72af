/*
 * Groups subscription state codes with tutorial video URLs and a storage path.
 */
package com.syvolin.cloud.newCloud;

public class CloudConst {

    /**
     * State codes step by ten, from 0 for no order up to 50 for expiry, so code that compares them
     * must use these exact values.
     */
    public final static int SUBSCRIPTION_STATE_NO_ORDER = 0;
    public final static int SUBSCRIPTION_STATE_INIT = 10;
    public final static int SUBSCRIPTION_STATE_USING = 20;
    public final static int SUBSCRIPTION_STATE_CANCEL = 30;
    public final static int SUBSCRIPTION_STATE_AUTORENEW_FAIL = 40;
    public final static int SUBSCRIPTION_STATE_EXPIRE = 50;

    /**
     * The URL is split over two literals, which the compiler joins into one constant string.
     */
    public static final String CLOUD_INTRO_VIDEO_DEF_URL = "http://media.example/publicfiles/" +
            "tutorial/CloudStorage_Tutorial_en_us.mp4";
    public static final String CLOUD_INTRO_VIDEO_DEF_URL_NEW = "http://files.example/cloud/bindvideo.mp4";
    public static final String CLOUD_STORAGE_PATH = "/.ants/home/cloud_storage/";

}
