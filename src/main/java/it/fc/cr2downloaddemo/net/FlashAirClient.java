/*
 * Static helpers for HTTP GETs. get rewrites a URL that starts with CARD to the flashair.url
 * prefix and returns the connection's input stream. fetchText buffers that stream into a UTF-8
 * string, openStream turns an IOException into null, and saveStream and download pipe a stream
 * into a file. fetch, request and saveToFile only forward to those methods. Every transfer goes
 * through copy, which closes both streams.
 */
package it.fc.cr2downloaddemo.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Plain HTTP GETs to the FlashAir card. The code names the card http://flashair; the system
 * property flashair.url, when set, replaces that prefix (e.g. a stand-in card on loopback).
 */
public final class FlashAirClient {

    private static final String CARD = "http://flashair";

    private FlashAirClient() {
    }

    private static InputStream get(String url) throws IOException {
        if (url.startsWith(CARD)) {
            // Only the prefix is swapped: a URL of CARD + "/DCIM" becomes the property's value +
            // "/DCIM". The property is read on every call, so setting or clearing it takes effect
            // at once.
            url = System.getProperty("flashair.url", CARD) + url.substring(CARD.length());
        }
        // getInputStream throws an IOException for HTTP error statuses of 400 and up, which
        // openStream turns into null and fetchText passes on.
        return ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
    }

    /** GET, the body as text. */
    public static String fetchText(String url) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(get(url), body);
        // The body is decoded only after it has been fully buffered, so a multi-byte character
        // split across reads stays whole.
        return body.toString("UTF-8");
    }

    public static String fetch(String url) throws IOException {
        return fetchText(url);
    }

    /** GET a file; null on failure. */
    public static InputStream openStream(String url) {
        try {
            return get(url);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream request(String url) {
        return openStream(url);
    }

    /** Copies the stream into the file; false on failure (a partial file may stay). */
    public static boolean saveStream(InputStream in, File file) {
        // A null stream is what openStream returns on failure, so download reports false without
        // creating the file.
        if (in == null) {
            return false;
        }
        try {
            // copy closes both streams, so the caller's stream can't be read again after this
            // call.
            copy(in, new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveToFile(InputStream in, File file) {
        return saveStream(in, file);
    }

    public static boolean download(String url, File file) {
        return saveStream(openStream(url), file);
    }

    /** Percent-encodes the path (and query) of a whole URL; the URL unchanged if it does not parse. */
    public static String encodeUrl(String url) {
        try {
            URL u = new URL(url);
            // The five-argument URI constructor quotes characters not allowed in the path and
            // query, so a space in a path becomes %20. Any fragment is left out because null is
            // passed for it, and toASCIIString also escapes non-ASCII characters.
            return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toASCIIString();
        } catch (Exception e) {
            return url;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The finally block closes the streams even when a read or write throws, so every public
        // caller gives up the streams it passes in.
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
