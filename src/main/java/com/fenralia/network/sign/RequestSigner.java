package com.fenralia.network.sign;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Signs a request: SHA-256 over the app secret, the path, the params sorted by name, the time and
 * a fresh sequence. The server recomputes it with the same secret.
 */
public class RequestSigner {

    public static final String SIGN_FUNC_ID = "SHA256-1";

    public static SignResult sign(Map<String, Object> params, String host, String path, String appKey, String appSecret) {
        SignResult result = new SignResult();
        result.apiKey = appKey;
        result.apiSequence = UUID.randomUUID().toString();
        result.time = String.valueOf(System.currentTimeMillis());
        result.signFuncID = SIGN_FUNC_ID;
        result.signature = signature(params, path, result.time, result.apiSequence, appSecret);
        return result;
    }

    /**
     * sha256(secret + "&" + path + "&" + k1=v1&k2=v2... (sorted, null values left out) + "&" + time + "&" + sequence), hex.
     */
    public static String signature(Map<String, ?> params, String path, String time, String sequence, String appSecret) {
        StringBuilder text = new StringBuilder().append(appSecret).append('&').append(path);
        if (params != null) {
            for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
                if (entry.getValue() != null) {
                    text.append('&').append(entry.getKey()).append('=').append(entry.getValue());
                }
            }
        }
        text.append('&').append(time).append('&').append(sequence);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
