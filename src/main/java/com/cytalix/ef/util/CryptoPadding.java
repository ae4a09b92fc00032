package com.cytalix.ef.util;

/**
 * Interface for any padding classes to be used with encryption algorithms.
 */
public interface CryptoPadding {

    /**
     * Add padding characters to the provided data. The padded data should be a multiple of the
     * encryption block size.
     *
     * @param data the data to add padding to
     * @param blockSize the block size of the encryption algorithm
     * @return the padded data
     */
    byte[] addPadding(byte[] data, int blockSize);

    /**
     * Remove padding characters from the provided data.
     *
     * @param data the data to remove padding from
     * @param blockSize the block size of the encryption algorithm
     * @return the unpadded data
     */
    byte[] removePadding(byte[] data, int blockSize);

}
