/*
 * Groups a list of CloudImageInfos, initially empty, with iv and method strings.
 */
package com.syvolin.yicamerasdkcore.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudImageInfoObject {
    public List<CloudImageInfos> images = new ArrayList<>();
    public String iv;
    public String method;
}
