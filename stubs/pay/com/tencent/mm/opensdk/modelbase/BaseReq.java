// Stand-in for the WeChat open SDK (payment only): there is no WeChat app here; see openapi.WXAPIFactory.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
