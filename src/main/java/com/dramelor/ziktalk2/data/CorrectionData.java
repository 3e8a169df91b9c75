/*
 * Plain holder of two sentences and a traces byte array.
 */
package com.dramelor.ziktalk2.data;

public class CorrectionData{
    public String originalSentence;
    public byte[] traces;
    public String correctedSentence;
}
