/*
 * Checks ProtocolRequest's packet rules with no network: EchoRequest builds request packets, and
 * hand-made replies go to onReceive. A request starts with the 32-byte session token, then a
 * header with version, encrypt type, act and appId in little-endian order. The header also carries
 * a 4-character MD5 fragment chosen by an offset byte. From byte 64 comes the body: plain for type
 * 0, gzip for 1, AES for 4. A reply with a bad fragment or no ResultCode gives -2, and header
 * status 2 or 18 clears login state.
 */
package com.baidu.platformsdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.baidu.mobstat.HexEncoder;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The packet rules of ProtocolRequest: request header and body types, reply checksum, decryption and header status. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolPacketTest {
    /**
     * 16 ASCII bytes, an AES-128 key length. Used to encrypt test replies and to decrypt request
     * bodies.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    /**
     * Exactly 32 bytes, the size of the token field at the start of every request packet.
     */
    private static final byte[] TOKEN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".getBytes(StandardCharsets.US_ASCII);

    private Context context;
    private ProtocolContext protocol;

    /** Sends {"Say":"hi"} and hands the reply's "Echo" field back as its data. */
    static final class EchoRequest extends ProtocolRequest<String> {
        EchoRequest(Context context, int encryptType) {
            super(context, "http://127.0.0.1/", ProtocolContext.getInstance());
            setEncryptType(encryptType);
            // act 300 is 0x012C, which appears in the header as the little-endian bytes 44, 1.
            act = 300;
        }

        @Override
        protected JSONObject buildRequestBody(ProtocolContext context) throws org.json.JSONException {
            return new JSONObject().put("Say", "hi");
        }

        @Override
        protected boolean parseResponse(ProtocolContext context, int code, Pair2<String, String> pair, JSONObject json) {
            // The Echo field becomes the data later passed to the callback; returning true marks
            // the reply as parsed.
            pair.second = json.optString("Echo");
            return true;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        protocol = ProtocolContext.getInstance();
        // 0x0102030405 has five distinct non-zero bytes, so the check 5,4,3,2,1,0,0,0 catches a
        // wrong byte order or field width.
        protocol.appId = 0x0102030405L;
        SessionData session = new SessionData();
        session.token = TOKEN;
        session.sessionKey = KEY;
        protocol.setSession(session);
    }

    @After
    public void tearDown() {
        protocol.setSession(null);
        LoginSession.InstanceHolder.instance.loginUser = null;
    }

    @Test
    public void requestHeaderAndBodyForEachEncryptType() throws Exception {
        for (int et : new int[]{0, 1, 4}) {
            byte[] packet = new EchoRequest(context, et).buildPacket();
            assertArrayEquals(TOKEN, Arrays.copyOfRange(packet, 0, 32));
            assertArrayEquals(new byte[]{3, 0, (byte) et, 44, 1}, Arrays.copyOfRange(packet, 32, 37)); // version 3, et, act 300 (LE)
            assertArrayEquals(new byte[]{5, 4, 3, 2, 1, 0, 0, 0}, Arrays.copyOfRange(packet, 42, 50)); // appId LE
            byte[] body = Arrays.copyOfRange(packet, 64, packet.length);
            // Byte 37 says where the fragment starts in the body's MD5 hex string. For example,
            // offset 6 means hex characters 6 to 9 must equal the ASCII at bytes 38 to 41.
            int offset = packet[37];
            assertEquals(HexEncoder.md5Hex(body, false).substring(offset, offset + 4),
                    new String(packet, 38, 4, StandardCharsets.US_ASCII));
            // Undoes the body encoding for each type with the session key; the body must read as
            // the JSON built in buildRequestBody.
            byte[] plain = et == 0 ? body : et == 1 ? gunzip(body) : AesCipher.decrypt(KEY, body);
            assertEquals("hi", new JSONObject(new String(plain, StandardCharsets.UTF_8)).getString("Say"));
        }
    }

    @Test
    public void replyIsCheckedDecryptedAndParsedForEachEncryptType() throws Exception {
        byte[] json = "{\"ResultCode\":\"0\",\"Echo\":\"back\"}".getBytes(StandardCharsets.UTF_8);
        for (int et : new int[]{0, 1, 4}) {
            byte[] body = et == 0 ? json : et == 1 ? gzip(json) : AesCipher.encrypt(KEY, json);
            // Every request is created with type 4, so decoding follows the type byte in the reply
            // header, not the request's own setting.
            EchoRequest request = new EchoRequest(context, 4);
            request.onReceive(reply(et, 0, body, false));
            assertEquals(0, request.mResultCode);
            assertEquals("back", replyData(request));
        }

        EchoRequest tampered = new EchoRequest(context, 0);
        // One changed fragment character must fail the checksum and give -2.
        tampered.onReceive(reply(0, 0, json, true));
        assertEquals(-2, tampered.mResultCode);

        EchoRequest noCode = new EchoRequest(context, 0);
        // A reply whose checksum is right but whose JSON lacks ResultCode is also -2.
        noCode.onReceive(reply(0, 0, "{\"Echo\":\"x\"}".getBytes(StandardCharsets.UTF_8), false));
        assertEquals(-2, noCode.mResultCode);
    }

    @Test
    public void status2DropsSessionAndLogin() throws Exception {
        LoginSession.InstanceHolder.instance.loginUser = new CachedLoginUser();
        EchoRequest request = new EchoRequest(context, 4);
        // An empty body whose header carries status 2.
        request.onReceive(reply(0, 2, new byte[0], false));

        assertEquals(2, request.mResultCode);
        assertEquals("登录状态已失效，请重新登录", request.mResultDesc); // from res/raw/bdp_error
        // Status 2 drops both the session and the logged-in user.
        assertNull(protocol.getSession());
        assertNull(LoginSession.InstanceHolder.instance.loginUser);
    }

    @Test
    public void status18LogsOutAndForgetsAutoLogin() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance(context);
        prefs.putString("nativeAutoLogin", "cached");
        LoginSession.InstanceHolder.instance.loginUser = new CachedLoginUser();
        EchoRequest request = new EchoRequest(context, 4);
        request.onReceive(reply(0, 18, new byte[0], false));

        assertEquals(18, request.mResultCode);
        assertNull(LoginSession.InstanceHolder.instance.loginUser);
        // Unlike status 2, status 18 keeps the session but removes the user and the stored
        // nativeAutoLogin value.
        assertNotNull(protocol.getSession());
        assertNull(prefs.prefs.getString("nativeAutoLogin", null));
    }

    /** Base64 of a 32-byte reply header (type, status LE at 3, checksum offset and fragment) and the body. */
    static byte[] reply(int et, int status, byte[] body, boolean badChecksum) {
        // Status 18, for example, is written as bytes 18,0,0,0. Byte 7 sets the offset to 6 to
        // match substring(6, 10). badChecksum swaps the fragment's first character between 0 and
        // 1, so it always differs.
        byte[] packet = new byte[32 + body.length];
        packet[0] = (byte) et;
        for (int i = 0; i < 4; i++) {
            packet[3 + i] = (byte) (status >> (8 * i));
        }
        packet[7] = 6;
        String fragment = HexEncoder.md5Hex(body, false).substring(6, 10);
        if (badChecksum) {
            fragment = fragment.charAt(0) == '0' ? "1" + fragment.substring(1) : "0" + fragment.substring(1);
        }
        System.arraycopy(fragment.getBytes(StandardCharsets.US_ASCII), 0, packet, 8, 4);
        System.arraycopy(body, 0, packet, 32, body.length);
        return Base64.getEncoder().encode(packet);
    }

    private static String replyData(EchoRequest request) {
        final String[] data = new String[1];
        // dispatchCallback is expected to call back before returning; the one-element array
        // carries the data out of the lambda.
        request.dispatchCallback((code, msg, d) -> data[0] = d);
        return data[0];
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
