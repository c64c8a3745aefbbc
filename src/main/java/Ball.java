/**
 * Position and motion state for one ball, with its start point kept for resets.
 */
public final class Ball 
{		
	int startX,startY,x,y,angle = 0,vx,vy,speed,dropFrame;		
	boolean pocketed; 
	byte state;	
  
	public Ball(int aX,int aY)
	{
		this.startX=aX;
		this.startY=aY;
		this.x=this.startX;
		this.y=this.startY;
	}		
  
	/**
	 * Puts the ball back at its start point, stopped and not pocketed.
	 */
	public final void reset()
	{
		this.vx=0;
		this.vy=0;
		this.dropFrame = 0;
		this.pocketed=false;
		this.state = 0; 
		this.x=this.startX;
		this.y=this.startY;
	}	
}
