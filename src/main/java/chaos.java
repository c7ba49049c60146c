import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class chaos
{
     Frame frame;

     chaoscanvas m_Canvas;


     /** Main entry point if run as an application.
     *   @param args Standard command line args (ignored)
     */
    public static void main( String[] args ) {
        chaos p = new chaos();
        p.init();
    }

    public String getSomeInfo()
    {
        return "Name: chaos sets Explorer\r\n" +
                "Author: Jane Doe\r\n";
    }

    public void init()
    {
       frame = new Frame("Emergence of Chaos (From CutTheKnotMath)");
       // At 800 by 425 the canvas splits into a 400-pixel panel, a 4-pixel margin and a 396-pixel
       // panel, with a 25-pixel strip above them.
       frame.setSize( 800, 425 );
       frame.setLocation(150,150);
       frame.setVisible( true );
       MyWindowAdapter mwa = new MyWindowAdapter(this,frame);
       frame.addWindowListener(mwa);
       try{
          frame.setBackground(java.awt.Color.white);
          frame.setForeground(java.awt.Color.black);
       }catch (Exception e) {
          frame.setBackground(java.awt.Color.lightGray);
          frame.setForeground(java.awt.Color.black);
       }
       // Created after the frame colours are set, because the canvas copies them from
       // getBackground and getForeground in its constructor.
       m_Canvas = new chaoscanvas(this);
       frame.add(m_Canvas, java.awt.BorderLayout.CENTER);
       Dimension d = frame.getSize();
       m_Canvas.setSize( d.width,d.height );
       // The canvas works out its layout only once, on first paint, so the window is kept at this
       // size.
       frame.setResizable(false);
    }

    public java.awt.Color getBackground() {
        return frame.getBackground();
    }

    public java.awt.Color getForeground() {
       return frame.getForeground();
    }

    /**
     * Each row gives a parameter name, its type and a description of its default.
     */
    public String[][] getParameterInfo() {
       String pinfo[][] = {
        {"WIDTH", "int", "(default 1000)"},
        {"HEIGHT", "int", "(default 400)"},
        {"MARGIN", "int", "(default 4)"},
        {"WIDTH1", "int", "(default 400)"},
        {"BCOLOR", "int", "(default 0xFFFFFF)"},};
        return pinfo;
    }

    static class MyWindowAdapter extends WindowAdapter
    {
       public Frame frame;
       private final chaos owner;
       public MyWindowAdapter(chaos owner,Frame frame)
       {
          this.owner = owner;
          this.frame = frame;
       }
       public void windowClosing( WindowEvent event ) {
           // Closing the window stops the canvas's thread and disposes the frame held by the owner.
           owner.m_Canvas.stop();
           owner.frame.dispose();
       }
    }
}
