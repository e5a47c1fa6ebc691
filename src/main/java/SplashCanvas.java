/*
 * Shows a timed splash and then starts the game. run raises stage about once a second; paint draws
 * the mobile image at stage 1 and the full-screen image at stage 2. Once stage reaches 3, the
 * images are dropped and a new GameScreen2 is made the current display.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {
  PriateCowry midlet;
  int stage = 0;
  Display display;
  Image mobileImage, onImage;
  public SplashCanvas( PriateCowry midlet, Display display ) {
    this.midlet = midlet;
    this.display = display;
    try {
    mobileImage = Image.createImage( "/res/mobile.png" );
    onImage = Image.createImage( "/res/on.png" );
    } catch( IOException e ) {}
  }
  public void paint( Graphics g ) {
    if( stage == 1 )
      g.drawImage( mobileImage, 64, 30, Graphics.HCENTER | Graphics.TOP );
    else if( stage == 2 )
      g.drawImage( onImage, 0, 0, Graphics.TOP | Graphics.LEFT );
  }
  public void run() {
    // repaint only queues a paint, and stage is raised right after, so a paint may see either
    // value. The loop runs three times, about three seconds.
    while( stage < 3 ) {
      repaint();
      stage++;
      try {
      	
        Thread.sleep( 1000 );
      } catch( Exception e ) {
      	System.exit(0);
      }
    }
    // Clearing the image fields before the gc call frees their memory before the game screen is
    // built.
    mobileImage = null;
    onImage = null;
    System.gc();
    GameScreen2 game = new GameScreen2( midlet, display );
    display.setCurrent( game );
  }
}
