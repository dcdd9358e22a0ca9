package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public static int clipWidth;

	public static int frameCounter;

	public static boolean bufferReady;

    public Image bufferImage = null;

	public Image backImage = null;

  int animFrame=200;


	public boolean dirty2 = false;

    public int countdown = 47;

    boolean active=false;

    int frame = 0;
 
	static byte curState;

	public static byte gameState = -1;

	int tick = 0;

    static boolean  flashing = false;


	static boolean skipIntro = false;

	public static int frameDelayMs = 40;

	public static int selectedIndex2 = 0;

	public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);

	static final int fontHeight2 = smallFont.getHeight();

	Popup priceMenu;

	static byte gameState2;

	static int cursor;

    static int frameCount;

	int charIndex;

	int height;

    static boolean hasFooter;
	
	String message;

	static String[] menuItems2;

	static String[] creditsLines = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 210);

	static final String[] soundLabels = {"音效："}; 
	static final String[] onOffLabels = {"关", "开"};

	boolean limitReached;
     
     String footerText ;

	static int blinkCounter;

	Image arrowLeftImage;

    TileMap tileMap;

	static Actor player;
	
	static Vector actors = new Vector();

    static int cameraX2;

    static int cameraY2;

	boolean flashActive;

	int flashTimer;

	static String[] itemNames;

    static String[] itemDescs;

    static int highlightColor = 0xff9126;

    static int textColor = 0xffffff;

    static int shadowColor = 0x000000;

     static int colorYellow = 0xffff00;

	int gold;

	static byte[] itemIndex;

	static int[] itemCost;

	Image endImage;

    Menu itemMenu;

    Menu confirmMenu;

    Menu battleMenu;

    Menu saveSlotMenu;

    Menu loadMenu;

    Menu bonusMenu;

	Menu purchaseMenu;
    
	Menu recoverMenu;

	Menu pauseMenu;

    Game game;

    Grid battleScreen;
 
    Assets assets;
	
	boolean helpShown;

	static Image cImage;

	static int panelX = 18;
    static int panelY = 40;
    static int panelWidth = 203;
    static int panelHeight = 238;

	public static boolean autoFight = false;


	public static Popup tipBox;

	public static Popup scrollBox;

    public static int introFade=30;

	public static int introTimer = 30;

	public static   boolean menuOpen2=false;

	public static  boolean hideOverlay=false;

	public static  int fadeOffset=-60;

	public static  int fadeTimer=0;

	public static  boolean showHitbox=false;

	
	public static String spaceText=" ";

	public static  int targetW=30;

	public static int targetH=30;


	public  boolean isPaused;

    public  boolean isGameOver;

	public  Menu overwriteMenu;

	public  Menu readConfirmMenu;

    int shakeTimer;

    
    public static  int stage=0;

	public  static  boolean tradeActive=false;

	public   static  int tradeCount=0;

	public Scene animSprite;

	int fontHeight;

	public int selectedIndex;

	public Scene menuState;

	
	void drawActors(Graphics g) {
		int[] a  =new int[actors.size()];
		int[] b =new int[actors.size()];
		for (int i  =0; i<a.length; i++) {
			// Sort key is the actor's world Y plus its sprite's offsetX, so actors lower on screen
			// sort later and draw on top of those above them.
			a[i]=((Actor)actors.elementAt(i)).worldY+ ((Actor)actors.elementAt(i)).sprite.offsetX;
			if (((Actor)actors.elementAt(i)).kind==7) {
				// Kind 7 actors get a fixed key of -50, which puts them ahead of normal actors and
				// draws them first, underneath the rest.
				a[i]=-50;
			}
			b[i]=i;
		}
		
		// selection sort of the draw order by vertical position
		int m,n;
		// Selection sort moves the key in a and the actor index in b together, so b ends up as the
		// draw order. It runs in O(n²) and is not stable, so actors with equal keys may swap order
		// between frames.
		for (int i=0; i<actors.size()-1; i++) {
			m=a[i];
			n=b[i];
			int p=i;
			for (int j=i+1; j<actors.size(); j++) {
				if (a[j]<m) {
					m=a[j];
					n=b[j];
					p=j;
				}
			}
			// Swap the minimum found at p with slot i in both arrays; if p equals i, this rewrites
			// the same values.
			a[p]=a[i];
			a[i]=m;
			b[p]=b[i];
			b[i]=n;
		}
		
		for (int i=0; i<b.length; i++) {
			
			Actor actor=(Actor)actors.elementAt(b[i]);
			// Kinds 4, 9 and 11 are never drawn by this loop, whatever their position.
			if (actor.kind!=4&&actor.kind!=9&&actor.kind!=11){  
				if (isOnScreen(actor)) {
					actor.draw(g, actor.worldX+cameraX2, actor.worldY+cameraY2);
					if(showHitbox && actor.visible){
						// The clip is reset to the full 240x320 screen because actor.draw may
						// leave a narrower clip in place.
						g.setClip(0, 0, 240,320);
						int offsetX = actor.width/2;
						int offsetY = actor.height/2;
						  g.setColor(0xff0000); 
						  // The debug box is a targetW by targetH rectangle centred on the actor's
						  // middle. With the default 30x30 and a 40x40 actor, it starts 5 pixels
						  // in from the actor's top-left corner.
						  g.drawRect(actor.worldX+offsetX+cameraX2-targetW/2, actor.worldY+offsetY+cameraY2-targetH/2, targetW, targetH);
						  // The overlap test uses world coordinates with no camera offset. While
						  // Game.sceneState is 5, this draw path raises a message whenever the
						  // player touches the box.
						  if(Game.sceneState==5 && player.overlaps(actor.worldX+offsetX-targetW/2,actor.worldY+offsetY-targetH/2, targetW, targetH)){
								game.showMessage(spaceText);
					      }
				    }
				}
			}
		}
	}


	
	public void paint(Graphics g) {
		drawScreen(g);
	}
	
	private void drawTitle(Graphics g,int frame) {
        // The title scene is created and loaded once, on first use; later calls only change its
        // frame.
        if (menuState==null) {
            menuState=new Scene(frame);
		    menuState.load("title","title",null);
        }
        
		menuState.setFrame(frame);
	    g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		menuState.draw(g, 115, 130);

	}



	public void drawScreen(Graphics g) {

		// During a scene transition (state 18 with dirty2 set), this branch paints alone and
		// returns early, so none of the layers below are drawn. Once countdown drops under 19, the
		// wipe replaces the title.
		if (gameState == 18 && dirty2) { //切换场景效果

            if (countdown<19) {

				if (bufferReady) drawWipe(g,10);

			}else {
			     drawTitle(g, selectedIndex);
			}

			
            return;

		}
		
		    g.setFont(smallFont);

			// The map is shifted by the negated camera position so that tiles and actors scroll by
			// the same amount.
			if(tileMap != null) tileMap.setOffset(-cameraX2, -cameraY2);

	
		    switch (gameState) {

            case 1:

			   drawSplashScreen(g);

				break;

			case 7:
			case 10:
            case 11:
			case 12:
			case 18:
			case 23:
			case 33:
			case 101:
			case 109:
			case 111:
			case 112:
			case 114:
			case 115:
			case 116:
			case 125:
			case 126:

				// Paused over a battle (curState 15 and gameState 11), the scene is not redrawn,
				// so the overlay keeps the last frame behind it.
				if (!(curState == 15   && gameState == 11)) {
						  
				    g.setColor(0);

				    g.fillRect(0, 0, 240, 320);

				
				if (menuOpen2==false) {
					     
				        if (hideOverlay == false) { //判断场景是否绘制底层地图
				           
				    	     if (tileMap != null) tileMap.drawBelow(g, 0, 0); //绘制地图底层

				         }

	                // Actors are drawn between the lower and upper map layers, so upper tiles can
	                // cover sprites.
	                drawActors(g); //绘制精灵

				        if (hideOverlay == false) { //判断场景是否绘制上层地图
				    	
				            if (tileMap != null) tileMap.drawAbove(g, 0, 0); //绘制地图上层

				        }
			    }

			   if(message !=null && !dirty2){

				// The message slides in from the right by up to 3 pixels. Once fadeOffset passes
				// 100, it moves up by fadeOffset-100 pixels and goes off the top of the screen.
				drawOutlinedText(g, message,240-(smallFont.stringWidth(message))-(fadeOffset<3?fadeOffset:3), 2-(fadeOffset<100?0:fadeOffset-100)  , 0, 0xffff00, smallFont);
				  if (fadeOffset<500) {
                    fadeOffset+=2;
					// Once fadeTimer is above 50, fadeOffset is held at 80, which keeps the
					// message on screen and stops it sliding up.
					if (fadeTimer>50&&(fadeOffset>80) ) {
						fadeOffset=80;
					}
                  
				}
				  
			   }
				
				
				}
				break;
			default:
				break;
		}
		
	    	
		if (hasFooter) {
			g.setClip(0, 0, 240, 320); 
           battleScreen.draw(g);
		}

		switch (gameState) { //绘制不同场景

			case 0:

				paintBackground(g);

				break;
			case 2:

				drawProgress(g);

				break;
			case 3:

				drawScrollingText(g);

				break;
			case 4:

				drawOptionsScreen(g);

				break;

			case 5:

		    	   if (isGameOver==false) {
				      loadMenu.draw(g);
				   }else {
					  readConfirmMenu.draw(g);
				   }

				break;

				case 6:

				  if (isPaused==false) {
					saveSlotMenu.draw(g);
				   }else {
					overwriteMenu.draw(g);
				   }

				break;

			case 7:

				drawPage(g);

				break;

				case 10:

				drawMenuPanel(g,260,60);

				break;

            case 11:
			case 12:

			   if (curState == 7) {
			   	drawPage(g);
			  }

			  if (battleMenu!=null) {
				if (menuItems2.length>0) {
					battleMenu.draw(g);
				}
			   }

			    
    			g.setClip(0, 0, 240, 320);

                if (battleMenu!=null&&battleMenu.hidden == false) {
                      
					  // shakeTimer drives the prompt blink: with period 15, the prompt shows for 8
					  // frames and is hidden for 7.
					  shakeTimer++;
					  if (shakeTimer%15<8&&battleMenu.blink==true) {
						Drawer.drawText(g, "按确定键继续", (240-smallFont.stringWidth("按确定键继续"))/2, battleMenu.posY+battleMenu.contentHeight()+20, 0xffff00, 0);
						
					}

				}

			
                  
				break;

                case 24: {

					g.setColor(0);
				
					g.setClip(0, 0, 240, 320);
					g.fillRect(0, 0, 240, 320);
					if (stage==0) {

						introFade -=2;
		              if(introFade<0) introFade=0;
		               if(introFade==0){
		     	      Drawer.fillRect(g, 0x66000000, 0, 40, 240, 220);
		           	g.setClip(0, 40, 240, 220);
					   
                       introTimer++;

					   if(introTimer>600) resetState();

					}

					}else if(stage==5){

						scrollBox.layout(scrollBox.text, scrollBox.lineCount(), 180, smallFont.getHeight(), 1, smallFont);
                        scrollBox.update();
                        scrollBox.draw(g, 20, 70, 0xedecab, shadowColor, true);
					

				 }
                 
				    g.setClip(0, 0, 240, 320);

		           Drawer.drawText(g, "按右软键跳过", 90, 10, 0xffff00, 0);
		

				break;
                
				}
				case 25: {

				// For the first two ticks, this state only clears the screen; break leaves the
				// switch straight away.
				if (tick < 2) {
					g.setColor(0);
				
					g.setClip(0, 0, 240, 320);
					g.fillRect(0, 0, 240, 320);
					break;
				}

				
               int boxTop=80;

			   int boxH=30;

                String line = creditsLines[height];

				int len = line.length();

				int textX = 25;

				// The text is vertically centred inside a 30-pixel box at y=80, plus 3 pixels. The
				// box is sized for two lines of fontHeight2+2 each.
				int textY = (boxTop + ((boxH - (fontHeight2 + 2 << 1)) >> 1) + 3);
		        
				g.setClip(textX - 1, textY - 1, 240,180);
                 
				g.setColor(-1);

				// Typewriter effect: one more character of the current credits line is revealed
				// each frame, and finished lines are not redrawn, so only line "height" is visible
				// at a time.
				g.drawString(creditsLines[height].substring(0, charIndex), textX, textY + height * fontHeight2, 20);

				// The loop goes up to len, so the whole line is shown before moving to the next.
				// After the last line, both counters stop.
				if (charIndex <= len - 1)
				charIndex++;
				else if (height < creditsLines.length - 1)
				{height++;
				charIndex = 0;}

					
					 
			        g.setClip(0, 0, 240, 320);

		           Drawer.drawText(g, "按右软键跳过", 90, 10, 0xffff00, 0);

					 

					break;
				}

			case 33: {

				if (helpShown==false) {
					confirmMenu.draw(g);
						blinkCounter++;
						int arrowY = 110; 
						int leftX = confirmMenu.posX - 30;
						// The right arrow's x uses menuHeight as an offset from posX.
						int rightX = confirmMenu.posX + confirmMenu.menuHeight + 10;
					    // The arrows swing 3 pixels outward and inward, 5 frames each way.
					    if ((blinkCounter % 10) < 5) {
					    	leftX -= 3;
					    	rightX += 3;
			      		}else {
				           leftX += 3;
			    	       rightX -= 3;
			    }
	    			Drawer.drawImage(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftX, arrowY + ((100 - arrowLeftImage.getHeight()) >> 1));
	    			Drawer.drawImage(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightX, arrowY + ((100 - arrowLeftImage.getHeight()) >> 1));

				}else{
					drawFrame( g, panelX, panelY, panelWidth, panelHeight);
		
					drawTabBar( g, 28, 255);
				
				drawBorderBox( g, panelX + 27, panelY + 35, 150, 115);
		
				drawBorderBox( g, panelX + 27, panelY + 155, 70, 30);
				drawBorderBox( g, panelX + 108, panelY + 155, 70, 30);
				g.setClip(0, 0, 240,320);
				Drawer.drawText( g, "确定", panelX+44, panelY+160, highlightColor , shadowColor );
				Drawer.drawText( g, "取消", panelX+126, panelY+160, highlightColor , shadowColor );
				// gameState2 indexes onOffLabels, so it must be 0 or 1.
				String str1 =  "" + onOffLabels[gameState2];
				// This overwrites the shared label array on every paint.
				soundLabels[0]="声音：";
				String str=soundLabels[0]+str1;
				Drawer.drawText( g, str, 86, 120, highlightColor , shadowColor );
				Drawer.drawImage(g, cImage, 64, 124, 0);
				Drawer.drawImage(g, cImage, 64+ 106, 124, 2);
				}

				break;
			}

			case 34: {

				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("确认退出", (240-smallFont.stringWidth("确认退出"))>>1, 160, 0);
				drawConfirmButtons(g);

				break;
			}

			case 35: {

				// The end image is loaded lazily on the first paint of this state and then kept.
				if (endImage == null) endImage = loadImage("last", 6, null);
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(endImage, (240-endImage.getWidth())>>1, (320-endImage.getHeight())>>1, 0);
				g.setColor(0xffffff);
				g.drawString("更多精彩游戏", (240-smallFont.stringWidth("更多精彩游戏"))>>1, 130, 0);
				g.drawString("尽在游戏频道", (240-smallFont.stringWidth("更多精彩游戏"))>>1, 160, 0);
				g.drawString("wap.games.example", (240-smallFont.stringWidth("wap.games.example"))>>1, 190, 0);
				drawConfirmButtons(g);

				break;
			}

			case 36: {

				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("连接网络",  (240-smallFont.stringWidth("连接网络"))>>1, 130, 0);
				g.drawString("并退出游戏", (240-smallFont.stringWidth("并退出游戏"))>>1, 160, 0);
				drawSoftKeys(g);

				break;
			}

			case 37: {

				paintTitle(g);

				break;
			}

			case 38: {

				paintSoundPrompt(g);

				break;
			}

			case 39: {

				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("确认返回主菜单", (240-smallFont.stringWidth("确认返回主菜单"))>>1, 160, 0);
				drawSoftKeys(g);

				break;
			}

			case 101: {

                  if (itemMenu!=null){
					   itemMenu.draw(g);
					   
				  }

				break;
			}
			case 124: {

				drawSendingScreen(g);

				break;
			}

			case 109: {

				    assets.shopMenu.draw(g);

				break;
			}

			case 111: 
			case 112:
			 {

				assets.rightMenu.draw(g);

				g.setClip(0, 0, 240, 320);

				g.setColor(colorYellow);

				String goldText = "当前持有金钱：" + gold;

				drawFrame2(g, 67-37,210, 180, 90);

				// The description popup is rebuilt only when the selected item's text changes. The
				// check compares references, so an equal but different string still causes a
				// rebuild.
				if (priceMenu == null || itemDescs[itemIndex[assets.rightMenu.selected]] != priceMenu.text) {
						 
								priceMenu= new Popup(itemDescs[itemIndex[assets.rightMenu.selected]], 150, 75 , smallFont.getHeight(), 1, smallFont);
								
				  }


				  priceMenu.prepare();

				    priceMenu.update();

					priceMenu.draw(g, 45, 218, 0xffff00, 0, false);

				 if (tradeActive) {
					drawFrame2(g, 27,  5, 183, 184);
	
				    g.setClip(27, 5, 183, 184);
				
					Drawer.drawText(g, itemNames[itemIndex[assets.itemSlot]],  90, 30, colorYellow, 0);
					Drawer.drawText(g, "数量：" + tradeCount,  39, 50, colorYellow,0);
					// The total price is count times unit cost; for example, 3 items at 50 show
					// 150.
					Drawer.drawText(g, "价钱：" + tradeCount * itemCost[assets.itemSlot],  39, 70, colorYellow, 0);
	                Drawer.drawText(g, "按左右键选择数量",  39, 110, 0x4cf4ff, 0);


					if (assets.mode==0) {
						Drawer.drawText(g, "按确定键购买",  39, 130, 0x4cf4ff, 0);
					}else{
						Drawer.drawText(g, "按确定键卖出",  39, 130, 0x4cf4ff, 0);
					}
					

		            Drawer.drawText(g, goldText,  39,150, colorYellow, 0);
	
				    if (limitReached) {
					
							game.showMessage("真遗憾，钱不够",0,true,false);
							
					}
		
				}
				

				break;
			}

		
			case 114: 
			{

				if (bonusMenu != null) {
					bonusMenu.draw(g);
				}
				break;
			}

			case 115: {

			            // This reads purchaseMenu.labels before the null check below, so
			            // purchaseMenu must be non-null in state 115.
			            if ((!purchaseMenu.labels[0].equals("关闭遇敌开关") &&!purchaseMenu.labels[0].equals("开启遇敌开关"))) {
 
					drawOutlinedText(g,footerText ,240 - smallFont.stringWidth(footerText) >> 1, 320- (fontHeight2 << 1) - 5, 0, 0xffff00, smallFont);
                }

				if (purchaseMenu != null) {
					purchaseMenu.draw(g);
				}

				break;
			}
			
			case 116:{

				if (recoverMenu != null) {
					recoverMenu.draw(g);
				}

				break;
			}

			case 125: {

				if (pauseMenu != null) {
					pauseMenu.draw(g);
				}

				break;
			}

			case 126:{

				    if(!flashing){
				    g.setClip(0, 0, 240, 320);
				    g.setColor(0);
				    g.fillRect(0, 0, 240, 320);

					Drawer.drawText(g, "暂停中", (240-smallFont.stringWidth("暂停中"))/2, 160, shadowColor,textColor);
			        Drawer.drawText(g, "按右软键返回", (240-smallFont.stringWidth("按右软键返回"))/2, 160+smallFont.getHeight()+5, shadowColor, textColor);
				   
				}
	
				break;
			}

			default:
				break;
			
		}

		if (dirty2 == false) {

			drawSoftKeys(g);

		}


		if (flashActive) {
			 // While flashActive, every other flashTimer value paints the whole screen white,
			 // which gives the flicker.
			 if ((flashTimer % 2)==0) {
				g.setColor(0xffffff);

				g.setClip(0, 0, 240, 320);

				g.fillRect(0, 0, 240, 320);

			 }

		}

		// The toggle banner is drawn only while fontHeight is below 10, so fontHeight works as its
		// show timer. Each step up raises the text by 4 pixels.
		if (autoFight == true && fontHeight < 10) {
			g.setClip(0, 100, 240, 100);
			g.setColor(0);
			g.drawString("开启神行", (240-smallFont.stringWidth("开启神行"))>>1, 160-fontHeight*4, 0);

		} else if (autoFight == false &&  fontHeight < 10) {
			g.setClip(0, 100, 240, 100);
			g.setColor(0);
			g.drawString("关闭神行", (240-smallFont.stringWidth("开启神行"))>>1, 160-fontHeight*4, 0);

		}
		
	}

	
		
	
	private void drawWipe(Graphics g, int slices){

		for (int i = 0; i < slices; ++i) { //绘制过渡动画
		
			// The screen is cut into horizontal bands 320/slices pixels tall. Every band shows the
			// buffer through a strip frameCounter pixels high that grows from the band's top.
			g.setClip(0, i * 320 / slices, clipWidth, frameCounter);
		
			g.drawImage(bufferImage, 0, 0, 20);
		
		}
		
		// With 10 slices, bands are 32 pixels tall. The strips grow 2 pixels per frame, so the
		// wipe ends after 17 frames and then drops the buffer.
		frameCounter +=2 ;
		
		if (frameCounter > 320 / slices) {
		
		    bufferImage = null;
		
		    frameCounter = 0;

			bufferReady = false;
		
		}
		
	}

	void drawProgress(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if(Game.hidden) return;
		if(tipBox != null) tipBox.draw(g, 20, 40, 0xffa40f, 0, false);
        
		 g.setClip(24, 171, 196, 40);
		// The number of 20-pixel bar tiles comes from progress across a 196-pixel track, minus 14.
		// For example, progress 50 of 100 gives (98-14)/20 = 4 tiles.
		int i=(196 * Game.progress / Game.progressMax-14)/20;	
	    if(backImage !=null){
		for ( int j = 0; j < i; j++) {
			Drawer.drawImage(g, backImage, 24 + j*20, 165, 0);
		}
	 }

        if (animSprite!=null) {
		// The animated marker sits at the exact progress position on the track.
		animSprite.draw(g, 24+196 * Game.progress / Game.progressMax, 171);
		animSprite.frameTimer++;
		short ch=animSprite.sprite.frameDelays[animSprite.frameIndex].delay;
		// frameTimer resets after reaching the current frame's delay. Frame index changes are left
		// to the Scene.
		if (animSprite.frameTimer>ch-1) {
			animSprite.frameTimer=0;
	    }
	   }
		
	}

}
