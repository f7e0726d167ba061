/*
 * Connects to a TLS server, shows the certificate chain it presents, and can add one chosen
 * certificate to a key store. main reads the options and loads the input key store, which by
 * default is jssecacerts under java.home, or cacerts when that file does not exist. It then builds
 * an SSLContext whose only trust manager wraps the default one made from that store, and runs a
 * handshake. Whether or not the handshake succeeds, the chain is read afterwards from the
 * wrapper's lastChain, and toHex prints the SHA-1 and MD5 fingerprints of each certificate. The
 * certificate the user picks is stored as a certificate entry in the output key store.
 */
package com.galtetia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class InstallCert
{
    private static String host;
    private static int port;

    private static String inKeyStorePath;
    private static String outKeyStorePath;

    //start of option configuration
    private static String[] OPTIONS = {"-h", "-p", "-inp", "-outp", "-in", "-out"};
    /**
     * Paired by index with OPTIONS, and printUsage receives both arrays together; an entry added
     * to one array must go at the same position in the other.
     */
    private static String[] OPTION_DESCRIPTIONS =
    {
            /*-h*/      "host",
            /*-p*/      "port",
            /*-inp*/     "in key store password",
            /*-outp*/    "out key store password",
            /*-in*/       "in key store",
            /*-out*/      "out key store"
    };
    private static String APP_TITLE = "Install Certificate ver. 1.0";
    //end of option configuration

    public static void main(String[] args) throws Exception
    {
        Hashtable options = Utility.parseArguments(args);

        host                = (String)options.get("-h");
        String portStr      = (String)options.get("-p");
        String inPassStr    = (String)options.get("-inp");
        String outPassStr   = (String)options.get("-outp");

        inKeyStorePath      = (String)options.get("-in");
        outKeyStorePath     = (String)options.get("-out");

        //host is required, otherwise print usage
        if (host == null || host.trim().length() <= 0)
        {
            Utility.printUsage(APP_TITLE, OPTIONS, OPTION_DESCRIPTIONS);
            return;
        }

        if (portStr == null)
        {
            portStr = "443";
        }

        // A non-numeric -p value makes parseInt throw, and the exception leaves main because main
        // declares throws Exception.
        port = Integer.parseInt(portStr);
        if (inPassStr == null || inPassStr.trim().length() <= 0)
        {
            // Used only when -inp is missing or blank; the same password unlocks the input store
            // in ks.load.
            inPassStr = "changeit";
        }

        char[] passWords = inPassStr.toCharArray();
        File file;
        if (inKeyStorePath == null || inKeyStorePath.trim().length() <= 0)
        {
            //Certificate is stored either in cacerts or jssecacerts, if jssecacerts is not exist, try cacerts
            inKeyStorePath = System.getProperty("java.home") + File.separator + "lib/security/jssecacerts";
            file = new File(inKeyStorePath);
            if (!file.exists())
            {
                inKeyStorePath = System.getProperty("java.home") + File.separator + "lib/security/cacerts";
                file = new File(inKeyStorePath);
            }
        }
        else
        {
            file = new File(inKeyStorePath);
        }

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

        // A missing input store ends the run before any network connection is made.
        if (file.exists())
        {
            InputStream in = new FileInputStream(file);
            ks.load(in, passWords);
            in.close();
        }
        else
        {
            System.err.println("key store file not exist");
            return;
        }

        SSLContext context = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // Only the first trust manager from the factory is wrapped, and the cast expects it to be
        // an X509TrustManager.
        X509TrustManager defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
        ChainCapturingTrustManager tm = new ChainCapturingTrustManager(defaultTrustManager);
        // The wrapper is the only trust manager, so the chain read later from tm.lastChain comes
        // from this context's handshake.
        context.init(null, new TrustManager[]{ tm }, null);
        SSLSocketFactory factory = context.getSocketFactory();

        System.out.println("Opening connection to " + host + ":" + port + "...");
        SSLSocket socket = (SSLSocket)factory.createSocket(host, port);
        // Limits each blocking read during the handshake to 10000 ms, so a server that never
        // answers does not hang the tool.
        socket.setSoTimeout(10000);

        //start handshake to get certificates from server
        try
        {
            System.out.println("Starting SSL handshake...");
            socket.startHandshake();
            socket.close();
            System.out.println();
            System.out.println("No errors, certificate is already trusted");
        }
        catch (SSLException ex)
        {
            // An SSLException, such as one for an untrusted chain, is only printed; execution
            // continues so the chain can still be shown and installed. Other IOExceptions
            // propagate out of main.
            System.out.println();
            ex.printStackTrace(System.out);
        }

        X509Certificate chain[] = tm.lastChain;

        if(chain == null)
        {
            // A null chain ends the run without touching any key store.
            System.out.println("Could not obtain server certificate chain");
            return;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

        System.out.println();
        System.out.println("Server sent " + chain.length + " certificate(s):");
        System.out.println();

        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        MessageDigest md5 = MessageDigest.getInstance("MD5");

        for (int i = 0 ; i < chain.length ; i ++)
        {
            X509Certificate cert = chain[i];
            System.out.println(" " + (i + 1) + " Subject " + cert.getSubjectDN());
            System.out.println("   Issuer  " + cert.getIssuerDN());

            // digest() resets each MessageDigest, so every fingerprint covers only that
            // certificate's encoding, and the two instances are reused across the loop.
            sha1.update(cert.getEncoded());
            System.out.println("   sha1    " + toHex(sha1.digest()));
            md5.update(cert.getEncoded());
            System.out.println("   md5     " + toHex(md5.digest()));
            System.out.println();
        }

        //out key store and its password have no default, so nothing can be added without them
        if (outKeyStorePath == null || outPassStr == null)
        {
            // The fingerprints are still shown without -out or -outp; only the install step needs
            // both of them.
            Utility.printUsage(APP_TITLE, OPTIONS, OPTION_DESCRIPTIONS);
            return;
        }

        System.out.println("Enter certificate to add to trusted keystore or 'q' to quit: [1]");

        int k;
        try
        {
            String lineSep = reader.readLine().trim();
            // Empty input picks the first certificate, the [1] default. Otherwise the number
            // becomes a zero-based index, for example "2" gives k = 1.
            k = lineSep.length() == 0 ? 0 : Integer.parseInt(lineSep) - 1;
        }
        catch (NumberFormatException e)
        {
            // Any non-numeric answer, including 'q', ends the run here without writing a key
            // store.
            System.out.println("KeyStore not changed");
            return;
        }

        X509Certificate cert = chain[k];
        // The alias joins the host and the one-based choice, for example host myhost and choice 2
        // give "myhost-2".
        String alias = host + "-" + (k + 1);
        ks.setCertificateEntry(alias, cert);

        // Both -out and -outp have no default; they were checked before the prompt, so both are
        // set here.
        OutputStream out = new FileOutputStream(outKeyStorePath);
        // Writes the whole in-memory store, which is the loaded input store plus the new entry, to
        // the output path with the output password; the input file is written only when both paths
        // are the same.
        ks.store(out, outPassStr.toCharArray());
        out.close();

        System.out.println();
        System.out.println(cert);
        System.out.println();
        System.out.println
        (
                "Added certificate to keystore " + outKeyStorePath + " using alias " + "'" + alias + "'"
        );
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Formats each byte as two lowercase hex digits followed by a space, for example {0x0A,
     * (byte)0xFF} gives "0a ff ". Masking with 0xff turns negative bytes into 0..255, so both
     * indexes stay inside HEX_DIGITS, and the buffer is sized at three characters per byte.
     */
    private static String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes)
        {
            int value = b & 0xff;
            sb.append(HEX_DIGITS[value >> 4]);
            sb.append(HEX_DIGITS[value & 15]);
            sb.append(' ');
        }
        return sb.toString();
    }

}
