package com.media.tool.interfaces;

/**
 * Receives what the extractor demuxes: msgType is a packet or meta type of MediaExtractor, data the
 * bytes and len the time stamp of a packet.
 */
public interface ExtractorListener {
    void OnExtractorMsg(int msgType, byte[] data, int len);
}
