/*
 * Unit tests for SDPMessage: each builds an offer text, parses it and checks the per-medium values
 * the getters return. Together they cover a full two-medium offer, a medium declined with port 0,
 * CRLF line ends, offers carrying only one medium, and an offer delivered as the "sdp" field of a
 * JSON message through StreamConfiguration.
 */
package com.pelvovik.library;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

public class SDPMessageTest {

    private static final String OFFER = "v=0\no=- 1 1 IN IP4 10.0.0.9\ns=call\nt=0 0\n"
            + "m=audio 5004 RTP/AVP 0\nc=IN IP4 10.0.0.7\na=rtpmap:0 PCMU/8000/1\n"
            + "m=video 15006 RTP/SAVP 96\nc=IN IP4 10.0.0.8\na=rtpmap:96 H264/90000\n";

    @Test
    public void anOfferGivesEachMediumItsAddressPortProtocolAndRtpmap() {
        SDPMessage sdp = new SDPMessage(OFFER);

        // From "m=audio 5004 RTP/AVP 0" come port and protocol; the rtpmap "0 PCMU/8000/1" gives
        // payload type 0, encoding PCMU, rate 8000 and 1 channel.
        assertEquals("10.0.0.7", sdp.getAudioIp());
        assertEquals(5004, sdp.getAudioPort());
        assertEquals("RTP/AVP", sdp.getAudioProtocol());
        assertEquals(0, sdp.getAudioPayloadType());
        assertEquals("PCMU", sdp.getAudioEncoding());
        assertEquals(8000, sdp.getAudioSampleRate());
        assertEquals(1, sdp.getAudioChannels());

        // The video rtpmap "96 H264/90000" has no channel part, so no channel count is checked for
        // video.
        assertEquals("10.0.0.8", sdp.getVideoIp());
        assertEquals(15006, sdp.getVideoPort());
        assertEquals("RTP/SAVP", sdp.getVideoProtocol());
        assertEquals(96, sdp.getVideoPayloadType());
        assertEquals("H264", sdp.getVideoEncoding());
        assertEquals(90000, sdp.getVideoSampleRate());
    }

    /** A medium offered on port 0 (declined) keeps no port; an offer with CRLF line ends is read whole. */
    @Test
    public void aDeclinedMediumKeepsNoPortAndACrlfOfferIsRead() {
        SDPMessage declined = new SDPMessage(OFFER.replace("m=video 15006", "m=video 0"));
        assertEquals(0, declined.getVideoPort());
        assertEquals(5004, declined.getAudioPort());

        SDPMessage crlf = new SDPMessage(OFFER.replace("\n", "\r\n"));
        assertEquals(5004, crlf.getAudioPort());
        assertEquals("10.0.0.8", crlf.getVideoIp());
        assertEquals("H264", crlf.getVideoEncoding());
    }

    /** An offer with one medium only reads that medium; the other keeps its defaults. */
    @Test
    public void anOfferOfOneMediumOnlyIsRead() {
        // Cutting at "m=video" keeps the session lines and the audio section; the second offer
        // below removes only that audio section from the full text, leaving the session lines and
        // video.
        String audio = OFFER.substring(0, OFFER.indexOf("m=video"));
        SDPMessage audioOnly = new SDPMessage(audio);
        assertEquals("PCMU", audioOnly.getAudioEncoding());
        assertEquals(0, audioOnly.getVideoPort());

        SDPMessage videoOnly = new SDPMessage(OFFER.replace(audio.substring(audio.indexOf("m=audio")), ""));
        assertEquals("H264", videoOnly.getVideoEncoding());
        assertEquals(0, videoOnly.getAudioPort());
    }

    /** The call parameters' offer, CRLF as SDP is sent, reaches SDPMessage with plain line ends. */
    @Test
    public void theCallParametersOfferIsReadWithItsCrlfLineEnds() {
        JsonObject callParams = new JsonObject();
        callParams.addProperty("sdp", OFFER.replace("\n", "\r\n"));
        StreamConfiguration configuration = new StreamConfiguration();
        // The JSON's "sdp" string is the CRLF form of OFFER, so the checks below expect the same
        // values as the plain-newline parse.
        configuration.updateWithJSONMessage(callParams);

        assertEquals(5004, configuration.getSdpMessage().getAudioPort());
        assertEquals("10.0.0.8", configuration.getSdpMessage().getVideoIp());
    }
}
