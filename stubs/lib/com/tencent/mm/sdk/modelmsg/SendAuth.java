/*
 * Stand-in for the WeChat SDK: the sign-in request and its response. Resp reads its fields from a
 * Bundle under the keys "errCode" (int), "state" and "code" (strings); an absent errCode reads as
 * ERR_NOT_FROM_WECHAT.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {

        /** Any value but 0 (success) for a bundle that carries no result. */
        private static final int ERR_NOT_FROM_WECHAT = -1;

        /** Response type of a sign-in; any value other than ConstantsAPI.COMMAND_PAY_BY_WX. */
        private static final int TYPE_SENDAUTH = 1;

        public String state;
        public String code;

        public Resp(Bundle bundle) {
            errCode = bundle.getInt("errCode", ERR_NOT_FROM_WECHAT);
            state = bundle.getString("state");
            code = bundle.getString("code");
        }

        @Override
        public int getType() {
            return TYPE_SENDAUTH;
        }
    }
}
