/*
 * Abstract decoder base pairing SoapEncoding's shared message state with DecoderI's decode
 * contract.
 */
package ru.telbeza.core.communication.soap.encoding;

public abstract class SoapDecoder extends SoapEncoding implements DecoderI{

    
}
