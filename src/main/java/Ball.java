/**
 * Position and motion state for one ball. A moving ball runs in a straight line from its origin,
 * travelled pixels along its heading.
 */
public final class Ball 
{		
	int x,y,originX,originY,travelled = 0,heading,speed,value,frictionFrame;		
	boolean moving; 
	byte rollFrame;	
  
	public Ball(int aX,int aY)
	{
		this.x=aX;
		this.y=aY;
		this.originX=this.x;
		this.originY=this.y;
	}		
  
	/**
	 * Stops the ball where it stands: a new run would start from its current position.
	 */
	public final void reset()
	{
		this.heading=0;
		this.speed=0;
		this.frictionFrame = 0;
		this.moving=false;
		this.rollFrame = 0; 
		this.originX=this.x;
		this.originY=this.y;
	}	
}
