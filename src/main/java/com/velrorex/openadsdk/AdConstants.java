package com.velrorex.openadsdk;

/**
 * ad canstants to provide 3 party define
 */
public class AdConstants {
    /**
     * Keys for the third-party ad and tracking channels, kept as plain lowercase strings.
     */
    public final static String APPSFLYER = "appsflyer";

    public final static String FACEBOOK = "facebook";

    public final static String TAPJOY = "tapjoy";

    public final static String FIREBASE = "firebase";

}
