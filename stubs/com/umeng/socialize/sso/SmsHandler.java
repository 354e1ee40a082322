// Stand-in for Umeng social SDK: SSO handler for SMS.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(SHARE_MEDIA.SMS, 5652);
    }
}
