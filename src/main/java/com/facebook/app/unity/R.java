package com.facebook.app.unity;

public final class R {
    private R() {}

    public static final class string {
        public static final int facebook_app_id = 2131755109;
        public static final int facebook_client_token = 2131755110;
        public static final int fb_login_protocol_scheme = 2131755114;

        private string() {}
    }
}
