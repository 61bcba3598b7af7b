/*
 * Tests the Crop and Resize screens on a 320x240 video. Drags are given in the frame's own pixel
 * coordinates and converted to view coordinates, which assumes the frame is scaled to fit and
 * centred in the crop view. The tests cover moving a corner, moving the whole rectangle, keeping
 * the rectangle inside the frame, the size of the cropped output, width and height fields tied to
 * the aspect ratio, and Back across the screens.
 */
package com.beltanor.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.beltanor.videotogif.Crop.CropImageView;
import com.beltanor.videotogif.Fragment.CropFragment;
import com.beltanor.videotogif.Fragment.GifFragment;
import com.beltanor.videotogif.Fragment.ResizeFragment;
import com.beltanor.videotogif.Fragment.TrimFragment;
import com.beltanor.videotogif.Utils.Utils;

import org.junit.Test;

public class CropResizeTest extends AppTestCase {

    // Trim's Next with a 320x240 video, to the Crop screen
    CropImageView openCrop() throws Exception {
        // Makes a 320x240 video at 5 fps lasting 1 second.
        pickVideo(makeVideo("320x240", 5, 1));
        click(R.id.btn_next);
        return (CropImageView) view(R.id.CropWindow);
    }

    // Where a pixel of the 320x240 frame shows in the crop view
    static float[] onScreen(View view, float x, float y) {
        // Fit-centre scale. For a 640x400 view, the scale is min(2, 1.667) = 1.667, the frame
        // shows 533x400 with a left margin of 53.3, and pixel (40, 30) lands at (120, 50).
        float fScale = Math.min(view.getWidth() / 320.f, view.getHeight() / 240.f);
        return new float[] { (view.getWidth() - 320 * fScale) / 2 + x * fScale, (view.getHeight() - 240 * fScale) / 2 + y * fScale };
    }

    static void dragFrame(View view, float fFromX, float fFromY, float fToX, float fToY) {
        float[] from = onScreen(view, fFromX, fFromY);
        float[] to = onScreen(view, fToX, fToY);
        drag(view, from[0], from[1], to[0], to[1]);
    }

    @Test
    public void cropToChosenRectangle() throws Exception {
        CropImageView cropView = openCrop();
        assertEquals(new Rect(0, 0, 320, 240), cropView.getCropRect());
        // Dragging the top-left corner from (0,0) to (40,30) gives (40,30,320,240). Dragging from
        // the centre by (-20,-10) then moves the whole rectangle to (20,20,300,230).
        dragFrame(cropView, 0, 0, 40, 30);
        dragFrame(cropView, 160, 120, 140, 110);
        assertEquals(new Rect(20, 20, 300, 230), cropView.getCropRect());

        // The crop runs in the background, so the test waits for the Resize screen instead of
        // idling once.
        view(R.id.lay_bottom).performClick();
        waitFor(() -> currentFragment() instanceof ResizeFragment);
        assertEquals(Utils.OUT_FOLDER_PATH + "/work.mp4", Utils.m_strVideo);
        // The crop rectangle is 300 - 20 = 280 wide and 230 - 20 = 210 high.
        assertEquals("280,210", videoSize(Utils.m_strVideo));
    }

    @Test
    public void cropRectangleStaysInFrame() throws Exception {
        CropImageView cropView = openCrop();
        // Dragging the bottom-right corner gives (0,0,100,80). Dragging the middle far up and left
        // must then leave the rectangle against the frame's top-left edge.
        dragFrame(cropView, 320, 240, 100, 80);
        dragFrame(cropView, 50, 40, -200, -200);
        assertEquals(new Rect(0, 0, 100, 80), cropView.getCropRect());
        dragFrame(cropView, 0, 0, 200, 200);
        // Dragging the top-left corner past the opposite one stops it 16 px short in each
        // direction, 100 - 84 and 80 - 64.
        assertEquals(new Rect(84, 64, 100, 80), cropView.getCropRect());
    }

    @Test
    public void resizeKeepsAspectWhileTicked() throws Exception {
        openCrop();
        click(R.id.btn_next);
        assertTrue(currentFragment() instanceof ResizeFragment);
        EditText txtWidth = (EditText) view(R.id.txtWidth);
        EditText txtHeight = (EditText) view(R.id.txtHeight);
        // The starting size keeps the 4:3 ratio of the frame.
        assertEquals("300", txtWidth.getText().toString());
        assertEquals("225", txtHeight.getText().toString());

        txtWidth.setText("200");
        txtWidth.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // While the box is ticked, width 200 gives height 200 * 3 / 4 = 150, and height 60 then
        // gives width 60 * 4 / 3 = 80.
        assertEquals("150", txtHeight.getText().toString());
        txtHeight.setText("60");
        txtHeight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("80", txtWidth.getText().toString());

        // Clicking the box turns the link off, so a new width leaves the height at 60.
        click(R.id.checkBox);
        txtWidth.setText("100");
        txtWidth.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("60", txtHeight.getText().toString());

        click(R.id.btn_next);
        assertTrue(currentFragment() instanceof GifFragment);
        // The chosen size reaches the GIF screen through static fields.
        assertEquals(100, GifFragment.m_nWidth);
        assertEquals(60, GifFragment.m_nHeight);
    }

    @Test
    public void backGoesOneScreenBack() throws Exception {
        openCrop();
        click(R.id.btn_next);
        click(R.id.btn_next);
        click(R.id.btn_back);
        assertTrue(currentFragment() instanceof ResizeFragment);
        click(R.id.btn_back);
        assertTrue(currentFragment() instanceof CropFragment);
        click(R.id.btn_back);
        assertTrue(currentFragment() instanceof TrimFragment);
    }
}
