import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SnookerCanvas extends GameCanvas implements AdListener, Runnable
{
    private SnookerMidlet midlet;
    
    // screen info
    private int screenWidth = 240, screenHeight = 320;
    
    private int loading = 0;
    
    private byte aimMode;
    private boolean breakDone;
    private Image ballImage, tableImage;
    
    private int rotatingAngle;
    private int ballRadius, lastBall;
    
    private int[][] pocketPositions ={
        {69,13},
        {227,13},
        {61,159},
        {234,159},
        {69,307},
        {227,307}
    };
  
    private int currentBall, ballGroup;
    private Ball[] balls;    
    private int[] pottedBalls;
    private byte pottedCount;
    
    // A ball close to a pocket and pressed against a cushion drops in;
    // lowering its value by 10 marks it as potted.
    private void pocketBallsGuarded()
    {
        for(int j=0;j<6;j++) {
            int pocketX = pocketPositions[j][0],pocketY = pocketPositions[j][1];
            for(int i=0;i<balls.length;i++) {
                // A dropped ball's value is negative, so later pockets in the same pass skip it.
                if(balls[i].speed >= 0) { 
                    int ballX = balls[i].startX, ballY = balls[i].startY;
                    // Squared distances avoid a square root; with ballRadius 6 the ball must be
                    // within 14 px of the pocket, tested as less than 196.
                    if(((pocketX-ballX)*(pocketX-ballX)+((pocketY-ballY)*(pocketY-ballY))) < (ballRadius+8)*(ballRadius+8)) {
                        boolean	toReplace = false;
                        // Only a ball at or past a cushion line drops; on the 240x320 screen that
                        // is x up to 74 or from 221, y up to 18 or from 302. Near a pocket but
                        // inside those lines, it stays in play.
                        if(balls[i].startX <= 0x4a) { 
                            balls[i].startX = 0x4a; 
                            toReplace =	true; 
                        } else if(balls[i].startX >= screenWidth-0x13) { 
                            balls[i].startX = screenWidth-0x13; 
                            toReplace = true; 
                        }
                        
                        if(balls[i].startY <= 0x12) { 
                            balls[i].startY = 0x12; 
                            toReplace = true; 
                        } else if(balls[i].startY >= screenHeight-0x12) { 
                            balls[i].startY = screenHeight-0x12; 
                            toReplace = true; 
                        }
                        
                        if(toReplace == true) {
                            // With no current ball, lastBall keeps the first value dropped and
                            // falls back to 0 once a different value drops. It is read before the
                            // value is lowered by 10.
                            if(currentBall == -1) {
                                if(lastBall == 0)
                                    lastBall = balls[i].speed;
                                else if(balls[i].speed != lastBall)
                                    lastBall = 0;
                            } else {
                                // Once lastBall matches the group or the current ball, later drops
                                // leave it alone.
                                if(aimMode == 0) {
                                    if(lastBall != ballGroup)
                                        lastBall = balls[i].speed;
                                } else if(aimMode == 1) {
                                    if(lastBall != currentBall)
                                        lastBall = balls[i].speed;
                                }
                            }
                            balls[i].speed -= 10;
                            
                            // The dropped ball is moved to the pocket centre, overwriting the
                            // clamped position.
                            balls[i].startX = pocketX;
                            balls[i].startY = pocketY;
                            midlet.stopSound();
                            midlet.playSound();
                        }
                        // Set whenever a ball comes within a pocket's range, even if it did not
                        // drop.
                        breakDone = true; 
                    }
                } 
            } 
        }
    } 
    private void pocketSelectedBall()
    {
        for(int j=0;j<6;j++) {
            int pocketX = pocketPositions[j][0],pocketY = pocketPositions[j][1];
            for(int i=0;i<balls.length;i++) {
                if(balls[i].speed >= 0) { 
                    int ballX = balls[i].startX,ballY = balls[i].startY;
                    if(((pocketX-ballX)*(pocketX-ballX)+((pocketY-ballY)*(pocketY-ballY))) < (ballRadius+8)*(ballRadius+8)) {
                        boolean	toReplace = false;
                        if(balls[i].startX <= 0x4a) { 
                            balls[i].startX = 0x4a; 
                            toReplace =	true; 
                        } else if(balls[i].startX >= screenWidth-0x13) { 
                            balls[i].startX = screenWidth-0x13; 
                            toReplace =	true; 
                        }
                        
                        if(balls[i].startY <= 0x12) { 
                            balls[i].startY = 0x12; 
                            toReplace =	true; 
                        } else if(balls[i].startY >= screenHeight-0x12) { 
                            balls[i].startY = screenHeight-0x12; 
                            toReplace =	true; 
                        }
                        
                        if(toReplace == true) {
                            // Here lastBall holds the ball's index, not its value as in
                            // pocketBallsGuarded.
                            lastBall =  i;
                            balls[i].speed -= 10;
                            balls[i].startX = pocketX;
                            balls[i].startY = pocketY;
                                                       
                            midlet.stopSound();
                            midlet.playSound();
                        }
                        breakDone = true; 
                    }
                } 
            } 
        }
    }
    private void pocketAndRecord()
    {
        for(int j=0;j<6;j++) {
            int pocketX = pocketPositions[j][0],pocketY = pocketPositions[j][1];
            for(int i=0;i<balls.length;i++) {
                if(balls[i].speed >= 0) { 
                    int ballX = balls[i].startX, ballY = balls[i].startY;
                    if(((pocketX-ballX)*(pocketX-ballX)+((pocketY-ballY)*(pocketY-ballY))) < (ballRadius+8)*(ballRadius+8)) {
                        boolean toReplace = false;
                        if(balls[i].startX <= 0x4a) {
                            balls[i].startX = 0x4a;
                            toReplace =	true;
                        }
                        else if(balls[i].startX >= screenWidth-0x13) { 
                            balls[i].startX = screenWidth-0x13; 
                            toReplace = true; 
                        }
                        
                        if(balls[i].startY <= 0x12) { 
                            balls[i].startY = 0x12; 
                            toReplace = true; 
                        } else if(balls[i].startY >= screenHeight-0x12) { 
                            balls[i].startY = screenHeight-0x12; 
                            toReplace = true; 
                        }
                        
                        if(toReplace == true) {
                            // A ball whose value is 0 is not recorded. The value is stored before
                            // it is lowered by 10, so the list holds the original value, and
                            // pottedCount is the next free slot.
                            if(balls[i].speed > 0) {
                                pottedBalls[pottedCount] = balls[i].speed;
                                pottedCount++;
                            }
                            balls[i].speed-=10;
                            
                            balls[i].startX = pocketX;
                            balls[i].startY = pocketY;
                            midlet.stopSound();
                            midlet.playSound();
                        }
                        breakDone = true; 
                    }
                } 
            } 
        }
    }

}
