package com.syvolin.yicamerasdkcore.bean;

public class OpenIdInfo {
}
