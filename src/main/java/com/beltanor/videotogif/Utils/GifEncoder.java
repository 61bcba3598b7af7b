/*
 * Writes Bitmaps as GIF frames through Square's gifencoder. start keeps the stream and drops any
 * earlier encoder. The first addFrame builds the encoder from that frame's size and each call adds
 * its pixels with the current options. finish closes the GIF if any frame was added, and
 * IOExceptions come back as false.
 */
package com.beltanor.videotogif.Utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes Bitmaps as the frames of an animated GIF, through Square's gifencoder
 */
public class GifEncoder {

    OutputStream m_out;
    com.squareup.gifencoder.GifEncoder m_encoder;
    ImageOptions m_options = new ImageOptions();
    /**
     * Read only when the first frame creates the encoder, so it must be set before then.
     */
    int m_nRepeat = 0;

    // 0 : loop for ever
    public void setRepeat(int nRepeat) {
        m_nRepeat = nRepeat;
    }

    public void setFrameRate(float fFps) {
        // 15 fps gives 1000 / 15 = 66.7, rounded to a 67 ms delay per frame; frames already added
        // keep their delay.
        m_options.setDelay(Math.round(1000 / fFps), TimeUnit.MILLISECONDS);
    }

    // 1 is the best colours, higher is faster: below 10 k-means, else median cut
    public void setQuality(int nQuality) {
        // 10 or more picks median cut.
        m_options.setColorQuantizer(nQuality < 10 ? KMeansQuantizer.INSTANCE : MedianCutQuantizer.INSTANCE);
    }

    public boolean start(OutputStream out) {
        m_out = out;
        m_encoder = null;
        return true;
    }

    // The first frame gives the GIF its size
    public boolean addFrame(Bitmap bitmap) {
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        int[] pixels = new int[nWidth * nHeight];
        // ARGB ints row after row, with a row stride of nWidth.
        bitmap.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
        try {
            if (m_encoder == null)
                m_encoder = new com.squareup.gifencoder.GifEncoder(m_out, nWidth, nHeight, m_nRepeat);
            m_encoder.addImage(pixels, nWidth, m_options);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finish() {
        try {
            // With no frames added nothing is written and the result is still true.
            if (m_encoder != null)
                m_encoder.finishEncoding();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
