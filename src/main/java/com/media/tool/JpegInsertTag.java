/*
 * Adds a GPano XMP block to a JPEG so viewers treat the image as a full equirectangular panorama.
 * The whole file is read into memory, a new APP1 segment is placed after any leading APP0/APP1
 * segments, and the file is rewritten with the same bytes around the insertion. Input that does
 * not start with the start-of-image marker is left untouched, and I/O errors are logged, not
 * thrown.
 */
package com.media.tool;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes metadata tags into a JPEG file in place.
 */
public class JpegInsertTag {
    private static final String TAG = "JpegInsertTag";
    /**
     * The namespace text with its terminating NUL opens an XMP APP1 payload; readers look for it
     * to tell XMP apart from Exif.
     */
    private static final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/\0";

    /**
     * Marks the JPEG at path as a full 360x180 equirectangular panorama of width x height pixels:
     * a GPano XMP segment (APP1) is put after the JFIF/Exif segments that open the file, so
     * panorama viewers open it as a sphere. A file that is not a JPEG is left as it is.
     */
    public void addPanoTag(String path, int width, int height) {
        try {
            // The whole file is held in memory because the output stream below truncates the same
            // path.
            byte[] jpeg = readFile(path);
            // A JPEG starts with FF D8; anything shorter than four bytes cannot hold a marker and
            // length.
            if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
                Log.w(TAG, "not a jpeg file: " + path);
                return;
            }
            // Skip the APP0 (JFIF) and APP1 (Exif) segments that follow the start-of-image marker.
            int pos = 2;
            // The loop stops at the first marker that is not FF E0 or FF E1, or when four header
            // bytes no longer fit.
            while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff
                    && ((jpeg[pos + 1] & 0xff) == 0xe0 || (jpeg[pos + 1] & 0xff) == 0xe1)) {
                // Big-endian length that counts its own two bytes but not the marker, so the step
                // is 2 + length; an APP0 of length 16 at pos 2 moves pos to 20.
                int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
                pos += 2 + length;
            }
            // Clamps pos when a declared length runs past the end of the data.
            pos = Math.min(pos, jpeg.length);

            byte[] payload = (XMP_NAMESPACE + buildPanoXmp(width, height)).getBytes(Charset.forName("UTF-8"));
            // The length field counts itself, hence the extra 2.
            int segmentLength = payload.length + 2;
            // Opening the stream empties the file, so from here on the original bytes exist only
            // in the array.
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(jpeg, 0, pos);
                out.write(0xff);
                out.write(0xe1);
                out.write((segmentLength >> 8) & 0xff);
                out.write(segmentLength & 0xff);
                out.write(payload);
                // Writes everything after the skipped segments unchanged, image data included.
                out.write(jpeg, pos, jpeg.length - pos);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "addPanoTag failed: " + path, e);
        }
    }

    /**
     * Cropped area and full panorama are the same size, offset 0,0, so the image is declared as
     * the entire 360 by 180 sphere.
     */
    private static String buildPanoXmp(int width, int height) {
        return "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\">"
                + "<GPano:UsePanoramaViewer>True</GPano:UsePanoramaViewer>"
                + "<GPano:ProjectionType>equirectangular</GPano:ProjectionType>"
                + "<GPano:CroppedAreaImageWidthPixels>" + width + "</GPano:CroppedAreaImageWidthPixels>"
                + "<GPano:CroppedAreaImageHeightPixels>" + height + "</GPano:CroppedAreaImageHeightPixels>"
                + "<GPano:FullPanoWidthPixels>" + width + "</GPano:FullPanoWidthPixels>"
                + "<GPano:FullPanoHeightPixels>" + height + "</GPano:FullPanoHeightPixels>"
                + "<GPano:CroppedAreaLeftPixels>0</GPano:CroppedAreaLeftPixels>"
                + "<GPano:CroppedAreaTopPixels>0</GPano:CroppedAreaTopPixels>"
                + "</rdf:Description>"
                + "</rdf:RDF>"
                + "</x:xmpmeta>"
                + "<?xpacket end=\"w\"?>";
    }

    /**
     * Reads until read returns -1; with an 8 KB buffer read never returns 0, so the > 0 test ends
     * only at end of stream.
     */
    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(new File(path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
