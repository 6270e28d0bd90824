/*
 * Stand-in for org.cny.awf.net.http.f.FPis of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.PIS;

/**
 * A file to upload. Its data is a local file: the file given, or a copy of the given stream
 * written under the cache dir ("awf_up"), so that length and SHA-1 are known before sending.
 * path is the local path the data stands for (the original file unless set otherwise); with
 * cached (the default) a successful upload through F.FStrCallback keeps the data as the local
 * copy of the returned url.
 */
public class FPis extends PIS {
    protected final File src;
    protected String path;
    protected final boolean sha;
    protected String sha1;
    protected boolean cached = true;

    /**
     * Copies the stream (and closes it); length is a hint, the copied size is what counts.
     */
    public FPis(Context ctx, String name, String filename, ContentType ct, boolean sha,
                long length, InputStream is) throws IOException {
        super(name, filename, ct);
        this.sha = sha;
        File dir = new File(ctx != null ? ctx.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir")), "awf_up");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        this.src = File.createTempFile("upload", ".part", dir);
        MessageDigest md = sha ? sha1Digest() : null;
        OutputStream out = new FileOutputStream(src);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (md != null) {
                    md.update(buf, 0, n);
                }
            }
        } finally {
            out.close();
            is.close();
        }
        if (md != null) {
            this.sha1 = hex(md.digest());
        }
        this.path = src.getPath();
    }

    protected FPis(String name, File file, ContentType ct) {
        super(name, file.getName(), ct);
        this.src = file;
        this.path = file.getPath();
        this.sha = true;
    }

    /**
     * The file as it is, typed by its file name's extension.
     */
    public static FPis create(String name, File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        return new FPis(name, file, mime == null ? ContentType.DEFAULT_BINARY
                : ContentType.create(mime));
    }

    /**
     * The image at path, scaled down to fit maxWidth x maxHeight and re-encoded as JPEG at the
     * given quality (0-100), sent as filename; null when path is no decodable image.
     */
    public static FPis create(String name, String filename, String path, int maxWidth,
                              int maxHeight, int quality) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (maxWidth > 0 && o.outWidth / (sample * 2) >= maxWidth
                || maxHeight > 0 && o.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        if (bm == null) {
            return null;
        }
        float scale = 1f;
        if (maxWidth > 0 && bm.getWidth() > maxWidth) {
            scale = maxWidth / (float) bm.getWidth();
        }
        if (maxHeight > 0 && bm.getHeight() * scale > maxHeight) {
            scale = maxHeight / (float) bm.getHeight();
        }
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
                    Math.max(1, (int) (bm.getHeight() * scale)), true);
            if (scaled != bm) {
                bm.recycle();
                bm = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bm.recycle();
        FPis pis = new FPis(H.CTX, name, filename, ContentType.IMAGE_JPEG, true, out.size(),
                new ByteArrayInputStream(out.toByteArray()));
        pis.path = path;
        return pis;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public long getLength() {
        return src.length();
    }

    @Override
    public InputStream open() throws IOException {
        return new FileInputStream(src);
    }

    /**
     * The SHA-1 of the data as hex, or null when it was made without sha.
     */
    public synchronized String Sha1() {
        if (sha1 == null && sha) {
            try {
                MessageDigest md = sha1Digest();
                InputStream in = open();
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        md.update(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                sha1 = hex(md.digest());
            } catch (IOException e) {
                return null;
            }
        }
        return sha1;
    }

    /**
     * The description of this file for a message.
     */
    public FInfo info() {
        FInfo info = new FInfo();
        info.setPath(getPath());
        info.setName(getFilename());
        info.setSha(Sha1());
        info.setSize(getLength());
        info.setType(getCt() == null ? null : getCt().getMimeType());
        return info;
    }

    private static MessageDigest sha1Digest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] d) {
        StringBuilder b = new StringBuilder();
        for (byte x : d) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }
}
