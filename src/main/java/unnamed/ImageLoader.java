/*
 * Loads the shared images on a thread that the constructor starts, so the first getInstance call
 * returns while loading goes on. The thread's order is fixed: load the images, call
 * MainMenu.getInstance() and its restart(), drop the six image references, run the collector, then
 * set the static loaded flag, so loaded turns true only after every other step. The fields sprites
 * and clearedStages are public and are not assigned in this class.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends Thread
{
  public static ImageLoader instance = null;


  public static final int[] recordOffsets = { 
	  721,
	  0
  };

  public static int loadedCount = 0;
  public Image[] sprites;
  public Image sqImage;
  public Image gnImage;
  public Image wlImage;
  public Image rgImage;
  public Image ssImage;
  public static boolean loaded = false;
  public String clearedStages = null;
  public Image bgImage;

  public ImageLoader()
  {
    start();
  }
  
  /**
   * Synchronized so two callers cannot both see a null instance and start two loader threads.
   */
  public static final synchronized ImageLoader getInstance() {
    if (instance == null) {
      instance = new ImageLoader();
    }
    return instance;
  }
  

  public final void run()
  {
    loadImages();
    
    MainMenu.getInstance();
    
    releaseImages();
    
    MainMenu.getInstance().restart();
    
    System.gc();
    
    loaded = true;
  }
  
  public final void loadImages()
  {
    sqImage = ResourceLoader.loadPng("sq");
    // The counter is bumped by two here, so it ends at 6 after all loads.
    loadedCount += 2;
    gnImage = ResourceLoader.loadPng("gn");
    loadedCount+=1;
    wlImage = ResourceLoader.loadPng("wl");
    loadedCount+=1;
    rgImage = ResourceLoader.loadPng("rg");
    loadedCount+=1;
    ssImage = ResourceLoader.loadPng("ss");
    loadedCount+=1;
    bgImage = ResourceLoader.loadPng("b9");
  }
  
  public final void releaseImages() {
    sqImage = null;
    gnImage = null;
    wlImage = null;
    rgImage = null;
    ssImage = null;
    bgImage = null;
    System.gc();
  }
}
