/*
 * Animates the map x → 4·a·x·(1−x) on one offscreen image: the left panel shows the map's curve
 * and a cobweb orbit, and the right panel shows long-run values for a from 0.7 to 1.0. init starts
 * a thread that first fills the right panel column by column, then draws the left panel, then
 * keeps calling Iterate, which animates an orbit once a click has set m_chaosUp. A click in the
 * right panel picks a, and a click in the left panel picks the start value. Either click redraws
 * the left panel and sets m_chaosReset so the running orbit restarts. The click handler and the
 * thread's colour-setting steps synchronize on the canvas; paint only copies the image to the
 * screen.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class chaoscanvas extends Canvas implements Runnable,  MouseListener,
MouseMotionListener
{
        private Thread m_Thread = null;
        private chaos m_Parent;
        private boolean m_bInitialized = false;
	private boolean m_Drawing;
	private boolean m_Drawn;
	private Image   m_Image;
	private Graphics m_Graph;
	private drect m_VPort;
	/**
	 * True while the thread should animate an orbit; a click outside both panels clears it, which
	 * ends the animation.
	 */
	private boolean m_chaosUp = false;
	/**
	 * Set by each panel click and cleared by Iterate once it has taken the new start, so an orbit
	 * in progress stops at its next step.
	 */
	private boolean m_chaosReset = false;
	private double m_MWidth = 1.0, m_CWidth=0.3;
	private double m_FirstLambda = 0.7, m_Lambda;
	private double X0 = 0.7;
        public  int    m_Width,m_Width1, m_Height, m_RealHeight;
        public  int    yOrigin = 25, m_Margin = 4;
        /**
         * -1.0 means no start has been clicked yet, so run picks a random start.
         */
        public double r0 = -1.0;
        boolean Running= false;



    public chaoscanvas(chaos parent)
    {
        m_Parent = parent;
        m_VPort = new drect(m_FirstLambda,0,m_CWidth,1);
        m_Lambda = m_FirstLambda;

        try{
            setBackground(m_Parent.getBackground());
            setForeground(m_Parent.getForeground());
        }catch (Exception e) {
            setBackground(Color.lightGray);
            setForeground(Color.black);
        }

        addMouseListener(this); 
        addMouseMotionListener(this);
    }

    public void init()
    {
	   Dimension d = getSize();
	   // Makes the drawing area m_Width pixels tall, so the left panel is square and its diagonal
	   // is the line y = x.
	   yOrigin = d.height - d.width/2;
	   m_Height = d.height;
	   m_Width = d.width/2;
	   m_Width1 = d.width-m_Width-m_Margin;
	   m_RealHeight = m_Height - yOrigin;           
	   m_Image = createImage(m_Width+m_Margin+m_Width1,m_Height);
	   m_Graph = m_Image.getGraphics();         
	   try{                                                       
              Graphics2D g = (Graphics2D)m_Graph;
              g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON);
           } 
           catch (Exception ex)
           {
               // If the cast fails, the image is rebuilt without antialiasing at the same size,
               // since m_Width + m_Margin + m_Width1 equals d.width.
               m_Graph.dispose();
               m_Image = createImage(d.width,d.height);
               m_Graph = m_Image.getGraphics();
           }
	   m_bInitialized = true;
	   start();
    }

  public void paint(Graphics g) {
    update(g);
    }

  public void update( Graphics gr) {
     if(!m_bInitialized) init();
    // Until the first column is drawn the image is blank, so nothing is copied.
    if (m_Drawn || m_Drawing)
	     gr.drawImage(m_Image,0,0,null);
  }

  public void mouseReleased(MouseEvent e)
    { }
  public void mouseEntered(MouseEvent e)
    { }
  public void mouseExited(MouseEvent e)
    { }
  public void mousePressed(MouseEvent e)
    { }
  public void mouseDragged(MouseEvent e)
    { }
  public void mouseMoved(MouseEvent e)
    { }
 public synchronized void mouseClicked(MouseEvent e) {
  // Only clicks strictly inside the right panel, between its left and right edges, change a.
  if ((((m_Width+m_Margin) < e.getX()) && (e.getX() <(m_Width+m_Margin+m_Width1))
     && (0<e.getY()) && e.getY() < m_Height) )
   {
    m_chaosUp = true;
    m_chaosReset = true;
    // Maps a click in the right panel to a parameter from 0.7 to 1.0. With m_Width1 396 and margin
    // 4, x = 602 gives 198*0.3/396 + 0.7 = 0.85.
    m_Lambda = (e.getX()-m_Width-m_Margin)*m_CWidth/m_Width1+m_FirstLambda;
    DisplayLambda();
    DrawFrame();
   }
  else if ((m_Width > e.getX()) && (e.getX()>0))
   {
    // x/m_Width becomes the start for the next orbit.
    r0 = (double)e.getX()/m_Width;
    m_chaosUp = true;
    m_chaosReset = true;
    DisplayLambda();
    DrawFrame();
   } 
  else m_chaosUp = false;
 }

    public void start()
    {
        if (m_Thread == null)
        {
            m_Thread = new Thread(this);
            Running=true;
            m_Thread.start();
        }
    }

    public void stop()
    {
        if (m_Thread != null)
        {
           Running =false;
           m_Thread = null; 
       }
    }

    public void run()
    {

      if(!m_bInitialized) init();

      m_Drawing = false;
      m_Drawn = false;
      while(Running)
	{
	  // Drawing runs at minimum priority.
	  Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
          try{
             Iterate(((r0!=-1.0)? r0:Math.random()));
             if (!m_Drawn)
	      {
		m_Graph.setPaintMode();
		m_Graph.setColor(getBackground());
		m_Graph.fillRect(0,yOrigin,m_Width+m_Margin+m_Width1,m_RealHeight);
		m_Graph.setColor(Color.red);
		m_Graph.drawRect(m_Width+m_Margin,yOrigin,m_Width1-1,m_RealHeight-1);
		m_Drawing = true;
		for (int i=0;i<m_Width1;i++)
		  {
		    double x = X0;
		    // Column 198 of 396 gives 0.3*198/396 + 0.7 = 0.85.
		    double lambda = m_VPort.width*i/m_Width1+m_FirstLambda;
		    // Discarded steps before plotting: at 0.7 this is round(20 + 142.86) = 163, and at 1.0
		    // it is 120.
		    int IterCount =roundToInt(20+100/lambda);
		    int k =0;
		    while (k<IterCount) {
		       x = step(x,lambda);
		       k++;
		    }
		    int limit;
		    // Larger a gets more plotted points per column: half the panel height (200 at 400)
		    // above 0.91, a quarter above 0.90, and then 24, 8 or 4.
		    if (lambda>0.91)    limit = m_RealHeight/2;
		    else if (lambda>0.90)                 limit = m_RealHeight/4;
          else if (lambda>0.872)                 limit = 24;
          else if (lambda>0.862370)                 limit = 8;
          else limit = 4;
          k = 0;
		    // A click may change m_Graph's colour between columns, so each column sets it
		    // and waits until a click has done its drawing.
		    synchronized (this)
		    {
		    m_Graph.setColor(getForeground());
		    while (k<limit)
			{
			  x = step(x,lambda);
			  // Maps x in 0..1 onto the panel height: x = 0.5 lands at 425 - 200 = 225.
			  int y = m_Height -roundToInt(x*m_RealHeight/m_VPort.height);
			  m_Graph.drawRect(m_Width+m_Margin+i,y,1,1);
		          k++;
			}
		    }
		    Thread.sleep(10);
                    repaint();
		  }
		// The left panel is drawn only after the right panel is finished; m_Drawn then lets
		// Iterate start animating.
		DrawFrame();
		m_Drawing = false;
		m_Drawn = true;
		repaint();
		continue;
	      }
	    else if (! m_chaosUp)
  	    Thread.sleep(100);
          }
       catch (InterruptedException e)
        {
         stop();
        }
	}
   }

   private int roundToInt(double number) {
      return (int)Math.round(number);
   }

   private synchronized void DrawFrame()
    {
	m_Graph.setPaintMode();
	m_Graph.setColor(getBackground());
	m_Graph.fillRect(0,yOrigin,m_Width,m_RealHeight);
	m_Graph.setColor(Color.red);
	m_Graph.drawRect(0,yOrigin,m_Width,m_RealHeight-1);
	// This diagonal is the line y = x that the cobweb bounces off.
	m_Graph.drawLine(0,m_Height,m_Width,yOrigin);
	int oldY = m_Height;
	m_Graph.setColor(Color.blue);
	for (int i=1;i<=m_Width;i++)
	    {
		// Samples the curve at x = i/400; at a = 0.85 the peak at x = 0.5 reaches 0.85, which is y
		// = 85.
		double x = i*m_MWidth/m_Width;
		x = step(x,m_Lambda);
		int y = m_Height -roundToInt(x*m_RealHeight/m_VPort.height);
		m_Graph.drawLine(i-1,oldY,i,y);
		oldY = y;
	    }
   }

    private void Iterate(double x)
    {
	int j = XtoJ(x),  count = 0;
	// Waits until a click has done its drawing, since the click's drawing also sets m_Graph's colour
	// and mode.
	synchronized (this)
	{
	m_Graph.setColor(getForeground());
	// XOR mode makes a segment drawn twice on the same pixels vanish again.
	m_Graph.setXORMode(getBackground());
	if (m_chaosReset)
	  {
	    // The click stored its start under this lock, so a start read before it is replaced here.
	    if (r0!=-1.0) x = r0;
	    j = XtoJ(x);
	    m_chaosReset = false;
	    m_Graph.drawLine(j,m_Height,j,m_Height-j);
	    // Transient steps before marking: at 0.85, round(40 + 117.6) = 158.
	    count = roundToInt(40+100/m_Lambda);
	  }
	}
	// When m_Drawn or m_chaosUp is false this loop is skipped, and Iterate returns at once.
	while (m_Drawn && m_chaosUp && !m_chaosReset && Running)
	    {
	      double nextX = step(x,m_Lambda);
	      int nJ = XtoJ(nextX);
	      synchronized (this)
	      {
	      // A click since the test above has drawn in paint mode; its reset ends the orbit here.
	      if (m_chaosReset) break;
	      // A vertical step from the diagonal to the curve value, then a horizontal step back to
	      // the diagonal.
	      m_Graph.drawLine(j,m_Height-j,j,m_Height-nJ);
	      m_Graph.drawLine(j,m_Height-nJ,nJ,m_Height-nJ);
	      // mark the orbit in the bifurcation panel once the transient steps are used up
	      if (count-- < 0)
		  {
		   // Column of the current parameter in the right panel: 0.85 with m_Width1 396 gives 198.
		   int jl = roundToInt((m_Lambda-m_FirstLambda)*m_Width1/m_CWidth);
		   m_Graph.drawOval(m_Width+m_Margin+jl-1,m_Height-j-1,3,3);
		   if (j!=nJ)
			m_Graph.drawOval(m_Width+m_Margin+jl-1,m_Height-nJ-1,3,3);
		    count = 0;
		  }
	      }
               j = nJ;
               x = nextX;
               repaint();
               try { Thread.sleep(10); } catch (InterruptedException e) { }
            }

	m_Graph.setPaintMode();
    }

    private double step(double x, double l)
    {
	// At l = 1, x = 0.5 maps to 1.0, the top of the panel.
	return l*x*(1-x)*4;
    }

    private int XtoJ(double x)
    {
	// Converts x in 0..1 to a pixel column: 0.5 gives 200 at width 400.
	return roundToInt(x*m_Width/m_MWidth);
    }

    private void DisplayLambda()
    {
        m_Graph.setPaintMode();
	m_Graph.setColor(getBackground());
	m_Graph.fillRect(m_Width+m_Margin+2,m_Height-30,100,25);
	m_Graph.setColor(getForeground());
	// Clicked values run from about 0.7008 to 0.9992, so the rounded number has three digits and
	// "0." followed by it reads as the value.
	m_Graph.drawString("a = 0."+Math.round(1000*m_Lambda),m_Width+m_Margin+8,m_Height-20);
    }

    class drect
    {

        /**
         * The thread and DrawFrame read only width, as the span of a, and height, as the range of
         * x.
         */
        public double x, y, width, height;

        drect(double X, double Y, double W, double H)
        {
	    x = X;
	    y = Y;
	    width = W;
	    height = H;
	}

    }
}
