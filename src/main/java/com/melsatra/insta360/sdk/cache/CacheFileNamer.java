/*
 * Turns a url into a fixed-length file name by hashing its UTF-8 bytes with MD5, so equal urls
 * always get the same name.
 */
package com.melsatra.insta360.sdk.cache;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cache file after its url, so one url always maps to the same file.
 */
public class CacheFileNamer {

    /**
     * The MD5 of the url as 32 hex digits.
     */
    public String generateName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number. The 032 width puts back the leading
            // zeros that BigInteger drops, so the name is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
