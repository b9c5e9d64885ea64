package com.caltarex.converter.interfaces;

/**
 * Streaming Converter Generic Interface.
 * This Interface defines VideoStreamingConverter methods
 * 
 */
public interface StreamingConverterItf extends ConverterItf
{

/**
 * Converts a stream
 * @param buffer
 * @param fromType
 * @param chunk
 */

    public byte[] convert(byte[] buffer,String fromType, int chunk);
}
