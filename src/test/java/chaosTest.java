import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs the program as chaos.main joins it, in a real Frame (under Xvfb where there is no display),
// clicks its canvas with MouseEvents and reads what the canvas paints.
public class chaosTest
{
    chaos m_Program;
    chaoscanvas m_Canvas;

    @Before
    public void start() throws Exception
    {
        m_Program = new chaos();
        m_Program.init();
        m_Canvas = m_Program.m_Canvas;
        // The canvas starts its drawing thread from its first paint; the diagram is done when the
        // left panel's curve for a = 0.7 shows, peaking at row 425 - 400*0.7 = 145.
        waitFor(() -> drawingThread() != null);
        waitFor(() -> topBlue(shot(), 200) == 145);
    }

    @After
    public void close()
    {
        m_Canvas.stop();
        m_Program.frame.dispose();
    }

    @Test
    public void startDrawsTheDiagramInsideItsFrame() throws Exception
    {
        BufferedImage img = shot();
        // a = 0.725 is column 404 + 0.025*396/0.3 = 437; its fixed point 1 - 1/2.9 is row 163.
        assertTrue(dark(img.getRGB(437, 163)));
        // The red frame's right side is the canvas's last column, where the diagram's dots for a
        // close to 1.0 leave some of it showing.
        int red = 0;
        for (int y = 25; y < 425; y++)
            if ((img.getRGB(799, y) & 0xFFFFFF) == 0xFF0000) red++;
        assertTrue("red pixels at x = 799: " + red, red > 20);
        assertEquals(0xFF0000, img.getRGB(600, 424) & 0xFFFFFF);
    }

    @Test
    public void clickInRightPanelPicksTheParameter() throws Exception
    {
        // x = 602 is a = 0.85: the curve peaks at 425 - 340 = 85.
        click(602, 200);
        waitFor(() -> topBlue(shot(), 200) == 85);
        BufferedImage img = shot();
        int darkPixels = 0;
        for (int x = 406; x < 506; x++)
            for (int y = 395; y < 420; y++)
                if (dark(img.getRGB(x, y))) darkPixels++;
        assertTrue("label pixels in the panel: " + darkPixels, darkPixels > 40);
        // The label's box leaves the panel's bottom edge whole.
        for (int x = 404; x < 520; x++)
            assertEquals(0xFF0000, img.getRGB(x, 424) & 0xFFFFFF);
    }

    @Test
    public void clickInLeftPanelStartsTheOrbitThere() throws Exception
    {
        click(602, 200);
        waitFor(() -> topBlue(shot(), 200) == 85);
        click(100, 300);
        // The first line rises from the bottom at the clicked column to the diagonal, row 325.
        waitFor(() -> {
            BufferedImage img = shot();
            for (int y = 330; y < 424; y++)
                if (white(img.getRGB(100, y))) return false;
            return true;
        });
    }

    @Test
    public void clickBetweenThePanelsStopsTheOrbit() throws Exception
    {
        click(602, 200);
        waitFor(() -> topBlue(shot(), 200) == 85);
        waitFor(() -> changes());
        // x = 402 lies in the margin between the panels.
        click(402, 200);
        Thread.sleep(100);
        int[] stopped = pixels(shot());
        // The halted orbit's lines stay in the left panel.
        int black = 0;
        for (int x = 1; x < 400; x++)
            for (int y = 26; y < 424; y++)
                if ((stopped[y * 800 + x] & 0xFFFFFF) == 0) black++;
        assertTrue(black > 0);
        for (int i = 0; i < 10; i++, Thread.sleep(50))
            assertTrue(Arrays.equals(stopped, pixels(shot())));
    }

    @Test
    public void closingTheWindowEndsTheDrawingThread() throws Exception
    {
        Thread thread = drawingThread();
        click(602, 200);
        waitFor(() -> changes());
        EventQueue.invokeAndWait(() -> m_Program.frame.dispatchEvent(
            new WindowEvent(m_Program.frame, WindowEvent.WINDOW_CLOSING)));
        assertFalse(m_Program.frame.isDisplayable());
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    interface Condition { boolean holds() throws Exception; }

    static void waitFor(Condition c) throws Exception
    {
        for (long end = System.currentTimeMillis() + 20000; !c.holds(); Thread.sleep(50))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    Thread drawingThread() throws Exception
    {
        Field f = chaoscanvas.class.getDeclaredField("m_Thread");
        f.setAccessible(true);
        return (Thread) f.get(m_Canvas);
    }

    void click(int x, int y) throws Exception
    {
        EventQueue.invokeAndWait(() -> m_Canvas.dispatchEvent(new MouseEvent(m_Canvas,
            MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false)));
    }

    BufferedImage shot() throws Exception
    {
        BufferedImage img = new BufferedImage(800, 425, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> {
            Graphics g = img.getGraphics();
            m_Canvas.paint(g);
            g.dispose();
        });
        return img;
    }

    static int[] pixels(BufferedImage img)
    {
        return img.getRGB(0, 0, 800, 425, null, 0, 800);
    }

    boolean changes() throws Exception
    {
        int[] before = pixels(shot());
        Thread.sleep(50);
        return !Arrays.equals(before, pixels(shot()));
    }

    // The first row from the top at which the column is mostly blue, or -1.
    static int topBlue(BufferedImage img, int x)
    {
        for (int y = 0; y < img.getHeight(); y++)
        {
            int rgb = img.getRGB(x, y);
            if ((rgb & 0xFF) > 160 && ((rgb >> 16) & 0xFF) < 128) return y;
        }
        return -1;
    }

    static boolean dark(int rgb)
    {
        return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 384;
    }

    static boolean white(int rgb)
    {
        return (rgb & 0xFFFFFF) == 0xFFFFFF;
    }
}
