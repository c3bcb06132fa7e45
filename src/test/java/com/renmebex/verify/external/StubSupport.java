/*
 * Keeps one stub server for every caller in the class loader and points the app's API client at it
 * through a system property. Its helpers get a real bearer token for the seed account, spin the
 * main looper until a condition holds, and build encrypted payloads in the format AesHelper
 * documents.
 */
package com.renmebex.verify.external;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.models.LoginRequest;
import com.renmebex.verify.external.utils.Constants;
import com.renmebex.verify.external.utils.SessionManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.VerifyStubServer;

/** Starts the stub server once per run, signs the seed account in, and waits on the main looper. */
public final class StubSupport {

    /**
     * Must match an approved account in stubs/seed.json, since the stub's login refuses pending or
     * otherwise unapproved organisations with 403.
     */
    public static final String EMAIL = "verifier@acme.example";
    public static final String PASSWORD = "Verify#2026";

    private static VerifyStubServer stub;

    /**
     * Synchronized so that concurrent first calls still create only one server.
     */
    public static synchronized VerifyStubServer stub() throws Exception {
        if (stub == null) {
            // Port 0 lets the OS choose a free port, and the seed path is resolved from the
            // working directory.
            stub = new VerifyStubServer(0, Paths.get("stubs", "seed.json"));
            // Set only when the server is first made, so every later call returns the same
            // address.
            System.setProperty(ApiClient.BASE_URL_PROPERTY, stub.baseUrl());
        }
        return stub;
    }

    /** Saves a token that the stub issued for the seed account; returns it. */
    public static String signIn() throws Exception {
        stub();
        // Each login issues a fresh token that the stub keeps until a logout call. A non-2xx reply
        // leaves body() null, and this line throws.
        String token = ApiClient.getService().login(new LoginRequest(EMAIL, PASSWORD)).execute().body().data.token;
        new SessionManager(RuntimeEnvironment.getApplication()).saveToken(token);
        return token;
    }

    /** Idles the main looper until the condition holds, for at most about ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds with a 25 ms sleep give about ten seconds plus idling time. The condition is
        // tested right after each idle, so one that already holds returns without sleeping.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("The condition never held");
    }

    /** A QR payload in the format of AesHelper's doc comment, with a fixed IV. */
    public static String aesPayload(String plain) throws Exception {
        // SHA-256 turns the shared key string into 32 bytes, so the cipher runs AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(Constants.AES_KEY.getBytes(StandardCharsets.UTF_8));
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] ct = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Output is the 16-byte IV followed by the ciphertext, in Base64 without line breaks. A
        // 5-byte plaintext pads to one 16-byte block, giving 32 bytes and a 44-character string.
        byte[] all = new byte[16 + ct.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(ct, 0, all, 16, ct.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }
}
