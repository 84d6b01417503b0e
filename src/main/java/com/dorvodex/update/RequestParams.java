/*
 * Collects request parameters in insertion order, builds a URL-encoded query string from them, and
 * computes an MD5 signature over the unencoded parameters sorted by key. The signature is taken
 * from the stored pairs only, so it must be made after the last put and before any pair that is
 * not meant to be covered.
 */
package com.dorvodex.update;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query parameters in the order they are put; every value is kept as String.valueOf(value).
 */
public class RequestParams {

    /**
     * Putting a key again replaces its value but keeps its first position. A null value is stored
     * as the text "null".
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestParams put(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    /** "k1=v1&k2=v2&...&name=value", every key and value URL-encoded (UTF-8, form style: space is "+"). */
    public String buildQuery(String name, String value) {
        StringBuilder query = new StringBuilder();
        // Every pair is followed by '&', so the final name=value pair always closes the string.
        // With no parameters the result is just "name=value".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
        }
        return query.append(encode(name)).append('=').append(encode(value)).toString();
    }

    /**
     * The signature of the parameters: the lowercase hex MD5 of the UTF-8 bytes of "k1=v1&k2=v2&..." with the
     * parameters sorted by key (String order) and keys and values as put (not URL-encoded). The "sign"
     * parameter itself is not part of it (it is added by buildQuery).
     */
    public String makeSign() {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys by String.compareTo, which puts uppercase before lowercase:
        // "B" sorts ahead of "a". Signing does not reorder the query itself.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(Charset.forName("UTF-8")));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with leading
            // zeros, so the result is always 32 lowercase hex characters even when the digest
            // starts with a zero byte.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            // Form encoding: a space becomes "+", '*' is kept as is, and '~' becomes "%7E".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
