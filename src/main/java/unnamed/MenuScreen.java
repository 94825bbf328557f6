/*
 * Builds, drives and draws a set of numbered menus on a fixed 240 by 320 area, sharing the element
 * list, selection index, per-menu scroll offset, labels and refresh flag it inherits from Menu.
 * layout(menu, value) clears the list through setLayout, adds the elements of one menu and ends
 * with calculateMenu. update(t) turns key state into selection moves, scrolling, tower cycling or
 * label presses. Each element and label carries an (action, value) pair, and runAction dispatches
 * that pair to the game, the engine or another menu. SMS callbacks flip needsRedraw, which moves
 * update and render between their input, pending and waiting states.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Menu implements SmsListener {
	
	/**
	 * Owner of the engine, players, save slots and high scores that most actions read or change.
	 */
	private GameScreen game;
	
	/**
	 * Loaded once by loadBackground; index 0 is drawn as the full-screen background and index 1 as
	 * the top panel. Stays null if loading fails.
	 */
	private ImageFrame[] backgroundImages;
	private boolean hasBackground, hasTopPanel;
	/**
	 * lastMenu marks that an SMS send was started, so the callbacks know which result menu to
	 * open; returnMenu is where the "not enough resources" menu 13 goes back to.
	 */
	private int lastMenu, returnMenu;
	/**
	 * Holds the text pager for menus 17 and 30; actions 25 and 26 read it, so it must be set
	 * before either runs.
	 */
	public TextPager pager = null;
	/**
	 * Tower shown in menu 11. It is kept between visits and moved by update's left/right handling,
	 * always within 0..10.
	 */
	private int towerIndex = 0;
	/**
	 * Horizontal inset of the pulsing corners in menu 11, bouncing between 0 and 10 by pulseStep
	 * each rendered frame.
	 */
	private int pulseOffset = 0, pulseStep = 1;
	
	
	/**
	 * True while the options menu was reached from the in-game menu 14; chooses where its back
	 * label returns.
	 */
	private boolean showSecondOption;
	/**
	 * Index i of a tag is passed to TowerInfo.createTower(i) when a pager line starts with it, so
	 * the order must match tower type indices 0..10.
	 */
	public String[] towerTags = new String[] {"#NORMAL_TOWER#","#CANNON_TOWER#","#AIR_TOWER#",
				"#HOLD_TOWER#","#ICE_TOWER#","#POISON_TOWER#","#ROGUE_TOWER#","#SUPER_TOWER#",
				"#ROOT_TRAP#","#BLEED_TRAP#","#MORTAL_TRAP#"};
	
	/**
	 * Sets the item area from the screen size and border tile width, then applies a layout with no
	 * background and no top panel. Example with a tile width of 12: itemAreaWidth is 240 - 24 =
	 * 216 and itemAreaRightX is 12 + 216 - 5 = 223.
	 */
	public MenuScreen(GameScreen gameScreen, GameCanvas gameCanvas) {
		super(gameCanvas, 39);
		game = gameScreen;
		
		backgroundImages = null;
		
		showSecondOption = false;
		
		itemAreaOriginX = BorderLine.getTileWidth();
		itemAreaOriginY = 0;
		itemAreaAlignX = 5;
		itemTextSpacing = 2;
		itemAreaWidth = 240 - itemAreaOriginX * 2;
		itemAreaHeight = 320 - GameScreen.imageFont.getHeight() - itemAreaOriginY;
		itemAreaRightX = itemAreaOriginX + itemAreaWidth - itemAreaAlignX;
		itemAreaTopY = itemAreaOriginY;
		scrollMax = itemAreaHeight;
		
		setLayout(false,false);
		alignFlags = 17;
	}
	/**
	 * Recomputes the vertical extent of the item area and clears all elements, so it has to be
	 * called before any addElement of a menu. The area starts below the top panel plus the top
	 * border when the panel is requested and loaded, and otherwise below the border alone. The
	 * height leaves one font line for the labels and the bottom border. Example: panel 40, top
	 * border 8, bottom border 8, font 15 gives an origin of 48 and a height of 320 - 15 - 48 - 8 =
	 * 249.
	 */
	private void setLayout(boolean useBackground, boolean useTopPanel){
		hasBackground = useBackground;
		// Without the loaded panel image the top-panel request is ignored, so render never touches
		// a missing image.
		if(useTopPanel && backgroundImages != null && backgroundImages[1] != null) {
			hasTopPanel = true;
			itemAreaOriginY = backgroundImages[1].getImageHeight() + BorderLine.getBorderSize(false);
		} else {
			hasTopPanel = false;
			itemAreaOriginY = BorderLine.getBorderSize(false);
		}
		itemAreaHeight = 320 - GameScreen.imageFont.getHeight() - itemAreaOriginY - BorderLine.getBorderSize(true);
		itemAreaRightX = itemAreaOriginX + itemAreaWidth - itemAreaAlignX;
		itemAreaTopY = itemAreaOriginY;
		scrollMax = itemAreaHeight;
		clearElements();
	}
	
	
	/**
	 * Requests two image ids from MenuImageLoader and keeps the result. Once the array is
	 * non-null, later calls do nothing; on an exception it stays null and render falls back to a
	 * solid fill.
	 */
	public final void loadBackground () {
		if (backgroundImages == null) {
			try {								
	
				MenuImageLoader mLoader = new MenuImageLoader();
				mLoader.requestId(1);
				mLoader.requestId(3);
				backgroundImages = mLoader.loadImages();
	
			}catch(Exception e){
				Log.log("Error loading GUI bg: "+e);
			}
		}
	}	
	
	/**
	 * Restarts the menu 11 corner pulse at its widest position, moving inward.
	 */
	public final void resetPulse () {
		pulseOffset = 0;
		pulseStep = 1;
	}
	
	/**
	 * Action 25, which appends the next pager line, is run at once. Every other action goes to
	 * super.setTarget; update's refreshFlag 1 branch later runs runAction(targetX, targetY).
	 */
	public final void setTarget (int x, int y) {		
		if(x == 25){
			runAction(x,y);
		} else {
			super.setTarget(x,y);
		}
	}
	
	
	
	/**
	 * Rebuilds the element list for menu index menu; value is only read by menus 15, 17 and 30.
	 * Any exception is logged with the menu index and the list is left as far as it got. In the
	 * trailing (action, value) pairs, action 0 opens the menu numbered by the value through
	 * showMenu. A setLabel action of 1 runs the pair stored for the active element.
	 */
	public final void layout (int menu, int value) {
		try {
			menuIndex = menu;
			alignFlags = 17;
			// Default layout for every menu; several cases below call setLayout again to switch to
			// the background layout. This is only safe because both calls come before any element
			// is added.
			setLayout(false, true);
			
			switch (menuIndex){
			case 0: {
				selectMode = 0;				
				activeElement[menuIndex] = 0;
				areaY[menuIndex] = 0;
				showSecondOption = false;
				// The resume entry (action 3) exists only when the engine can continue a game,
				// which moves every later element down by one.
				if(GameScreen.isEngineReady()){
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[1], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 3);
				}
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[60], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,5);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[116], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,20);
				addElement(new MenuTitle(8,8));
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[17], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,37);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[2], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,1);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[3], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,2);
				// The SMS entry (menu 26) is offered only when noSms is null and a friend text is
				// set.
				if(GameScreen.noSms == null && GameScreen.friendText != null){
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[30], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,26);
				}
				if(GameScreen.siteUrl != null){
					// On supported platforms the link entry runs action 10 directly; otherwise it
					// opens menu 24, which shows the URL as text.
					if(PlatformUtil.isSupported() == true){
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[85], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 10,-1);
					} else {
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[85], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,24);
					}
				}
				
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[4], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,35);
				
				addElement(new MenuTitle(8,8));
				
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[5], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,3);
				setLabel (0, StringTable.strings[7], 1, -1);
				setLabel (1, StringTable.strings[5], 0, 3);
			} break;
			case 1: {
				selectMode = 0;
				
				activeElement[menuIndex] = 0;
				areaY[menuIndex] = 0;
				String msg;		
				// Each toggle line shows its current state and runs an action that flips the flag
				// and rebuilds this menu, so the text stays current.
				msg = StringTable.strings[14]+": "+(GameScreen.musicEnabled ? StringTable.strings[15] : StringTable.strings[16]);		
				addElement (new TextList(TextWrapper.wrapText(msg, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 7, -1);
				
				msg = StringTable.strings[148]+": "+(GameScreen.hintsEnabled ? StringTable.strings[15] : StringTable.strings[16]);		
				addElement (new TextList(TextWrapper.wrapText(msg, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 27, -1);
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[175], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0, 16);
				setLabel (0, StringTable.strings[12], 1, -1);
				// When options were opened from the in-game menu 14, back returns there instead of
				// to the main menu 0.
				if(showSecondOption == true){
					setLabel (1, StringTable.strings[11], 0, 14);
				} else {
					setLabel (1, StringTable.strings[11], 0, 0);
				}
				break;
			}
			case 2: {
				selectMode = 0;
				
				areaY[menuIndex] = 0;
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[55], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0, 10);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[56], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,4);
				setLabel (0, StringTable.strings[7], 1, -1);
				setLabel (1, StringTable.strings[11], 0, 0);
				break;
			}
			case 3: {
				// In selectMode 1 the up/down keys scroll the text instead of moving a selection.
				selectMode = 1;
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[6], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[8], 2, -1);
				setLabel (1, StringTable.strings[9], 0, 0);
				break;
			}			
			case 4: {
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[40], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				addElement(new MenuTitle(4,4));
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[41], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				addElement(new MenuTitle(4,4));
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[42], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				addElement(new MenuTitle(4,4));
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[43], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				addElement(new MenuTitle(4,4));
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[44], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				addElement(new MenuTitle(4,4));
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[45], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));								
				setLabel (1, StringTable.strings[11], 0, 2);
			} break;
			case 5: {
				areaY[menuIndex] = 0;
				selectMode = 0;
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[151], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b),22, 3);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[86], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b),22, 0);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[87], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b),22, 1);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[91], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b),22, 2);
				
				
				
				setLabel (0, StringTable.strings[7], 1, -1);
				setLabel (1, StringTable.strings[11], 0, 0);
			} break;
			case 7: {
				selectMode = 1;		
				// Wrapped to the full area width rather than the content width, unlike most menus.
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[24], GameScreen.imageFont, itemAreaWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0, 0);
			} break;
			case 8: {
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[136], GameScreen.imageFont, itemAreaWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0, 0);
			} break;
			case 10: {
				selectMode = 0;				
				areaY[menuIndex] = 0;
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[114], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0, 23);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[68], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,21);
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[77], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,22);
				setLabel (0, StringTable.strings[7], 1, -1);
				setLabel (1, StringTable.strings[11], 0, 2);
			} break;
			case 11: {
				// Tower purchase screen with background and no top panel. activeElement is 1, the
				// first element after the resources line.
				setLayout(true, false);
				
				selectMode = 1;
				
				// Starting from the stored index, skip towers the engine reports as not buildable,
				// wrapping 10 to 0. Example: from 9 with 9 and 10 locked, it lands on 0 if 0 is
				// buildable.
				while(game.engine.isBuildable(towerIndex) == false){ // Checks if tower is locked. 
					towerIndex++;
					if(towerIndex >= 11){
						towerIndex = 0;
					}
				}
				
				
				TowerInfo ti = game.engine.getTowerInfo(towerIndex);
				GameInfo gi = game.engine.getGameInfo(game.engine.getLevelType());
				int ttower = ti.type, price = 0;
				
				int dmg, rng, dly;
				dmg = ti.damages[0];
				rng = ti.ranges[0];
				dly = ti.delays[0];
				price = ti.prices[0];
				
				activeElement[menuIndex] = 1;
				addElement (new LabelItem(StringTable.strings[104]+" "+game.engine.getResources(), GameScreen.imageFont, 0xcfc09b));
				addElement (new MenuTitle(4,8));				
				addElement (TowerInfo.createTower(ttower));
				// A tower is shown as locked when level type 3 is played and it is neither tower 0
				// nor 8. In other level types it is locked when the level does not allow all
				// towers and its unlockIndex is above the current waveIndex. Example: unlockIndex
				// 4 at waveIndex 2 gives locked.
				if( (game.engine.getLevelType() == 3 && towerIndex != 0 && towerIndex != 8) || (( game.engine.getLevelType() != 3 && gi.allowAllTowers == false && ti.unlockIndex > game.engine.waveIndex ))){ //is locked
					if (ti.title < 0) {
						addElement(new LabelItem("!!! NO TOWER INFO !!!", GameScreen.imageFont, 0xcfc09b));
					} else {					
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[ti.title]+" $"+ price, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					}
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[123], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					
					// Other buttons
					setLabel (0, " ", -1, -1);
				} else {
					if (ti.title < 0) {
						addElement(new LabelItem("!!! NO TOWER INFO !!!", GameScreen.imageFont, 0xcfc09b));
					} else {					
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[ti.title]+" $"+ price, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					}
					if(ti.air && ti.ground) {
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[112]+"/"+StringTable.strings[113], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					} else if(ti.air){
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[113], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					} else if (ti.ground) {
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[112], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					}
					addElement(new TextList(TextWrapper.wrapText("-----", GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[92]+" "+dmg, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[93]+" "+rng, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[94]+" "+dly, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					
					// Other buttons
					setLabel (0, StringTable.strings[7], 9, towerIndex);
				}
				
				// no cancel button in the states 23 and 28
				if( game.engine.getStateValue() != 23 && game.engine.getStateValue() != 28) {
					setLabel (1, StringTable.strings[11], 9, -1);
				}
			} break;
			// Screen for the selected built tower. Selection starts at element 7, matching
			// update's rule that elements below 7 cannot be selected in menu 12.
			case 12: {
				setLayout(true, false);
				selectMode = 0;	
				activeElement[menuIndex] = 7;
				areaY[menuIndex] = 0;
				
				int rng, dly, dmg, title, tier, levels;
				rng = game.engine.getSelectedRange();
				dmg = game.engine.getSelectedDamage();
				dly = game.engine.getSelectedDelay();
				title = game.engine.getSelectedTitle();
				// The engine level is zero-based, so it is shifted for display. Example: level 0
				// of 3 shows "1 / 3".
				tier = game.engine.getSelectedLevel() + 1;
				levels = game.engine.getSelectedLevelCount();
				// Resources
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[104]+" "+game.engine.getResources(), GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xffffff));
				if(title < 0) { // no tower info
					addElement(new TextList(TextWrapper.wrapText("!!! NO TOWER INFO !!!"+" : "+ (tier) + " / "+ levels, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				} else {
			
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[title]+" : "+ (tier) + " / "+ levels, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				}
				if(game.engine.isSelectedAir() && game.engine.isSelectedGround()) {
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[112]+"/"+StringTable.strings[113], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				} else if(game.engine.isSelectedAir()){
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[113], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				} else if(game.engine.isSelectedGround()) {
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[112], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				}
				
				// Tower info
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[92]+" "+dmg, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[93]+" "+rng, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[94]+" "+dly, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				addElement(new TextList(TextWrapper.wrapText("-----", GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				if (game.engine.isSelectedUpgradable()) {
					// A single trailing value here is the action code, so the line runs upgrade
					// (17) and the sell line below runs action 16 when chosen.
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[105] + game.engine.getUpgradePrice(), GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 17);
				} else {
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[124], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				}
				if(game.engine.isSelectedSellable()){
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[106] + game.engine.getTowerSellPrice(), GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 16);
				}
				setLabel (0, StringTable.strings[7], 1, -1);
				setLabel (1, StringTable.strings[11], 9, -1);
			} break;
			case 13: {
				// Shared "not enough resources" message; both labels return to returnMenu, which
				// runAction sets before opening it.
				setLayout(true, false);
				selectMode = 1;
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[107], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0, returnMenu);
				setLabel (1, StringTable.strings[11], 0, returnMenu);
				break;
			}
			case 14: {
				setLayout(true, false);
				selectMode = 0;
				activeElement[menuIndex] = 0;
				areaY[menuIndex] = 0;
				// Marks that options or other submenus were entered from the in-game menu.
				showSecondOption = true;
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[1], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 9,-1);
				// The second entry either starts the next wave (action 19) or switches player
				// (action 21), depending on whether the player can act now.
				if(game.engine.canPlayerAct()){
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[110], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 19);
				} else {
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[111], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 21);
				}
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[2], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,1);
				
				// Saving is offered only after the first wave has started.
				if(game.engine.waveIndex > 0){
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[115], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 0,19);
				}
				// Action 20 asks the game to show menu item 0.
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[5], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 20, -1);
				setLabel (0, StringTable.strings[7], 1, -1);
				break;
			}
			case 15: {
				setLayout(true, false);
				selectMode = 1;
				// Shows the description of tower type value; back returns to the purchase menu 11.
				int towerType = value;
				TowerInfo info;
				// Tower info
				info = game.engine.getTowerInfo(towerType);
				
				if (info.description < 0) {
					addElement (new TextList(TextWrapper.wrapText("!!! NO TOWER INFO !!!", GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				} else {
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[info.description], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				}
				setLabel (1, StringTable.strings[11], 0, 11);	
				break;
			}
			case 16: {
				selectMode = 1;				
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[176], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));

				setLabel (0, StringTable.strings[8], 28, 0);
				setLabel (1, StringTable.strings[9], 0, 0);
			} break;
			case 17: {
				selectMode = 1;	
				areaY[menuIndex] = 0;
				// value chooses the text. 0 and 2 start a TextPager whose labels page forward (25)
				// or skip (26). 1 and 3 show a fixed text whose left label starts level value
				// through action 4. Each branch finishes with calculateMenu and returns early, so
				// the break after the inner switch is reached only for other values.
				switch(value){
				case 0: case 2:
					pager = new TextPager(119,4,value);
					addElement(new TextList(TextWrapper.wrapText(pager.getShownText(), GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					setLabel (0, StringTable.strings[118], 25, -1);
					setLabel (1, StringTable.strings[28], 26, -1);
					
					calculateMenu();
					return;
				case 1:
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[89], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					setLabel (0, StringTable.strings[28], 4, value);
					setLabel (1, StringTable.strings[11], 0, 5);
					calculateMenu();
					return;
				case 3:
					addElement(new TextList(TextWrapper.wrapText(StringTable.strings[152], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					setLabel (0, StringTable.strings[28], 4, value);
					setLabel (1, StringTable.strings[11], 0, 5);
					calculateMenu();
					return;
				}
				break;
			}
			case 18: {
				selectMode = 1;	
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[54], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));	
				setLabel(1, StringTable.strings[28], 0, 0); // Return
				break;
			}
			case 19: {
				selectMode = 0;
				// Selection starts on the first slot, index 2, after the title and the spacer.
				// update also keeps index 0 unselectable in this menu.
				activeElement[menuIndex] = 2;
				areaY[menuIndex] = 0;
				
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[115], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				addElement (new MenuTitle(8,8));
				// Saving starts at slot 1, so slot 0 is never offered for a manual save; the load
				// menu 20 lists every slot from 0.
				for(int i = 1;i < GameScreen.SAVESLOTS;i++){
					addElement(new TextList(TextWrapper.wrapText(GameScreen.saveSlotNames[i], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b), 23,i);
				}
				setLabel(0, StringTable.strings[7], 1, -1);
				setLabel(1, StringTable.strings[11], 0, 14);
				break;
			}
			case 20: {
				selectMode = 0;
				activeElement[menuIndex] = 2;
				areaY[menuIndex] = 0;
				addElement(new TextList(TextWrapper.wrapText(StringTable.strings[116], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				addElement (new MenuTitle(8,8));
				for(int i = 0;i < GameScreen.SAVESLOTS;i++){					
					addElement(new TextList(TextWrapper.wrapText(GameScreen.saveSlotNames[i], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b),24,i);
				}
				setLabel(0, StringTable.strings[7], 1, -1);
				setLabel(1, StringTable.strings[5], 0, 0);
			}
				break;
			
			case 21: {
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[68], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				TowerInfo info;
				// Lists all 11 tower types, each preceded by a spacer and its picture.
				for(int i = 0; i < 11;i++){
					info = game.engine.getTowerInfo(i);
					addElement (new MenuTitle(4, 4));
					addElement (TowerInfo.createTower(info.type));
					if (info.description < 0) {
						addElement(new TextList(TextWrapper.wrapText("!!! NO TOWER INFO !!!", GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					} else {					
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[info.description], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					}
				}
				setLabel (1, StringTable.strings[11], 0, 10); // back
				break;
			}
				
			case 22: {
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[77], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				MonsterInfo info;
				ImageSprite[] imgs = MonsterInfo.getPictures();
				for(int i = 0; i < 6;i++){
					info = game.engine.getMonsterInfo(i);
					addElement (new MenuTitle(4, 4));
					// The monster's typeId indexes the shared picture array directly, and 6
					// monster types are listed.
					addElement (imgs[info.typeId]);					
					if (info.descriptionId < 0) {
						addElement(new TextList(TextWrapper.wrapText("!!! NO MONSTER INFO !!!", GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					} else {					
						addElement(new TextList(TextWrapper.wrapText(StringTable.strings[info.descriptionId], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					}
				}
				setLabel (1, StringTable.strings[11], 0, 10); // back
				break;
			}
				
			
			
			case 23: {
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[46], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));

				setLabel (1, StringTable.strings[11], 0, 10); // back
			}			
				break;
			case 24: {
				selectMode = 1;
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[132]+" "+(GameScreen.siteUrl), GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (1, StringTable.strings[11], 0, 0); // back
			}			
				break;
			case 25: {
				selectMode = 1; 
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[134], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0, 0); // back
			}			
				break;
			case 26: {
				selectMode = 1; 
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[31], GameScreen.imageFont, itemAreaWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 11, -1);
				setLabel (1, StringTable.strings[11], 0,0); // back
				break;
			}
			case 30: { //leveltext             
				LevelInfo info;				
				int level = value;
				selectMode = 1;		
				areaY[menuIndex] = 0;
				// A pager is created only for levels with a story index of 0 or more; otherwise
				// the existing pager field is used for the text.
				if((info = game.engine.getLevelInfo(level)).storyIndex >= 0){
					pager = new TextPager(info.storyIndex, 9, -1);
				}
				
				addElement(new TextList(TextWrapper.wrapText(pager.getShownText(), GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				
				setLabel (0, StringTable.strings[118], 25, -1);
				setLabel (1, StringTable.strings[28], 26, -1);
					
				break;			
			}
			case 31: {
				// Menu 31 uses the plain layout, and render also skips the border for it. Its
				// labels call action 6 with 1 or 0, which starts the game with a true or false
				// flag.
				setLayout(false, false);
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[131], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[8], 6, 1);
				setLabel (1, StringTable.strings[9], 6, 0);
			} break;
			case 32: {
				setLayout(true, false);
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[149], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0, 5); // Continue
			} break;
			case 33: {
				setLayout(true, false);
				selectMode = 1;		
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[150], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0, 5); // Continue
			} break;
			case 34: {
				setLayout(true, false);
				selectMode = 1;		
				// Shows whatever message the engine left in pendingMessage. The label action -1
				// runs nothing here.
				addElement (new TextList(TextWrapper.wrapText(GameEngine.pendingMessage, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], -1, -1); // Continue
			}
				break;
			case 35: {
				selectMode = 1;
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[167], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));	
				setLabel (1, StringTable.strings[11], 0,0); // Back
			}
				break;
			case 36: {
				selectMode = 1;
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[174], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[62]+" $"+game.engine.getResources()+" "+StringTable.strings[63], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				setLabel (0, StringTable.strings[28], 0,37);
				break;
			}
			case 37: {
				selectMode = 1;
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[17], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));	
				addElement (new MenuTitle(8,8));
				boolean noScores = true;
				// Lists scores in rank order and stops at the first entry that is not positive, by
				// pushing i to the loop bound. Example: scores 500, 300, 0, … show two lines, "1.
				// …" and "2. …".
				for(int i = 0; i < 10;i++){	
					if(game.highScores[i] > 0){
						addElement (new TextList(TextWrapper.wrapText(""+(i+1)+". "+game.highScoreNames[i]+" "+game.highScores[i], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
						noScores = false;
					} else {
						i = 10; // stop;
					}
				}
				// Shown only when the very first score is not positive.
				if(noScores){
					addElement (new TextList(TextWrapper.wrapText(StringTable.strings[173], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
				}
				setLabel (1, StringTable.strings[11], 0,0); // Back
				break;
			}
			
			case 38: {
				selectMode = 1;
				addElement (new TextList(TextWrapper.wrapText(StringTable.strings[90], GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));	
				

				// Action 29 continues from slot 0 or restarts the level type, depending on the
				// wave reached.
				setLabel (0, StringTable.strings[8], 29,-1);
				setLabel (1, StringTable.strings[9], 0,0); // Back
				
				break;
			}
			default:
				break;
			}
			
			
			// Recomputes sizes and scroll data after the new elements; the rest of the class uses
			// its totalHeight.
			calculateMenu();
			
		}catch(Exception e){
			Log.log("GUI::setMenu ["+menuIndex+"] = "+e);
		}
	}
	
	
	
	/**
	 * Advances one frame of input, with t being the time added to the key-repeat counter.
	 * refreshFlag 0 is normal input. Flag 1 runs the pending target action, then goes to 0 if
	 * needsRedraw is set, or to 2 to wait. Flag 2 waits until an SMS callback sets needsRedraw.
	 */
	public final void update (long t) {
		switch(refreshFlag){
		case 0:{
			if(menuIndex == 9){
				for(int i = 0; i < elements.size();i++){
					elements.elementAt(i);
				}
			}
			// Any fresh press of a navigation code primes cursor to the 250 threshold, so the
			// first press acts immediately and only held keys wait for the repeat delay.
			if(canvas.isPressed(16) || canvas.isPressed(8) ||
					canvas.isPressed(512) || canvas.isPressed(32768) ||
					canvas.isPressed(64) || canvas.isPressed(32) ||
					canvas.isPressed(2048) || canvas.isPressed(8192)){
				cursor = 250;
			}				
			switch(selectMode){
			case 0: {
				if(elements.size() > 0) {
					if(canvas.isPressed(8) || canvas.isHeld(8) ||
							canvas.isHeld(512) || canvas.isPressed(512)) {
						// cursor accumulates held time, so one step is taken per 250 units.
						// Example: holding at t = 100 per frame moves once every third frame after
						// the first press.
						cursor  += t;
						if(cursor >= 250) {
							cursor = 0;
							deselectLine(activeElement[menuIndex]);
							boolean valid = false;
							// move first, then skip elements that can't be selected
							do {
								// When all content fits, moving before the first element wraps to
								// the last with no scrolling. Otherwise the view is scrolled as
								// well.
								if(totalHeight <= itemAreaHeight) {
									if(activeElement[menuIndex] > 0) {
										activeElement[menuIndex]--;
									} else {
										activeElement[menuIndex] = elements.size() - 1;
									}
								}else{
									if(activeElement[menuIndex] > 0) {
										activeElement[menuIndex]--;
										int offset = 0;
										// offset is the top of the new active element, the sum of
										// the heights before it. If the view starts below a point
										// one font line above that top, it is pulled up there,
										// clamped at 0. Example: heights 20, 20, 30 and active
										// index 2 give offset 40, so with font height 15 the view
										// top becomes at most 25.
										for(int i = 0; i < activeElement[menuIndex];i++){
											offset += ((MenuElement)elements.elementAt(i)).height;
										}
										if(areaY[menuIndex] > offset - GameScreen.imageFont.getHeight()){
											areaY[menuIndex] = offset - GameScreen.imageFont.getHeight();
											if(areaY[menuIndex] < 0){
												areaY[menuIndex] = 0;
											}
										}
									} else {
										activeElement[menuIndex] = elements.size() - 1;
										// Wrapping to the last element scrolls to the bottom.
										// Since the font height is positive, the clamp below
										// always leaves areaY at totalHeight - itemAreaHeight.
										// Example: total 400, area 280 gives 120.
										areaY[menuIndex] = totalHeight + GameScreen.imageFont.getHeight() - itemAreaHeight;
										if(areaY[menuIndex] > totalHeight - itemAreaHeight) {
											areaY[menuIndex] = totalHeight - itemAreaHeight;
										}
									}
								}
								
								// Spacers, tower pictures and, in menus 9, 19, 20 and 12, the
								// leading header elements are rejected, and the loop keeps moving
								// in the same direction until a selectable element is reached.
								if(!((elements.elementAt(activeElement[menuIndex]) instanceof MenuTitle))){
									valid = true;
								}
								if(valid == true) {
									if(!((elements.elementAt(activeElement[menuIndex]) instanceof BasicTower))){
										valid = true;
									} else {
										valid = false;
									}
								}
								if(valid == true) {
									if(menuIndex == 9){
										if(activeElement[menuIndex] < 1){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
								if(valid == true) {
									if(menuIndex == 12){
										if(activeElement[menuIndex] < 7){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
								if(valid == true) {
									if(menuIndex == 19){
										if(activeElement[menuIndex] < 1){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
								if(valid == true) {
									if(menuIndex == 20){
										if(activeElement[menuIndex] < 1){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
							} while(valid == false);
							// The old line was deselected before the loop, so exactly one line is
							// marked when the scroll bar is recounted.
							selectLine(activeElement[menuIndex]);							
							countScrollBar();
						}
					}	
					if(canvas.isPressed(16) || canvas.isHeld(16) ||
							canvas.isHeld(32768) || canvas.isPressed(32768) ) {
						cursor  += t;
						if(cursor >= 250) {
							cursor = 0;
							deselectLine(activeElement[menuIndex]);
							boolean valid = false;
							// move first, then skip elements that can't be selected
							do {
								if(totalHeight <= itemAreaHeight) {
									if(activeElement[menuIndex] < elements.size() - 1) {
										activeElement[menuIndex]++;
									} else {
										activeElement[menuIndex] = 0;
									}
								} else {
									if(activeElement[menuIndex] < elements.size() - 1) {
										activeElement[menuIndex]++;
										int offset = 0;
										// Here offset includes the new element's own height,
										// giving its bottom edge. The view is pushed down only
										// when that bottom plus one font line falls below the
										// visible area, clamped to the last valid scroll position.
										for(int i = 0; i < activeElement[menuIndex] + 1;i++){
											offset += ((MenuElement)elements.elementAt(i)).height;
										}
										if(areaY[menuIndex] + itemAreaHeight < offset + GameScreen.imageFont.getHeight()){
											areaY[menuIndex] = offset + GameScreen.imageFont.getHeight() - itemAreaHeight;
											if(areaY[menuIndex] > totalHeight - itemAreaHeight) {
												areaY[menuIndex] = totalHeight - itemAreaHeight;
											}
										}
									} else {
										// Moving past the last element wraps to the first and
										// resets the scroll to the top.
										activeElement[menuIndex] = 0;
										areaY[menuIndex] = 0;
									}
								}
								
								// test for not selecting on titles
								if(!((elements.elementAt(activeElement[menuIndex]) instanceof MenuTitle))){
									valid = true;
								}

								if(valid == true) {
									if(!((elements.elementAt(activeElement[menuIndex]) instanceof BasicTower))){
										valid = true;
									} else {
										valid = false;
									}
								}
								if(valid == true) {
									if(menuIndex == 9){
										if(activeElement[menuIndex] < 1){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
								if(valid == true) {
									if(menuIndex == 12){
										if(activeElement[menuIndex] < 7){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
								if(valid == true) {
									if(menuIndex == 19){
										if(activeElement[menuIndex] < 1){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
								if(valid == true) {
									if(menuIndex == 20){
										if(activeElement[menuIndex] < 1){
											valid = false;
										} else {
											valid = true;
										}
									}
								}
							} while(valid == false);
							selectLine(activeElement[menuIndex]);						
							countScrollBar();
						}
					}
				}
			}	break;
			case 1: {
				if(elements.size() > 0) {
					if(totalHeight > itemAreaHeight) {
						if(canvas.isPressed(8) || canvas.isHeld(8) ||
								canvas.isPressed(512) || canvas.isHeld(512)){
							cursor  += t;
							// Text screens scroll by 6 pixels every 50 units of held time, with no
							// selection at all.
							if(cursor >= 50) {
								cursor = 0;
								if(areaY[menuIndex] > 0) {
									areaY[menuIndex] -= 6;
									if(areaY[menuIndex] < 0) {
										areaY[menuIndex] = 0;
									}
								}
								countScrollBar();
							}
						}
						if(canvas.isPressed(16) || canvas.isHeld(16) ||
								 canvas.isPressed(32768) || canvas.isHeld(32768)) {
							cursor  += t;
							if(cursor >= 50) {
								cursor = 0;
								// The lower scroll limit here is totalHeight - 1 - itemAreaHeight.
								// Example: total 400 and area 280 stop at 119.
								if(areaY[menuIndex] < totalHeight - 1 - itemAreaHeight){
									areaY[menuIndex] += 6;
									if(areaY[menuIndex] > totalHeight - 1 - itemAreaHeight){
										areaY[menuIndex] = totalHeight - 1 - itemAreaHeight;
									}
								}
								countScrollBar();
							}
						}
					}
					if(canvas.isPressed(64) || canvas.isHeld(64) ||
							canvas.isHeld(8192) || canvas.isPressed(8192)) {
						// Only the tower purchase menu reacts to sideways keys: it steps to the
						// next buildable tower, wrapping 10 to 0, and rebuilds the menu through
						// showMenu(11).
						if(menuIndex == 11) {
							cursor  += t;
							if(cursor >= 250){
								cursor = 0;
								towerIndex++;
								if(towerIndex >= 11){
									towerIndex = 0;
								}
								while(game.engine.isBuildable(towerIndex) == false){ // Checks if tower is locked. 
									towerIndex++;
									if(towerIndex >= 11){
										towerIndex = 0;
									}
								}								
								showMenu(11);
							}
						}
					}	
					if(canvas.isPressed(32) || canvas.isHeld(32) ||
							 canvas.isHeld(2048) || canvas.isPressed(2048)) {
						if(menuIndex == 11) {
							cursor  += t;
							if(cursor >= 250){
								cursor = 0;
								// Same as the forward step but downward, wrapping 0 to 10 and
								// skipping locked towers.
								towerIndex--;
								if(towerIndex < 0){
									towerIndex = 10;
								}
								while(game.engine.isBuildable(towerIndex) == false){ // Checks if tower is locked. 
									towerIndex--;
									if(towerIndex < 0){
										towerIndex = 10;
									}
								}
								showMenu(11);
							}
						}
					}
				}
			} break;
			default:
				break;
			}

			// These codes press the left label and the ones below press the right label; the
			// label's stored action then runs.
			if(canvas.isPressed(1) || canvas.isPressed(4) || canvas.isPressed(4096)){
				selectLabel(0);
			} 
			if(canvas.isPressed(2) || canvas.isPressed(4194304)){
				selectLabel(1);
			}

			
			break;
		}
		case 1:{
			// Runs the target recorded for this frame. If that action cleared needsRedraw, as
			// sendSms does, the screen stays in the waiting state until a callback.
			runAction(targetX, targetY);
			
			if(needsRedraw == true){
				refreshFlag = 0;	
			} else {
				refreshFlag = 2;
			}
			break;
		}
		case 2:{
			if(needsRedraw == true){
				refreshFlag = 0;	
			}
			break;
		}
		default:
			break;
		}	
	}
	

	/**
	 * Draws the background, the border and, depending on refreshFlag, either the items, scroll bar
	 * and labels or a single centred waiting message.
	 */
	public final void render(Graphics g) {
		
		g.setClip(0,0,240,320);
		g.setColor(0x050505);
		
		if (hasBackground) {
			
			// The background image is centred on the screen; without it the whole screen is filled
			// with the near-black colour set above.
			if (backgroundImages != null && backgroundImages[0] != null) {
				backgroundImages[0].draw(g, 120, 160, Graphics.HCENTER|Graphics.VCENTER);
			} else {
				g.fillRect(0, 0, 240, 320);
			}
			
		}
		
		// Menu 31 is drawn without a border. With the top panel, the border starts below the panel
		// image.
		if(menuIndex != 31){
			if (hasTopPanel) {
				backgroundImages[1].draw(g, 120, 0, Graphics.HCENTER|Graphics.TOP);
				BorderLine.drawBorder(g, 0, backgroundImages[1].getImageHeight(), 240, 320 - backgroundImages[1].getImageHeight(), false, !hasBackground);
			} else {
				BorderLine.drawBorder(g, 0, 0, 240, 320, false, !hasBackground);
			}
		}
		
		
		

		switch(refreshFlag) {
		case 0:{			
			
			if(menuIndex == 11){ // Selected main menu tower
				
				// The pulse moves one step per rendered frame and reverses at 10 and at 0, so the
				// corner pair drawn at mid-height narrows and widens across 21 frames each way.
				pulseOffset += pulseStep;
				if(pulseStep < 0){
					if(pulseOffset <= 0){
						pulseStep = 1;
						pulseOffset = 0;
					}
				} else {
					if(pulseOffset >= 10){
						pulseStep = -1;
						pulseOffset = 10;
					}
				}				
				BorderLine.drawTopCorners(g, itemAreaOriginX + pulseOffset, itemAreaOriginY + (itemAreaHeight >> 1), itemAreaOriginX + itemContentWidth - pulseOffset, itemAreaOriginY + (itemAreaHeight >> 1));
			}
			
			// Items are clipped to the content area so scrolled elements don't draw over the
			// border or labels.
			g.setClip(itemAreaOriginX, itemAreaOriginY, itemContentWidth, itemAreaHeight); 
			int offset = 0;
			int forcey = 0;
			// Content shorter than the area is centred vertically. Example: area 280 and content
			// 100 give forcey = 90.
			if (totalHeight < itemAreaHeight){
				forcey = (itemAreaHeight - totalHeight) / 2;
			}
			for(int i = 0; i < elements.size();i++) {
				MenuElement me = (MenuElement)elements.elementAt(i);
				// Each element's screen y is its running offset minus the scroll position; only
				// elements intersecting the visible band are drawn, but every height still
				// advances offset.
				if(me.intersects(itemAreaOriginY + forcey + offset - areaY[menuIndex], itemAreaOriginY, itemAreaHeight)) {
					// The highlight is drawn only in selectMode 0. The clip is widened briefly
					// because the corner marks sit 3 pixels outside the element, then restored
					// before the element itself is drawn.
					if(i == activeElement[menuIndex] && selectMode == 0) {
						// Draw selected background while inside screen bounds.
						g.setColor(0x202020);
						g.fillRect(centerX - me.width / 2, itemAreaOriginY + forcey + offset - areaY[menuIndex], me.width, me.height);
						g.setClip(0,0,240,320);
						BorderLine.drawBottomCorners(g, centerX - me.width / 2 - 3, itemAreaOriginY + forcey + offset - areaY[menuIndex] + me.height / 2 + 1, centerX + me.width / 2 + 3, itemAreaOriginY + forcey + offset - areaY[menuIndex] + me.height / 2 + 1);
						g.setClip(itemAreaOriginX, itemAreaOriginY, itemContentWidth, itemAreaHeight); 
					}
					// Visible elements use their own anchor; the rest are drawn with the menu-wide
					// alignFlags.
					if(me.visible){
						me.draw(g, centerX, itemAreaOriginY + forcey + offset - areaY[menuIndex], me.getAnchor());
					} else {
						me.draw(g, centerX, itemAreaOriginY + forcey + offset - areaY[menuIndex], alignFlags);
					}
				}
				offset += me.height;
			}
			
			g.setClip(0,0,240,320);
			
			// The scroll track is a dotted column every 5 pixels whose colour fades in and then
			// out. col rises to 255 at the middle, and the blue part is col times 4 capped at 255.
			// Example: scrollMax 280 and i = 70 give col 127 and colour 0x007FFF.
			if(totalHeight > itemAreaHeight){		
				int half = scrollMax >> 1;
				offset = 0;
				int c = 0;
				int sw = itemAreaRightX + (itemAreaAlignX >> 1);
				int col = 0;
				for(int i = 0; i < scrollMax;i+=5){
					if(i < half){
						col = i * 255/ half;
					} else {
						col = 255 - (i - half) * 255/ half;
					}
					g.setColor(0x000000 | col << 8 | Math.min(255, col << 2));
					g.fillRect(sw, i + itemAreaTopY, 1, 1);
				}				
				// Maps the scroll offset onto the track and rounds to the nearest multiple of 5 so
				// the thumb sits on a dot. Example: offset 50, scrollMax 280 and scrollThumb 80
				// give 50 * 280 / 200 = 70, then (70 + 3) / 5 * 5 = 70.
				int thumbY = (scrollOffset * (scrollMax) / (scrollMax - scrollThumb) + 3) / 5 * 5;		
				g.setColor(0xb7c6fb);
				// The thumb is drawn as a small cross of two diagonal lines.
				g.drawLine(sw - 1, thumbY + itemAreaTopY - 1, sw + 1, thumbY + itemAreaTopY + 1);
				g.drawLine(sw + 1, thumbY + itemAreaTopY - 1, sw - 1, thumbY + itemAreaTopY + 1);
			}	
			
			g.setColor(0xcfc09b);
			if(labels[0] != ""){
				// The left label is drawn at the bottom left above the bottom border, and the
				// right label mirrored at the bottom right.
				GameScreen.imageFont.drawString(g,labels[0], BorderLine.getTileWidth(), 320 - BorderLine.getBorderSize(true), Graphics.BOTTOM | Graphics.LEFT);
			}
			if(labels[1] != ""){
				GameScreen.imageFont.drawString(g,labels[1], 240 - BorderLine.getTileWidth(), 320  - BorderLine.getBorderSize(true), Graphics.BOTTOM | Graphics.RIGHT);
			}
		} break;
		
		case 1:
		case 2:
			g.setColor(0xcfc09b);
			// Shown while an action is pending or waiting. Since - binds tighter than >>, the y is
			// half of (area height minus font height) below the area top.
			GameScreen.imageFont.drawString(g,StringTable.strings[10], itemAreaOriginX + (itemAreaWidth >> 1), itemAreaOriginY + (itemAreaHeight - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Runs the action code x with argument y. Codes come from element pairs, labels and direct
	 * calls, and codes without a case do nothing. Several cases end by rebuilding a menu so the
	 * shown state matches the change.
	 */
	public final void runAction(int x, int y){
		switch(x) {
		case 0: {
			showMenu(y);
		} break;
		case 1: {
			// Looks up the (action, value) pair stored for the active element and runs it, which
			// is how a label with action 1 activates the current line.
			int[] position = (int[])elementPositions.elementAt(activeElement[menuIndex]);
			runAction(position[0], position[1]);
		} break;
		case 2: {
			game.canvas.quit();
		} break;
		case 3: {
			game.resumeGame();
		} break;
		case 4: {
			game.startLevel(y);
		} break;
		case 6: {
			// With y = -1 this toggles sound effects, creating and loading the effects player on
			// first enable. Any other y starts the game, passing true only for y = 1.
			if(y == -1){
				GameScreen.sfxEnabled = !GameScreen.sfxEnabled;
				if(GameScreen.sfxEnabled && game.sfxPlayer == null){
					game.sfxPlayer = new SoundPlayer(SoundData.sfxPaths, SoundData.sfxTypes, SoundData.sfxAvailable);
					game.sfxPlayer.loadAll();
				}
				showMenu(1);
			} else {
				game.start(y == 1);
			}
		}
			break;
		case 7:
			// The music player is created lazily on the first enable and then kept; enabling plays
			// track 0 with -1 as the second argument, and disabling stops track 0.
			GameScreen.musicEnabled = !GameScreen.musicEnabled;
			if(GameScreen.musicEnabled){
				if(game.musicPlayer == null){
					game.musicPlayer = new SoundPlayer(SoundData.musicPaths, SoundData.musicTypes, SoundData.musicAvailable);
					game.musicPlayer.loadAll();
				}
				game.musicPlayer.play(0, -1);
			} else {
				game.musicPlayer.stop(0);
			}				
			showMenu(1);
			break;
		case 8: {
		} break;
		case 9: {
			// A tower index is bought only if resources cover its cost; otherwise the current menu
			// is remembered and the shortage menu 13 opens. Negative y is passed straight to
			// selectTower.
			if(y >= 0){
				if(game.engine.getResources() >= game.engine.getTowerCost(y)){
					game.selectTower(y);
				} else {
					returnMenu = menuIndex;
					showMenu(13);
				}					
			} else {
				game.selectTower(y);
			}
		}
			break;
		case 10: {
			// Platform request result 0 returns to the main menu, 1 opens menu 25, and anything
			// else opens menu 24 with the URL text.
			int state = PlatformUtil.requestPlatform(game.canvas.midlet, GameScreen.siteUrl);
			switch(state){
			case 0:
				showMenu(0);
				break;
			case 1:
				showMenu(25);
				break;
			default:
				showMenu(24);
				break;
			}				
		}
			break;
		case 11: {
			// Opens a text input form with this screen passed as its first argument and makes it
			// the current display.
			InputForm im = new InputForm(this, StringTable.strings[30], StringTable.strings[32], "", 128, 3, StringTable.strings[28],StringTable.strings[29], true);
			Display.getDisplay(game.canvas.midlet).setCurrent(im);
		}
			break;
		case 12: {
		}
			break;
		case 16: {
			// Sells the selected tower, then selectTower(-1) is called with the same negative
			// argument as the cancel paths.
			game.engine.sellTower();
			game.selectTower(-1);
		}
			break;
		case 17: {
			// Upgrades only when resources cover the upgrade price; otherwise shows menu 13 and
			// returns here through returnMenu.
			if(game.engine.getResources() >= game.engine.getUpgradePrice()){
				game.upgradeTower();
			} else {
				returnMenu = menuIndex;
				showMenu(13);
			}
		}
			break;
		case 18: {
			// Rebuilds directly through layout, passing y through as the menu value, unlike the
			// showMenu calls used elsewhere.
			layout(15, y);
		}
			break;
		case 19: {
			game.selectTower(-1);
			game.engine.startNextWave();
		} break;
		case 20: {
			game.showMenuItem(0);
		} break;
		case 21: {
			game.selectTower(-1);
			game.engine.switchPlayer();
		}
			break;
		case 22: {
			layout(17, y);
		}
			break;
		case 23: {	
			game.saveEngineToSlot(y);
			// Re-showing the save menu refreshes the slot names after writing.
			showMenu(19); // Makes sure the menu is on the saving part.
		} break;
		case 24: {	
			if(y >= 0){
				game.loadFromSlot(y);
			}
		} break;
		case 25: {
			try {
				// Appends the pager's next line under the existing text instead of replacing it. A
				// line that starts with a tower tag shows that tower between two spacers instead
				// of the text.
				boolean hasNext = pager.showNextLine();
				Log.log(""+hasNext);
				if(hasNext){
					String line = pager.getCurrentLine();
					boolean found = false;
					// a line starting with a tower tag shows that tower's image
					for(int i = 0; i < towerTags.length && !found; i++){
						if(line.startsWith(towerTags[i])){
							addElement(new MenuTitle(4,4));
							MenuElement tower = TowerInfo.createTower(i);
							tower.show(17);
							addElement(tower);
							addElement(new MenuTitle(4,4));
							found = true;
						}
					}
					if(!found){
						addElement(new TextList(TextWrapper.wrapText(line, GameScreen.imageFont, itemContentWidth), GameScreen.imageFont, 0xcfc09b));
					}
					// On the last line, or when there is no next line, the left label runs the
					// pager's end action and the right label is blanked with action -1.
					if(pager.isFinished()){
						setLabel (0, StringTable.strings[1], pager.endAction, pager.endValue);
						setLabel (1, "", -1, -1);
					} else {
						setLabel (0, StringTable.strings[118], 25, -1);
						setLabel (1, StringTable.strings[28], 26, -1);
					}
				} else {
					setLabel (0, StringTable.strings[1], pager.endAction, pager.endValue);
					setLabel (1, "", -1, -1);
				}
				calculateMenu();
				if(totalHeight > itemAreaHeight){
					// Scrolls so the newest element is in view. Example: total 500, area 280 and
					// last element height 30 give areaY = 500 - 280 = 220, the bottom of the
					// content; a last element taller than the area is aligned to the top instead.
					areaY[menuIndex] = totalHeight - Math.max(((MenuElement)elements.elementAt(elements.size() - 1)).height, itemAreaHeight);
				}
				countScrollBar();
			}catch(Exception e){
				Log.log("GUI:ACTION_NEXT_LINE = "+e);
			}
		}
			break;
		case 26: {
			// Labels call this with -1, which skips the rest of the text and runs the pager's end
			// action directly.
			if(y < 0){
				runAction(pager.endAction, pager.endValue);
			}
		}
			break;
		case 27: {
			GameScreen.hintsEnabled = !GameScreen.hintsEnabled;
			showMenu(1);
		}
			break;
		case 28: {
			game.resetHighScores();
			showMenu(1);
		} break;
		case 29: {				
			// After the first wave this loads slot 0; before it, the current level type is started
			// again.
			if(game.engine.waveIndex > 0){
				game.loadFromSlot(0);
			} else {
				game.startLevel(game.engine.getLevelType());
			}
		}	
			break;
		default:
			break;
		}
	}
	
	/**
	 * SMS callback; opens result menu 8 only if the send came from menu 26. Setting needsRedraw
	 * lets update leave its waiting state.
	 */
	public final void onSmsSent (){
		if(lastMenu == 26){
			showMenu(8);
		}
		needsRedraw = true;
	}
	/**
	 * Failure counterpart: opens menu 7 under the same condition and also ends the wait.
	 */
	public final void onSmsFailed () {
		if(lastMenu == 26){
			showMenu(7);
		}		
		needsRedraw = true;
	}
	/**
	 * Clears needsRedraw before sending, so update moves to the waiting state and render shows the
	 * waiting message until a callback arrives.
	 */
	public final void sendSms (String text) {
		needsRedraw = false;
		lastMenu = 26;
		SmsSender.sendSms(this, GameScreen.friendText, text);	
	}	
	
	/**
	 * Returns to the main menu 0.
	 */
	public final void goBack () {
		showMenu(0);
	}
}
