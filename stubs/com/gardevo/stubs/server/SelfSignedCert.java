package com.gardevo.stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the certificate of the https promo host: a self-signed RSA certificate made once per
 * JVM with the JDK's own classes (its DER is written here, as the JDK has no public certificate
 * builder), the server's SSLContext, and a trust store (JKS) that a
 * client JVM names as javax.net.ssl.trustStore so it trusts this certificate.
 */
final class SelfSignedCert {

	static final String PASSWORD = "changeit";

	private static SelfSignedCert instance;

	final KeyPair keyPair;
	final X509Certificate certificate;
	final File trustStore;

	static synchronized SelfSignedCert get() throws IOException, GeneralSecurityException {
		if (instance == null) {
			instance = new SelfSignedCert(ContentServer.HTTPS_HOSTS);
		}
		return instance;
	}

	private SelfSignedCert(String[] hosts) throws IOException, GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		certificate = build(hosts);

		File dir = Files.createTempDirectory("content-server-tls").toFile();
		dir.deleteOnExit();
		trustStore = new File(dir, "truststore.jks");
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(null, null);
		store.setCertificateEntry("content-server", certificate);
		try (OutputStream out = new FileOutputStream(trustStore)) {
			store.store(out, PASSWORD.toCharArray());
		}
		trustStore.deleteOnExit();
	}

	/**
	 * The server side context, from the first TLS provider: under Robolectric that is Conscrypt,
	 * which it puts first, and the JDK's own TLS no longer starts once Conscrypt is first.
	 */
	SSLContext serverContext() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(null, null);
		keys.setKeyEntry("content-server", keyPair.getPrivate(), PASSWORD.toCharArray(),
				new X509Certificate[] { certificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		// its own trust managers: with none given, the provider would make and keep its default ones
		// now, before useAsProxy() names the trust store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private X509Certificate build(String[] hosts) throws IOException, GeneralSecurityException {
		byte[] sha256WithRsa = seq(oid(1, 2, 840, 113549, 1, 1, 11), new byte[] { 0x05, 0x00 });
		byte[] name = seq(tlv(0x31, seq(oid(2, 5, 4, 3), tlv(0x0C, "content-server".getBytes(StandardCharsets.UTF_8)))));
		long now = System.currentTimeMillis();
		byte[] validity = seq(time(new Date(now - 86400000L)), time(new Date(now + 3650L * 86400000L)));

		ByteArrayOutputStream names = new ByteArrayOutputStream();
		for (String host : hosts) {
			names.write(tlv(0x82, host.getBytes(StandardCharsets.US_ASCII)));
		}
		names.write(tlv(0x87, new byte[] { 127, 0, 0, 1 }));
		byte[] subjectAltName = seq(oid(2, 5, 29, 17), tlv(0x04, seq(names.toByteArray())));
		byte[] extensions = tlv(0xA3, seq(subjectAltName));

		// Issuer and subject are the same name, and the certificate is signed with its own key.
		// Unlike one from a public authority, it chains to nothing in the default trust store, so
		// a client accepts it only through the trust store written in the constructor.
		byte[] tbs = seq(tlv(0xA0, tlv(0x02, new byte[] { 2 })),
				tlv(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
				sha256WithRsa, name, validity, name, keyPair.getPublic().getEncoded(), extensions);

		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keyPair.getPrivate());
		signer.update(tbs);
		byte[] signature = signer.sign();
		byte[] bits = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bits, 1, signature.length);

		byte[] der = seq(tbs, sha256WithRsa, tlv(0x03, bits));
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	private static byte[] time(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tlv(0x17, format.format(date).getBytes(StandardCharsets.US_ASCII));
	}

	private static byte[] oid(int... arcs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(arcs[0] * 40 + arcs[1]);
		for (int i = 2; i < arcs.length; i++) {
			int value = arcs[i];
			int shift = 28;
			while (shift > 0 && (value >>> shift) == 0) {
				shift -= 7;
			}
			for (; shift > 0; shift -= 7) {
				out.write(0x80 | ((value >>> shift) & 0x7F));
			}
			out.write(value & 0x7F);
		}
		return tlv(0x06, out.toByteArray());
	}

	private static byte[] seq(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return tlv(0x30, out.toByteArray());
	}

	private static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.length;
		if (length < 0x80) {
			out.write(length);
		} else {
			int bytes = length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--) {
				out.write((length >>> (8 * i)) & 0xFF);
			}
		}
		out.write(content, 0, length);
		return out.toByteArray();
	}
}
