/*
 * Runs the game's MIDlet: it loads bitmap fonts and sounds, reads saved settings and high scores
 * from the device record store, and puts the canvas on screen. constructorMainApp must run first,
 * because it sets the static instance, loads the font images and the hit sound, reads the settings
 * and builds the canvas. startMainApp or resumeMainApp then shows that canvas and starts its
 * thread. A high score flows from verifyScore to the name text box, and then through
 * commandAction, sort and setHighScore. Sound plays only while setting[0] is 1. The ad callbacks
 * only log.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SnookerMidlet extends MIDlet implements CommandListener,
                                              AdListener2, GameListener
    {

    /**
     * Assigned in constructorMainApp; quitApp, staticPauseApp and showInnerActiveFullScreenAd
     * dereference it, so calling them earlier throws a NullPointerException.
     */
    static SnookerMidlet instance;
	
	  private Display display;
	  private SnookerCanvas canvas;
	  
	public RecordStore rs;
	public TextBox textbox; 
	public Command ok,cancel;
	/**
	 * Kept in descending order with index 4 as the lowest score; names[i] always belongs to
	 * scores[i].
	 */
	public String[] names = new String[] {null, null, null, null, null};
	public int[] scores = new int[] {0, 0, 0, 0, 0};
	public int score = 0;
	public String name = "";	
	/**
	 * Stored as record 1 of the "SETTING" store; a value of 1 in setting[0] turns sound on.
	 */
	public byte[] setting = new byte[2];
	public Image font,font1;	
	/**
	 * Pixel width of each glyph, indexed by character code minus 33, so index 0 is '!' and index
	 * 32 is 'A'.
	 */
	public int[] fontWidth = new int[] {3,5,9,7,11,9,3,5,5,7,7,3,5,3,5,7,5,7,7,7,7,7,7,7,7,3,3,7,8,7,7,13,9,8,9,9,8,7,9,9,3,7,9,8,9,9,9,8,9,9,8,9,9,9,13,9,9,9,4,5,4,7,9,4,7,7,6,7,7,6,7,7,3,4,7,3,11,7,7,7,7,5,7,5,7,7,11,7,7,7,5,3,5,8,0,0};	
	public int[] fontWidth1 = new int[]{3,5,10,9,12,10,3,5,5,7,9,3,6,3,6,8,5,8,8,9,8,8,8,8,8,3,3,8,8,8,8,14,11,9,10,10,9,9,11,9,3,7,10,9,11,9,11,9,11,10,9,9,9,11,14,10,11,10,4,6,4,7,10,4,8,8,7,8,8,6,8,8,3,5,8,3,11,8,8,8,8,6,7,6,8,9,11,8,9,8,12,3,12,9,0,0};	
	public Player pocketPlayer,hitPlayer;	
		
	/**
	 * Stops and releases the pocket player, then sets it to null so that the next playSound builds
	 * a new one; any release error is ignored, so the field still ends up null.
	 */
	public void clean()
	{
		if (pocketPlayer != null)
		{
			try { 
			if (pocketPlayer.getState() == Player.STARTED)
				pocketPlayer.stop();
			pocketPlayer.deallocate();
			pocketPlayer.close();
			}catch (Exception e){}
			pocketPlayer = null;
		}		
	}	public void playSound()
	{
		if (setting[0] == 1)
		try {
			
			// Stops the hit sound so it does not overlap the pocket sound; if hitPlayer was never
			// created, the exception is swallowed and no sound plays.
			hitPlayer.stop();				
		// The pocket player is created and prefetched only once, then restarted on later calls
		// until clean releases it.
		if (pocketPlayer == null)		
		{			
		pocketPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/hole.mid"), "audio/midi");
		pocketPlayer.prefetch();
		pocketPlayer.start();			
		}
		else
			{pocketPlayer.start();}
		}
		catch (Exception e)
		{}			
	}	public void hitSound()
	{
		if (setting[0] == 1)
		try {
			hitPlayer.start();				
				}
		catch (Exception e)
		{}			
	}	public void stopSound()
	{
		if (setting[0] == 1)
		try {		
        if (pocketPlayer != null)
			{
        	if (pocketPlayer.getState() == Player.STARTED)
				pocketPlayer.stop();		       
			}	            	   
		}
		catch (Exception e)
		{e.printStackTrace();
			}
	}		public void drawString(String txt,Graphics g,int x,int y)
	{		
		// The font image is a grid of 13 by 13 pixel cells with 16 glyphs per column; glyph val
		// sits in column val/16 and row val%16.
		int x1=x;
		byte[] chars = txt.getBytes();
		// The clip is saved because clipRect only narrows the clip, and it must be restored after
		// each glyph.
		int cx = g.getClipX();
		int cy = g.getClipY();   
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int val;
      for (int i=0;i<chars.length;i++)
      {				
			val = chars[i] - 33;			
      
      switch (chars[i])
      {
      	
      	// A newline moves down 14 pixels and back to the start x, and it ends the loop once y
      	// passes the bottom of the clip.
      	case 10:      		
      		y+=14;
      		x1=x;
      		if (y > cy + ch)i = chars.length;	
      	break;
      	// A space only advances 3 pixels and draws nothing.
      	case 32:
      	x1+=3;	
      	break;
      	default:      	
      	
      // Skips glyphs above the clip, and bytes outside 33..126; since Java bytes are signed,
      // non-ASCII bytes are negative and fail the first test.
      if ((y < cy) || (chars[i] <= 32) || (chars[i] > 126)) break;		
		g.clipRect(x1, y, fontWidth[val] ,13);		
		// The sheet is shifted so the wanted cell lands at (x1, y); for 'A', val is 32, so the
		// image is drawn at x1-26, y.
		g.drawImage(font, x1-((val>>4)*13), y-((val-((val>>4)<<4))*13),Graphics.TOP|Graphics.LEFT);            
		// Advances by the glyph width plus a 1 pixel gap.
		x1+=(fontWidth[chars[i]-33]+1);    
		}		
		g.setClip( cx,cy,cw,ch);
		}	
		}
		
		/**
		 * Works like drawString but uses the second font, with 14 pixel columns and 16 pixel rows;
		 * it skips neither lines above the clip nor lines below it.
		 */
		public void drawString1(String txt,Graphics g,int x,int y)
	{		
		int x1=x;
		byte[] chars = txt.getBytes();
		int cx = g.getClipX();
		int cy = g.getClipY();   
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int val;
      for (int i=0;i<chars.length;i++)
      {				
			val = chars[i] - 33;			
      
      switch (chars[i])
      {
      	case 10:      		
      		y+=14;
      		x1=x;      		
      	break;
      	case 32:
      	x1+=3;	
      	break;
      	default:      	
      	
      if ((chars[i] <= 32) || (chars[i] > 126)) break;		
		g.clipRect(x1, y, fontWidth1[val] ,16);		
		// For 'A' (val 32) this draws at x1-28, y, and row n is offset by n*16 through the shift.
		g.drawImage(font1, x1-((val>>4)*14), y-((val-((val>>4)<<4))<<4),Graphics.TOP|Graphics.LEFT);            
		x1+=(fontWidth1[chars[i]-33]+1);    
		}		
		g.setClip( cx,cy,cw,ch);
		}	
		}
		
	
   public void scoreEntry()
   	{  		
		// The name is limited to 10 characters; the OK and CANCEL commands are handled in
		// commandAction.
		textbox = new TextBox("Enter Your Name", "", 10, TextField.ANY);		
		textbox.setTicker(new Ticker("You Got High Score!"));		
		ok = new Command("OK", Command.OK, 1);  // create ok command
		cancel = new Command("CANCEL", Command.CANCEL, 1); // create cancel command
		textbox.addCommand(ok);
		textbox.addCommand(cancel);		
		textbox.setCommandListener(this); // set this class as the command handler
		display.setCurrent(textbox); 
	}		
	
	public void commandAction(Command c, Displayable s)
	{
	if(c == ok) 
	{  		
		// If OK is pressed with an empty name, the text box stays on screen and nothing is saved.
		if (textbox.getString() != null && textbox.getString().length() > 0) 
		{
		  name = textbox.getString();  
		  textbox.removeCommand(ok);
		  textbox.removeCommand(cancel); 
		  ok = null; 
		  cancel = null;
		  textbox = null; 
		  // Sorting happens before saving so the records are written in table order.
		  sort();
		  setHighScore();
		  display.setCurrent(canvas);
	   }
		 
	} 
	else if(c == cancel) 
	{
        	textbox.removeCommand(ok);
		textbox.removeCommand(cancel); 
		ok = null; 
		cancel = null; 
		textbox = null; 
		display.setCurrent(canvas);
         }             

	}
		
	public void verifyScore(int val)
	{
	// Only a score strictly above the current lowest entry qualifies; a tie does not.
	if (val > scores[4]) 
		{
		score = val;		
		scoreEntry();		
		}	
	}
	
	public void sort()
	{
	// Puts the new entry in the last slot and moves it up while it beats the entry above. Since
	// the moving entry is always the new one, score and name can be written into the upper slot.
	// With {50,40,30,20,10} and a score of 35, slot 4 becomes 35, it swaps past 20 and then 30,
	// and it stops under 40.
	if (score > scores[4])
		{
		scores[4] = score;
		names[4] = name;
		for (int i=4; i>0; i--)
			{
			if (scores[i] > scores[i-1])
				{
				int sc = score;
				String nm = name;
				scores[i] = scores[i-1];
				names[i] = names[i-1];
				scores[i-1] = sc;
				names[i-1] = nm;
				} 
			else 
				{
				// Setting i to 0 ends the loop early, because the entries above are already in
				// order.
				i = 0;
				}
			}
		}
	}
	
	public void getHighScores()
	{  		
	try {                
		rs = RecordStore.openRecordStore("SCORE",true);
		
		// On first run it adds five identical records holding score 0 and name "None", which get
		// record IDs 1 to 5.
		if (rs.getNumRecords() == 0)
		{  
			
			
			ByteArrayOutputStream bout = new ByteArrayOutputStream(60);
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeInt(0);
            dout.writeUTF("None");
            dout.flush();
            dout.close();
			byte[] temp = bout.toByteArray();
            bout.close();  
			for (int i = 0; i < 5; i++)
			{
				scores[i] = 0;  
				names[i] = "None";
				rs.addRecord( temp, 0, temp.length);  
			}
		} 			
		else 
		{
			// Record ID i fills slot i-1, read from the highest ID down to 1; if an error occurs
			// it is printed and the arrays keep the values already read.
			for (int i = rs.getNextRecordID()-1; i > 0; i--)
			{
				  byte[] temp = rs.getRecord(i); 
				  ByteArrayInputStream bin = new ByteArrayInputStream( temp, 0, temp.length );				
                  DataInputStream din = new DataInputStream( bin );
				  scores[i-1] = din.readInt();   
				  names[i-1] = din.readUTF();				  
                  din.close();		
		    }	
	     }	
		rs.closeRecordStore();  		
		}		
		catch (Exception e) { System.out.println(" ERROR  :" + e); 
		}		
	}
	
	public void resetHighScore()
	{
	
		try {
		rs = RecordStore.openRecordStore("SCORE",true);
			
		          ByteArrayOutputStream bout = new ByteArrayOutputStream( 60);
				  DataOutputStream dout = new DataOutputStream( bout );
				  dout.writeInt(0);
		          dout.writeUTF("None");		          
		          dout.flush();
		          dout.close();		          
				  byte[] temp = bout.toByteArray();
		          bout.close();  
		          // Overwrites records 1 to 5 with 0 and "None" and clears the in-memory table;
		          // any failure is ignored.
		          for (int i = 1; i < 6; i++)
				  {
				  scores[i-1] = 0; 
                            names[i-1] = "None";                           
				  rs.setRecord( i, temp, 0, temp.length );                        
				  } 					  					 				  
				  rs.closeRecordStore();
            } 
			catch (Exception e)
			{
			}		
	}
	
	public void setHighScore()
	{ 
	try {
		rs = RecordStore.openRecordStore("SCORE",true);
	        
	          for (int i = 1; i < 6; i++) 
			  {
		          ByteArrayOutputStream bout = new ByteArrayOutputStream( 60);
				  DataOutputStream dout = new DataOutputStream( bout );
				  // Each record is an int score followed by a UTF name, the same layout that
				  // getHighScores reads.
				  dout.writeInt( scores[i-1] );		          
                          dout.writeUTF( names[i-1]);                                                           
		          dout.flush();
		          dout.close();
				  byte[] temp = bout.toByteArray();
		          bout.close();
					rs.setRecord( i, temp, 0, temp.length );                   
			   }		
			rs.closeRecordStore();
			} 
			catch (Exception e) 
			{
			}
	}	
		public void getSettings()
	{
	try {rs = RecordStore.openRecordStore("SETTING",true);	
		if (rs.getNumRecords() == 0) 
			{
			// On first run both settings default to 1; the record is 2 bytes long because
			// setting.length is 2.
			byte[] setting1 = new byte[] {1,1};
			rs.addRecord(setting1, 0, setting.length);   		    		            			
			setting[0] = 1;	
			setting[1] = 1;	
			}
		else setting = rs.getRecord(1);
		rs.closeRecordStore();
		}
		catch (Exception e){}
	}
	
	public void setSettings()
	{
	try {rs = RecordStore.openRecordStore("SETTING",true);
	// Writes the current settings over record 1, which getSettings creates.
	rs.setRecord(1,setting, 0, setting.length );
	rs.closeRecordStore();
		}
		catch (Exception e){}	
	}
	
	
	public static void quitApp()
    {
		try 
		{    
		  instance.destroyApp(true);
		  instance.notifyDestroyed();
		}
		catch (Exception e) {e.printStackTrace();}
    }
	
	public static void staticPauseApp()
	{
		instance.pauseApp();
	}
	
	    
	public void inneractiveOnReceiveAd()
    {
        System.out.println("inneractive sample application - inneractiveOnReceiveAd event occurs");        
    }
    public void inneractiveOnFailedToReceiveAd()
    {
        System.out.println("inneractive sample application - inneractiveOnFailedToReceiveAd event occurs");        
    }
    public void inneractiveOnClickAd()
    {
        System.out.println("inneractive sample application - inneractiveOnClickAd event occurs");
    }
    public void inneractiveOnSkipAd()
    {
        System.out.println("inneractive sample application - inneractiveOnSkipAd event occurs");
    }
    
    public void inneractiveOnReceiveDefaultAd()
    {
        System.out.println("inneractive sample application - inneractiveOnReceiveDefaultAd event occurs");        
    }
   
		   
    public void constructorMainApp()
    {
    	try {
    	instance = this;
		font = Image.createImage("/res/font0.png");
		font1 = Image.createImage("/res/font1.png");
		hitPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/hit.wav"), "audio/x-wav");
		}
		catch (Exception e){}				
		getSettings(); 
		canvas = new SnookerCanvas(this);  
      display = Display.getDisplay(this);
    }
	
  public void startMainApp()
    {        
    	// Rebuilds the canvas if it is null; resumeMainApp does the same before showing the canvas
    	// and starting its thread.
    	if (canvas == null)
        canvas = new SnookerCanvas(this);  
      display.setCurrent(canvas);
      canvas.startThread();
        }
	
    public void resumeMainApp()
        {       
      if (canvas == null)
		canvas = new SnookerCanvas(this);
	display.setCurrent(canvas); 
	canvas.startThread();
    }
	
    public void startApp()
    {
			// Builds ad request parameters marked "start"; exit sends the same request marked
			// "end".
			Hashtable hash = new Hashtable();
            hash.put("zoneId" , "YOUR_ZONE_ID");
            hash.put("showAt" , "start");
            new AdRequest(this,hash);
			}
	public void showInnerActiveFullScreenAd()
	{
		System.out.println("IADView.displayInterstitialAd()");
		AdManager.displayInterstitialAd(instance,instance);
	}
    
    	
    protected void pauseApp()
    {

    }
    
    public void destroyApp(boolean unconditional)
    {

	}
    
    public void exit()
    {
	    // destroyApp is empty, so this call releases nothing before the end-of-session ad request.
	    destroyApp(true);
		Hashtable hash = new Hashtable();
            hash.put("zoneId" , "YOUR_ZONE_ID");
            hash.put("showAt" , "end");
            new AdRequest(this,hash);
			}
    
}
