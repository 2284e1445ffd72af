/*
 * Carries the data for a cloud video playback request: nickname, uid, a time value and two flags,
 * each set by a constructor and also readable through public fields.
 */
package com.syvolin.cloud.event;

public class CloudVideoPlayEvent {

    public String nickName;
    public String uid;
    /**
     * The -1L default never survives construction, because both constructors assign mTime from the
     * argument, even a null one.
     */
    public Long mTime = -1L;
    public boolean needPincode;
    public boolean clearTop;

    public CloudVideoPlayEvent(String nickName, String uid, Long mTime, boolean needPincode) {
        // Delegates to the five-argument constructor with clearTop set to false.
        this(nickName,uid,mTime,needPincode,false);
    }

    public CloudVideoPlayEvent(String nickName,String uid,Long mTime,boolean needPincode,boolean clearTop){
        this.nickName = nickName;
        this.uid = uid;
        this.mTime = mTime;
        this.needPincode = needPincode;
        this.clearTop = clearTop;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUid() {
        return uid;
    }

    public Long getmTime() {
        return mTime;
    }

    public boolean isNeedPincode() {
        return needPincode;
    }

    public boolean isClearTop() {
        return clearTop;
    }
}
