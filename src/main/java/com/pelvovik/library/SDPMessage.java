/*
 * Parses an SDP text once, in the constructor, into separate audio and video fields that callers
 * then read through the getters. Regex scans over a one-line copy of the text take the port, IPv4
 * address and RTP profile from the m=audio and m=video sections. A second pass over the original
 * text splits the first a=rtpmap attribute of each section into payload type, encoding name, clock
 * rate and, for audio, channel count. Any value not found keeps its Java default, null for strings
 * and 0 for numbers, and every field can still be overwritten through its setter afterwards.
 */
package com.pelvovik.library;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDPMessage {

    /**
     * %s is filled with audio or video. The lazy .*? stops at the first " c=IN IP4 " plus dotted
     * address after the m= token, so a section with no c= line of its own runs on to a later
     * section's c= line.
     */
    private static final String kMediaPattern = "m=(%s)(.*?) c=IN IP4 \\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
    private static final String kIpPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
    /**
     * Only four or five digits qualify, so in "m=audio 5004 RTP/AVP 0" the first hit is 5004. A
     * shorter port is skipped; the first later four- or five-digit run in the section is taken if
     * there is one, else the field stays 0.
     */
    private static final String kPortPattern = "\\d{4,5}";
    /**
     * Accepts both RTP/AVP and RTP/SAVP, since S? makes the S optional.
     */
    private static final String kProtocolPattern = "RTP\\/S?AVP";

    private String mAudioIp;
    private int mAudioPort;
    private String mAudioEncoding;
    private String mAudioProtocol;
    private int mAudioPayloadType;
    private int mAudioSampleRate;
    private int mAudioChannels;

    private String mVideoIp;
    private int mVideoPort;
    private String mVideoEncoding;
    private String mVideoProtocol;
    private int mVideoPayloadType;
    private int mVideoSampleRate;


    public String getAudioIp() {
        return mAudioIp;
    }

    public void setAudioIp(String audioIp) {
        mAudioIp = audioIp;
    }

    public int getAudioPort() {
        return mAudioPort;
    }

    public void setAudioPort(int audioPort) {
        mAudioPort = audioPort;
    }

    /**
     * Text that is not a decimal int stores 0 instead of throwing, and so do null and an empty
     * split token; the other String setters behave the same way.
     */
    public void setAudioPort(String audioPort) {
        try {
            setAudioPort(Integer.parseInt(audioPort));
        } catch (NumberFormatException e) {
            setAudioPort(0);
        }
    }

    public String getAudioEncoding() {
        return mAudioEncoding;
    }

    public void setAudioEncoding(String audioEncoding) {
        mAudioEncoding = audioEncoding;
    }

    public String getAudioProtocol() {
        return mAudioProtocol;
    }

    public void setAudioProtocol(String audioProtocol) {
        mAudioProtocol = audioProtocol;
    }

    public int getAudioPayloadType() {
        return mAudioPayloadType;
    }

    public void setAudioPayloadType(int audioPayloadType) {
        mAudioPayloadType = audioPayloadType;
    }

    public void setAudioPayloadType(String audioPayloadType) {
        try {
            setAudioPayloadType(Integer.parseInt(audioPayloadType));
        } catch (NumberFormatException e) {
            setAudioPayloadType(0);
        }
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        mAudioSampleRate = audioSampleRate;
    }

    public void setAudioSampleRate(String audioSampleRate) {
        try {
            setAudioSampleRate(Integer.parseInt(audioSampleRate));
        } catch (NumberFormatException e) {
            setAudioSampleRate(0);
        }
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        mAudioChannels = audioChannels;
    }

    public void setAudioChannels(String audioChannels) {
        try {
            setAudioChannels(Integer.parseInt(audioChannels));
        } catch (NumberFormatException e) {
            setAudioChannels(0);
        }
    }

    public String getVideoIp() {
        return mVideoIp;
    }

    public void setVideoIp(String videoIp) {
        mVideoIp = videoIp;
    }

    public int getVideoPort() {
        return mVideoPort;
    }

    public void setVideoPort(int videoPort) {
        mVideoPort = videoPort;
    }

    public void setVideoPort(String videoPort) {
        try {
            setVideoPort(Integer.parseInt(videoPort));
        } catch (NumberFormatException e) {
            setVideoPort(0);
        }
    }

    public String getVideoEncoding() {
        return mVideoEncoding;
    }

    public void setVideoEncoding(String videoEncoding) {
        mVideoEncoding = videoEncoding;
    }

    public String getVideoProtocol() {
        return mVideoProtocol;
    }

    public void setVideoProtocol(String videoProtocol) {
        mVideoProtocol = videoProtocol;
    }

    public int getVideoPayloadType() {
        return mVideoPayloadType;
    }

    public void setVideoPayloadType(int videoPayloadType) {
        mVideoPayloadType = videoPayloadType;
    }

    public void setVideoPayloadType(String videoPayloadType) {
        try {
            setVideoPayloadType(Integer.parseInt(videoPayloadType));
        } catch (NumberFormatException e) {
            setVideoPayloadType(0);
        }
    }

    public int getVideoSampleRate() {
        return mVideoSampleRate;
    }

    public void setVideoSampleRate(int videoSampleRate) {
        mVideoSampleRate = videoSampleRate;
    }

    public void setVideoSampleRate(String videoSampleRate) {
        try {
            setVideoSampleRate(Integer.parseInt(videoSampleRate));
        } catch (NumberFormatException e) {
            setVideoSampleRate(0);
        }
    }


    /**
     * A null argument throws NullPointerException from the first replace call.
     */
    public SDPMessage(String sdpString) {
        setComponentsFromSdp(sdpString);
    }

    private void setComponentsFromSdp(String sdp) {
        // \r is dropped and \n becomes a space, so . can run from the m= line to the c= line.
        String sdpForPattern = sdp.replace("\r", "").replace("\n", " ");
        Pattern mediaPattern;
        Pattern pattern;
        Matcher matcher;


        // When there is no audio match, audioSdp stays empty, so the later scans find nothing and
        // the audio port, address and protocol stay unset.
        mediaPattern = Pattern.compile(String.format(kMediaPattern, "audio"));
        matcher = mediaPattern.matcher(sdpForPattern);
        String audioSdp = "";
        if (matcher.find()) {
            audioSdp = matcher.group();
        }

        mediaPattern = Pattern.compile(String.format(kMediaPattern, "video"));
        matcher = mediaPattern.matcher(sdpForPattern);
        String videoSdp = "";
        if (matcher.find()) {
            videoSdp = matcher.group();
        }

        pattern = Pattern.compile(kPortPattern);
        matcher = pattern.matcher(audioSdp);
        if (matcher.find()) setAudioPort(matcher.group());
        matcher = pattern.matcher(videoSdp);
        if (matcher.find()) setVideoPort(matcher.group());

        // The address comes from the c= line, because the m= line holds no dotted quad; octets are
        // matched only as one to three digits, with no 0–255 range check.
        pattern = Pattern.compile(kIpPattern);
        matcher = pattern.matcher(audioSdp);
        if (matcher.find()) setAudioIp(matcher.group());
        matcher = pattern.matcher(videoSdp);
        if (matcher.find()) setVideoIp(matcher.group());

        pattern = Pattern.compile(kProtocolPattern);
        matcher = pattern.matcher(audioSdp);
        if (matcher.find()) setAudioProtocol(matcher.group());
        matcher = pattern.matcher(videoSdp);
        if (matcher.find()) setVideoProtocol(matcher.group());


        // Audio RTPMAP: audio encoding, sample rate, channels
        int audioStart = sdp.indexOf("m=audio");
        // This pass reads the original text, so the "\n" before the next m= line is still there to
        // bound the search.
        audioSdp = audioStart < 0 ? "" : sdp.substring(audioStart);
        int audioMap = audioSdp.indexOf("a=rtpmap:");
        int audioNext = audioSdp.indexOf("\nm=");
        // Only an a=rtpmap before the next m= line is used; without m=audio or such a line these
        // fields keep their defaults. The class splits on
        // whitespace, '+', '/' and ':'. Example: "a=rtpmap:0 PCMU/8000/1\n..." gives a=rtpmap, 0,
        // PCMU, 8000, 1.
        if (audioMap >= 0 && (audioNext < 0 || audioMap < audioNext)) {
            String[] audioValues = audioSdp.substring(audioMap).split("[\\s+/:]");

            setAudioPayloadType(audioValues[1].trim());
            setAudioEncoding(audioValues[2].trim());
            setAudioSampleRate(audioValues[3].trim());
            // With CRLF line ends and no channel part, as in "PCMU/8000\r\n", element 4 is the
            // empty token between \r and \n, so channels become 0.
            setAudioChannels(audioValues[4].trim());
        }

        // Video RTPMAP: video encoding, sample rate
        int videoStart = sdp.indexOf("m=video");
        if (videoStart >= 0) {
            // Unlike the audio block, this search is not bounded by a following m= line, so the
            // first a=rtpmap anywhere after m=video is used.
            videoSdp = sdp.substring(videoStart);
            // The same split applies to video, and these fields keep their defaults without m=video.
            // Example: "a=rtpmap:96 H264/90000" gives payload 96, encoding H264 and rate 90000.
            String[] videoValues = videoSdp.substring(videoSdp.indexOf("a=rtpmap:")).split("[\\s+/:]");

            setVideoPayloadType(videoValues[1].trim());
            setVideoEncoding(videoValues[2].trim());
            setVideoSampleRate(videoValues[3].trim());
        }
    }
}
