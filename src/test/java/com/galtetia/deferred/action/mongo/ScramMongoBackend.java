package com.galtetia.deferred.action.mongo;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test fixture: the in-memory MongoDB server of mongo-java-server, extended to sign one user in
 * with SCRAM-SHA-1 as the 2.x driver's DB.authenticate asks (the served backend has no sign-in).
 */
public class ScramMongoBackend extends MemoryBackend {
	private final String user, password;
	private final byte[] salt = new byte[16];
	private String clientFirstBare, serverFirst, nonce;
	private byte[] saltedPassword;

	public ScramMongoBackend(String user, String password) {
		this.user = user;
		this.password = password;
		new SecureRandom().nextBytes(salt);
	}

	@Override
	public Document handleCommand(Channel channel, String db, String command, Document query) {
		try {
			if ("saslStart".equals(command))
				return first(new String(((BinData) query.get("payload")).getData(), "UTF-8"));
			if ("saslContinue".equals(command))
				return next(new String(((BinData) query.get("payload")).getData(), "UTF-8"));
		} catch (Exception e) {
			return new Document("ok", 0.0).append("errmsg", e.toString()).append("code", 18);
		}
		return super.handleCommand(channel, db, command, query);
	}

	private Document first(String msg) throws Exception {
		clientFirstBare = msg.substring(msg.indexOf("n=", 1));
		String name = attr(clientFirstBare, "n");
		if (!user.equals(name))
			throw new Exception("Authentication failed.");
		byte[] r = new byte[18];
		new SecureRandom().nextBytes(r);
		nonce = attr(clientFirstBare, "r") + Base64.getEncoder().encodeToString(r);
		serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=4096";
		String digest = hex(MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes("UTF-8")));
		saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(digest.toCharArray(), salt, 4096, 160)).getEncoded();
		return reply(false, serverFirst);
	}

	private Document next(String msg) throws Exception {
		if (!msg.contains(",p="))
			return reply(true, "");
		String withoutProof = msg.substring(0, msg.indexOf(",p="));
		if (!nonce.equals(attr(msg, "r")))
			throw new Exception("Authentication failed.");
		String authMessage = clientFirstBare + "," + serverFirst + "," + withoutProof;
		byte[] clientKey = hmac(saltedPassword, "Client Key");
		byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
		byte[] signature = hmac(storedKey, authMessage);
		byte[] proof = Base64.getDecoder().decode(attr(msg, "p"));
		for (int i = 0; i < proof.length; i++)
			proof[i] ^= signature[i];
		if (!MessageDigest.isEqual(storedKey, MessageDigest.getInstance("SHA-1").digest(proof)))
			throw new Exception("Authentication failed.");
		byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
		return reply(false, "v=" + Base64.getEncoder().encodeToString(serverSignature));
	}

	private static Document reply(boolean done, String payload) throws Exception {
		return new Document("conversationId", 1).append("done", done)
				.append("payload", new BinData(payload.getBytes("UTF-8"))).append("ok", 1.0);
	}

	private static String attr(String msg, String key) {
		for (String part : msg.split(","))
			if (part.startsWith(key + "="))
				return part.substring(key.length() + 1);
		return null;
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes("UTF-8"));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
