/*
 * Runs the room screen of a pet game as a state machine: update() and paintContent() each branch
 * on the inherited state, with state 4 as free play, where a cursor moves over a 75 by 15 tile
 * map, items tick and the cat and guest update. The other states show queued messages, the naming
 * and status windows, a survey prompt, an item's menus, loading screens and two mini-games. Items,
 * the inventory and a first-in first-out message queue are keyed maps, and Actor, Cat and the
 * mini-games receive this screen when created; item dialogs return here through notify() action
 * ids. applyState() must run before the first update or paint, since it creates the sprites and
 * windows they use. load() and save() read and write the same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/** Room screen */
public final class RoomScreen extends StateScreen {
	/** Reward items (kind 56) the mini-games have given: 0 to 2 by the match-3 game, 3 to 5 by the bubble shooter. */
	public static boolean[] rewardGiven = {
		false,
		false,
		false,
		false,
		false,
		false
	};
	
	/** Resource loading progress in percent */
	private int loadProgress = 0;

	/** Room world map camera */
	public Camera camera = null;

	/** Walkability grid */
	public boolean[][] walkable = null;

	/** Cat entity */
	public Cat cat;

	/** Guest entity */
	public Guest guest;

	/** The fir tree (kind 58): -1 none, 0 placed (item 90), 1 to 4 decorated (items 91 to 94); its sprite frame */
	public byte firTreeLevel = -1;

	/** Window of the queued messages and the items' prompts */
	public Screen messageWindow;

	/** Text of the message window */
	public Label messageBox;

	/** Animated sprite avatar */
	private Sprite avatarSprite;

	/** Naming window (state 1) */
	private Screen namingWindow;

	/** The cat's sprite in the naming window */
	public ItemView catPreview;
	/** Colour choice */
	public OptionSelector colorList;
	/** Swatch of the chosen colour */
	public ColorSwatch colorSwatch;
	/** Name input */
	private LabeledBar nameInput;
	/** Sex choice (male, female) */
	public OptionSelector sexList;
	/** Status window (state 15) */
	private Screen statusWindow;
	/** Satiety item */
	private SliderItem satietyLabel;
	/** Health item */
	private SliderItem healthLabel;
	/** Cleanliness item */
	private SliderItem cleanLabel;
	/** Mood item */
	private SliderItem moodLabel;
	/** Age item */
	private Label ageLabel;

	/** UI cursor */
	public Sprite cursorSprite;

	/**
	 * Cursor sprite fixed at frame 13 and drawn in the bottom-right corner during free play; a
	 * touch released inside that corner square is turned into a pause press by update().
	 */
	private Sprite cornerCursor;

	/** Player hotspot X */
	public int playerX = 0;

	/** Player hotspot Y */
	public int playerY = 0;

	/** Cursor is over the cat */
	public boolean canReach = true;

	/** Can show input */
	public boolean inputEnabled = true;

	/** The comb (kind 32) is held at the cursor */
	public boolean holdingComb = false;

	/** Persisted flag */
	private boolean seenTip = false;

	/** Hold counter of the left key (the cursor's step) */
	private short leftHold = -4;

	/** Hold counter of the right key (the cursor's step) */
	private short rightHold = 4;

	/** Hold counter of the up key (the cursor's step) */
	private short upHold = -4;

	/** Hold counter of the down key (the cursor's step) */
	private short downHold = 4;

	/** Camera speed to the left while a touch is held left of the cursor */
	private short scrollLeftSpeed = 4;

	/** Camera speed to the right while a touch is held right of the cursor */
	private short scrollRightSpeed = 4;

	/** Camera speed upwards while a touch is held above the cursor */
	private short scrollUpSpeed = 4;

	/** Camera speed downwards while a touch is held below the cursor */
	private short scrollDownSpeed = 4;

	/** Items in room */
	public MultiTypeMap items = new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.OBJECT, 50);
	/** Selected item */
	public Actor selectedItem;
	/** Queued message indices */
	private MultiTypeMap messages = new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.SHORT, 20);
	/** Hint text */
	public WrappedText hintText = null;
	/** Inventory */
	public MultiTypeMap inventory = new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.OBJECT, 50);

	/** Event flags */
	public boolean[] eventFlags = new boolean[30];

	/** The match-3 game */
	public Match3Game match3Game = null;

	/** The bubble shooter */
	public BallGame ballGame = null;

	/** Actor that takes over updates */
	public Actor actionTarget = null;

	/** Spot tile positions */
	public static final byte[][] FURNITURE_SPOTS = {
		{0, 9},
		{1, 5},
		{2, 10},
		{3, 1},
		{5, 4},
		{5, 9},
		{9, 7},
		{12, 0},
		{20, 4},
		{24, 9},
		{26, 6},
		{27, 10},
		{30, 4},
		{32, 7},
		{34, 0},
		{39, 9},
		{40, 1},
		{45, 8},
		{48, 2},
		{54, 5},
		{59, 4},
		{62, 9},
		{64, 1},
		{68, 6}
	};

	/** Spot usage */
	public boolean[] usedSpots = new boolean[FURNITURE_SPOTS.length];

	/** Spot tile positions */
	public static final byte[][] BATH_SPOTS = {
		{3, 10},
		{6, 8},
		{5, 11},
		{28, 10}
	};

	/** Spot usage */
	public boolean[] bathSpotUsed = new boolean[BATH_SPOTS.length];

	/** Spot tile positions */
	public static final byte[][] BED_SPOTS = {
		{6, 11},
		{2, 8},
		{30, 10},
		{27, 8}
	};

	/** Spot usage */
	public boolean[] bedSpotUsed = new boolean[BED_SPOTS.length];

	/** Counter reset when the room is entered */
	public int visitCount;

	/** Persisted counter */
	public int cursorSlot = 0;

	/** Time the room was first updated (the survey comes two weeks later) */
	private long firstVisitTime = -1L;

	/** Touch start time */
	private long touchStartTime = 0L;

	/** Game screen */
	private GameScreen screenHost;
	
	/** The survey item (kind 64) was added */
	private boolean surveyAdded = false;

	/**
	Constructs a new RoomScreen.

	@param x Position X
	@param y Position Y
	@param width Width
	@param height Height
	@param flags Display Flags
	@param screen Game screen
	*/
	public RoomScreen(final int x, final int y, final int width, final int height, final byte flags, final GameScreen screen) {
		// The x and y arguments are not passed on, so the screen always starts at 0,0 with the
		// given width and height; screenHost is kept so that a pause press can switch the game
		// screen to its main menu.
		super(0, 0, width, height, flags);
		screenHost = screen;
		// Cat
		cat = new Cat(0, 0, width, height, styleId, this);

		// Camera
		camera = new Camera(32, 0, 0, Config.scrWidth, Config.scrHeight, Config.createMapBufferFirst);

		// Walkability grid
		walkable = new boolean[15][75];
		// Rows 12 and 13 are walkable across all 75 columns, and row 1 only in columns 11 to 17;
		// the 15 by 75 size matches the map that applyState() loads and the grid that load() and
		// save() copy cell by cell.
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 75; j++) {
				if (i > 11 && i < 14) {
					walkable[i][j] = true;
				} else if (j >= 11 && j <= 17 && i == 1) {
					walkable[i][j] = true;
				} else {
					walkable[i][j] = false;
				}
			}
		}

		// Items
		items.size = 0;

		// Each item gets the next free key, so this order becomes the list order: update() ticks
		// items from the last to the first, while renderRoom() paints them from the first to the
		// last inside each layer pass.
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 3, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 1, this, -1, -1));

		// With Config.cutObject set, kinds 13, 33 and 22 are left out of the starting room.
		if (!Config.cutObject) {
			items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 13, this, -1, -1));
		}

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 5, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 35, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 15, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 11, this, -1, -1));

		// Kind 40 is the item that resume() centres the cursor on once event flag 10 is set.
		Actor noticeBoard = new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 40, this, -1, -1);
		items.putObjectValue(items.getFreeKey(), noticeBoard);

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 6, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 10, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 61, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 19, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 49, this, -1, -1));

		if (!Config.cutObject) {
			items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 33, this, -1, -1));
			items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 22, this, -1, -1));
		}

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 4, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 23, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 62, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 21, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 20, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 24, this, -1, -1));

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 7, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 8, this, -1, -1));

		// The item of kind 25 starts holding one unit of type 80; notify() action 11 later swaps
		// that unit for a newly paid one.
		Actor toilet = new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 25, this, -1, -1);
		toilet.inventory.putObjectValue(toilet.inventory.getFreeKey(), UnitStats.create((byte) 80, this));
		items.putObjectValue(items.getFreeKey(), toilet);

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 28, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 39, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 45, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 9, this, -1, -1));

		// The item of kind 26 starts holding one unit of type 79, which notify() action 9 replaces
		// after a purchase.
		Actor tray = new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 26, this, -1, -1);
		tray.inventory.putObjectValue(tray.inventory.getFreeKey(), UnitStats.create((byte) 79, this));
		items.putObjectValue(items.getFreeKey(), tray);

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 44, this, -1, -1));
		
		// Tiles are 32 pixels wide, so the cursor starts one tile right of and one tile above the
		// cat's grid cell; for gridX 10 and gridY 13 it is at 352, 384.
		playerX = (cat.gridX + 1) << 5;
		playerY = (cat.gridY - 1) << 5;

		// Both mini-games exist from construction on, so load() can restore their visited and
		// locked flags before either of their states is entered.
		ballGame = new BallGame(0, 0, width, height, styleId, this);
		match3Game = new Match3Game(0, 0, width, height, styleId, this);
	}

	/** See {@link StateScreen#applyState()} */
	public final void applyState() {
		// The same tileset image is given for both map layers; the map is 75 tiles wide and 15
		// high.
		Image source = (Image) ResourceCache.getCached("tileset.png");
		camera.loadMap("room.map", source, source, 75, 15);

		// Items and stored units reload their resources on every applyState(); the guest may be
		// absent, so it is initialised only when present.
		for (int i = 0; i < items.size; i++) {
			((Actor) items.getObjectValues()[i]).applyState();
		}

		for (int i = 0; i < inventory.size; i++) {
			((UnitStats) inventory.getObjectValues()[i]).loadLabels();
		}

		cat.init();

		if (guest != null) {
			guest.init();
		}

		// Both cursors come from one sheet of 8 by 2 frames; the play cursor's frame is reset to 0
		// on each free-play tick, while the corner cursor keeps frame 13.
		cursorSprite = new Sprite("cursors.png", 8, 2);
		cornerCursor = new Sprite("cursors.png", 8, 2);
		cornerCursor.frame = 13;

		avatarSprite = new Sprite("avatar.bin");

		// The message window is inset 32 pixels on each side of the screen, the same inset the
		// naming and status windows use.
		messageWindow = new Screen(this, ResourceCache.font, -1, super.x + 32, y + 32, width - 64, height - 64, styleId);
		messageBox = Label.create(messageWindow, -1, RatingScreen.medalImage, 0);
	}

	/** See {@link StateScreen#enter()} */
	public final void enter() {
		// Entering clears all 30 event flags, so the next free-play tick queues the intro message
		// (flag 0) and then opens the naming window (flag 1).
		transitionTo(-1);

		// Cat
		cat.reset();

		// Event flags
		for (byte i = 0; i < eventFlags.length; i++) {
			eventFlags[i] = false;
		}

		playerX = (cat.gridX + 1) << 5;
		playerY = (cat.gridY - 1) << 5;
		// The camera is centred on the cursor and then kept inside the map; with playerX 352 and a
		// 240-pixel-wide camera, camera.x starts at 232.
		camera.x = playerX - (camera.width >> 1);
		camera.y = playerY - (camera.height >> 1);
		camera.clampBounds();

		// The first entry goes through the loading state 3; the shared flag is set at once, so any
		// later entry or resume goes straight to free play.
		if (ResourceCache.roomFilesLoaded) {
			requestState(4);
		} else {
			requestState(3);
			ResourceCache.roomFilesLoaded = true;
		}

		// visitCount is zeroed on every entry, although load() and save() carry it across
		// sessions.
		visitCount = 0;
	}

	/** See {@link StateScreen#resume()} */
	public final void resume() {
		transitionTo(-1);

		playerX = (cat.gridX + 1) << 5;
		playerY = (cat.gridY - 1) << 5;
		camera.x = playerX - (camera.width >> 1);
		camera.y = playerY - (camera.height >> 1);
		camera.clampBounds();

		// After event flag 10, the next resume shows message 261 once, guarded by flag 22, and
		// moves the cursor onto the item of kind 40.
		if (eventFlags[10] && !eventFlags[22]) {
			eventFlags[22] = true;
			addMessage(261);
			centerOn(findItem((byte) 40));
		}

		if (ResourceCache.roomFilesLoaded) {
			requestState(4);
		} else {
			requestState(3);
			ResourceCache.roomFilesLoaded = true;
		}
	}

	/** Tick for load state. */
	private boolean tickLoad() {
		// Called once per tick in states 3 and 5: it queues the cat's sprite file, the guest's
		// when cat.guestIndex is not negative (guest must then exist), and the room files, then
		// loads one step. loadProgress is the percentage the loading screen draws; the method
		// requests free play and returns true only at 100.
		ResourceCache.clearPending();
		ResourceCache.queueFile(cat.getSpriteFile());

		if (cat.guestIndex >= 0) {
			ResourceCache.queueFile(guest.getSpriteFile());
		}

		ResourceCache.queueFiles((Config.cutObject)? GameResources.cacheFiles : GameResources.allResourceFiles);
		loadProgress = ResourceCache.loadStep(true);

		if (loadProgress == 100) {
			requestState(4);
		}

		return (loadProgress == 100);
	}

	/** See {@link StateScreen#update()} */
	public final void update() {
		// The screen is marked dirty at the start of every tick and again at the end of free play,
		// so it is repainted each frame.
		markDirty();
		Actor item;

		if (super.state == 4) {
			// changed is set on the first tick after a state switch, which resumes the sprites
			// that the message state paused.
			if (super.changed) {
				resumeAll();
			}

			// While an item owns the action, only that item ticks: medals, cursor movement, the
			// cat and the message queue all wait until actionTarget is cleared.
			if (actionTarget != null) {
				actionTarget.tick();
				return;
			}

			// The first free-play time is stored once and saved, and surveyAdded is saved too, so
			// the survey item of kind 64 appears only once, two weeks (1,209,600,000 ms, within
			// int range) after that time.
			if (firstVisitTime == -1) {
				firstVisitTime = ResourceCache.timestamp;
			}
			
			if (!surveyAdded && ResourceCache.timestamp - firstVisitTime > 2 * 7 * 24 * 60 * 60 * 1000) {
				surveyAdded = true;
				Actor survey = new Actor(super.x, y, width, height, styleId, (byte) 64, this, -1, -1);
				survey.applyState();
				items.putObjectValue(items.getFreeKey(), survey);
			}

			// Intro
			if (!eventFlags[0]) {
				// Returning here keeps the naming window from opening in the same tick as the
				// intro message.
				addMessage(0);
				eventFlags[0] = true;
				requestState(2);
				return;
			}

			// Naming the pet
			if (!eventFlags[1]) {
				// Flag 1 is set only by notify() action 3, so until a name is confirmed every
				// free-play tick sends the screen back to the naming state.
				cat.setState(Cat.STATE_NAMING);
				requestState(1);
			} else {
				// Each medal is granted once and queues its own message; the cat's age runs up to
				// endTime when that is set, else up to now, and the 60-day limit is 5,184,000,000
				// ms, computed in long because of the L suffixes.
				if (!RatingScreen.hasMedal(0)) {
					final long lifeTime;
					if (cat.endTime > 0) {
						lifeTime = cat.endTime - cat.birthTime;
					} else {
						lifeTime = ResourceCache.timestamp - cat.birthTime;
					}
					if (lifeTime > 60L * 24L * 60L * 60L * 1000L) {
						RatingScreen.setMedal(0, true);
						addMessage(246);
					}
				}

				if (!RatingScreen.hasMedal(1) && cat.satiety > 50 && cat.cleanliness > 50) {
					RatingScreen.setMedal(1, true);
					addMessage(247);
				}

				if (!RatingScreen.hasMedal(4) && cat.happiness > 100) {
					RatingScreen.setMedal(4, true);
					addMessage(250);
				}

				// Medal 6 needs more than a week (604,800,000 ms) since the last feeding together
				// with a fir tree decorated up to level 4.
				if (!RatingScreen.hasMedal(6) && ResourceCache.timestamp - cat.lastFeedTime > 7 * 24 * 60 * 60 * 1000  && firTreeLevel == 4) {
					RatingScreen.setMedal(6, true);
					addMessage(252);
				}

				// Pause while carrying the comb drops it instead of opening the menu: clearKeys()
				// removes the pause press before the pause check further down.
				if (holdingComb && KeyState.pauseHeld) {
					KeyState.clearKeys();
					selectedItem = null;
					holdingComb = false;
					inputEnabled = true;
				}

				// A sleeping cat freezes the room: no cursor movement, item ticks or message
				// popups, only the cat and guest update.
				if (cat.sleeping) {
					cat.update();

					if (guest != null) {
						guest.update();
					}
				} else {
					if (Config.pointerEvents) {
						// A touch released inside the bottom-right square, whose side is the
						// cursor frame width, becomes a pause press and the touch is consumed.
						if (KeyState.touchState == 2 && KeyState.touchX > Config.scrWidth - cursorSprite.getFrameWidth(0) && KeyState.touchX < Config.scrWidth && KeyState.touchY > Config.scrHeight - cursorSprite.getFrameWidth(0) && KeyState.touchY < Config.scrHeight) {
							KeyState.pauseHeld = true;
							KeyState.touchState = 0;
						}
					}

					// Seven days after birth message 38 is queued once; five minutes after that,
					// and only with a guest present, message 41 is queued and the cursor jumps to
					// the guest's pixel position.
					if (!eventFlags[25] && ResourceCache.timestamp - cat.birthTime > 7L * 24L * 60L * 60L * 1000L) {
						eventFlags[25] = true;
						addMessage(38);
					}

					if (!eventFlags[28] && ResourceCache.timestamp - cat.birthTime > 7L * 24L * 60L * 60L * 1000L + 5L * 60L * 1000L && guest != null) {
						eventFlags[28] = true;
						addMessage(41);
						playerX = (guest.tileX << 5) + guest.offsetX;
						playerY = (guest.tileY << 5) + guest.offsetY;
					}

					// Pause hands control to the game screen's main menu and, with music on, plays
					// sound 17.
					if (KeyState.pauseHeld) {
						KeyState.clearKeys();
						screenHost.requestState(GameScreen.STATE_MAIN_MENU);
						if (Config.musicOn) {
							ResourceCache.soundBank.play(17, -1);
						}
					} else {
						// The cursor reaches the cat inside a box from the cat's grid X to two
						// tiles right and from one tile above to one tile below; for gridX 10 and
						// gridY 13 that is X 320 to 384 and Y 384 to 448. STATE_REACHABLE allows
						// it anywhere.
						if ((playerX >= cat.gridX << 5 && playerX <= (cat.gridX + 2) << 5 && playerY <= (cat.gridY + 1) << 5 && playerY >= (cat.gridY - 1) << 5) || cat.state == Cat.STATE_REACHABLE) {
							canReach = true;
						} else {
							canReach = false;
						}

						// Hint and cursor frame are reset before the items tick, so only an item
						// that sets them again this tick leaves them shown.
						applyScroll(false);
						hintText = null;
						cursorSprite.frame = 0;

						// Items tick from the last key to the first; as soon as one takes over as
						// actionTarget the tick ends, skipping the cat, guest and message checks.
						for (int i = items.size; --i >= 0;) {
							item = (Actor) items.getObjectValues()[i];
							item.tick();

							if (actionTarget != null) {
								return;
							}
						}

						cat.update();

						if (guest != null) {
							guest.update();
						}

						// Any queued message switches to the message state on the next tick.
						if (messages.size > 0) {
							requestState(2);
						}
					}
				}
			}

			markDirty();
		} else if (super.state == 2) {
			if (super.changed) {
				pauseAll();

				// On entry to state 2 the room sprites are paused and the oldest queued message is
				// shown with only an OK command, which sends action 1 to notify().
				if (messages.size > 0) {
					short msg = messages.getShortValues()[0];
					messageWindow.setRightCommand(Texts.ok, 1);
					messageWindow.setLeftCommand(-1, -1);
					messageBox.setText(ResourceCache.getGameText(msg).toString());
					messageWindow.onShow();
					
					// Message indices pick the avatar frame; the medal messages 246 to 253 hide
					// the avatar with -1, and an index in no group keeps the frame left by the
					// previous message.
					if (msg == 2 || msg == 4 || msg == 6 || msg == 7 || msg == 10 || msg == 11 || msg == 15 || msg == 261 || msg == 262 || msg == 263) {
						avatarSprite.frame = 0;
					} else if (msg == 12 || msg == 13 || msg == 14 || msg == 39 || msg == 40 || msg == 241 || msg == 256 || msg == 257 || msg == 258 || msg == 259 || msg == 260) {
						avatarSprite.frame = 1;
					} else if ((msg == 0 || msg == 1 || msg == 3 || msg == 5 || msg == 8 || msg == 9 || msg == 38 || msg == 41 || msg == 42)) {
						avatarSprite.frame = 2;
					} else if (msg == 246 || msg == 247 || msg == 248 || msg == 249 || msg == 250 || msg == 251 || msg == 252 || msg == 253) {
						avatarSprite.frame = -1;
					}
				}
			}

			// The camera keeps panning towards the cursor, and the window takes input only on a
			// tick where the camera did not move, so a message cannot be dismissed before the spot
			// it points to is on screen.
			final int cameraX = camera.x;
			final int cameraY = camera.y;
			applyScroll(true);

			if (cameraX == camera.x && cameraY == camera.y) {
				messageWindow.update();
			}
		} else if (super.state == 18) {
			// Star opens the survey page and calls Midlet.quit() when openUrl reports success; the
			// selected item is then removed and play resumes. Pause returns to play and keeps the
			// item.
			if (KeyState.starHeld) {
				if (Midlet.openUrl(GameResources.surveyUrl)) {
					Midlet.quit();
				}
				removeItem(selectedItem);
				KeyState.clearKeys();
				requestState(4);
			} else if (KeyState.pauseHeld) {
				KeyState.clearKeys();
				requestState(4);
			}
		} else if (super.state == 15) {
			// The status window is built on first use and kept; its values are refreshed only on
			// the tick the state is entered.
			if (statusWindow == null) {
				statusWindow = new Screen(this, ResourceCache.font, ResourceCache.baseIndex + 125, super.x + 32, y + 32, width - 64, height - 64, styleId);
				statusWindow.setLeftCommand(Texts.ok, 1);

				satietyLabel = SliderItem.create(statusWindow, -1, null, -1, 0);

				healthLabel = SliderItem.create(statusWindow, -1, null, -1, 0);

				cleanLabel = SliderItem.create(statusWindow, -1, null, -1, 0);

				moodLabel = SliderItem.create(statusWindow, -1, null, -1, 0);

				ageLabel = Label.create(statusWindow, -1, 1);

			}

			if (super.changed) {
				statusWindow.setTitle(cat.name);

				// Satiety is 125 minus half the sum of stats 0 and 1 as a share of Cat.MAX,
				// clamped to 0 to 100; a sum of MAX/2 gives 125 - 25 = 100, and a sum of MAX gives
				// 75.
				byte satPercent = (byte) (125 - (cat.unitStats.stats[0] + cat.unitStats.stats[1]) * 50 / Cat.MAX);

				if (satPercent < 0) {
					satPercent = 0;
				} else if (satPercent > 100) {
					satPercent = 100;
				}

				WrappedText satText = new WrappedText("", ResourceCache.font);
				satText.appendBlock(ResourceCache.getGameText(119));
				satText.appendBlock(new WrappedText(" " + satPercent + "%", ResourceCache.font));
				satietyLabel.setLabel(satText.toString());
				satietyLabel.setPercent(satPercent);

				// Health is stat 12 as a percentage of Cat.MAX; a stat at three quarters of MAX
				// shows 75.
				byte healthPercent = (byte) (cat.unitStats.stats[12] * 100 / Cat.MAX);

				if (healthPercent < 0) {
					healthPercent = 0;
				} else if (healthPercent > 100) {
					healthPercent = 100;
				}

				WrappedText healthText = new WrappedText("", ResourceCache.font);
				healthText.appendBlock(ResourceCache.getGameText(120));
				healthText.appendBlock(new WrappedText(" " + healthPercent + "%", ResourceCache.font));
				healthLabel.setLabel(healthText.toString());
				healthLabel.setPercent(healthPercent);

				// Cleanliness scales stat 7 by stat 13's percentage of Cat.MAX: stat 13 at half of
				// MAX gives 50, and a stat 7 of 80 then shows 40.
				byte cleanlinessPercent = (byte) (cat.unitStats.stats[7] * (cat.unitStats.stats[13] * 100 / Cat.MAX) / 100);

				if (cleanlinessPercent < 0) {
					cleanlinessPercent = 0;
				} else if (cleanlinessPercent > 100) {
					cleanlinessPercent = 100;
				}

				WrappedText cleanText = new WrappedText("", ResourceCache.font);
				cleanText.appendBlock(ResourceCache.getGameText(121));
				cleanText.appendBlock(new WrappedText(" " + cleanlinessPercent + "%", ResourceCache.font));
				cleanLabel.setLabel(cleanText.toString());
				cleanLabel.setPercent(cleanlinessPercent);

				// Mood is 100 minus half the sum of stats 5 and 14 as a share of Cat.MAX, clamped
				// to 0 to 100; a sum equal to MAX shows 50.
				byte moodPercent = (byte) (100 - (cat.unitStats.stats[5] + cat.unitStats.stats[14]) * 50 / Cat.MAX);

				if (moodPercent < 0) {
					moodPercent = 0;
				} else if (moodPercent > 100) {
					moodPercent = 100;
				}

				WrappedText moodText = new WrappedText("", ResourceCache.font);
				moodText.appendBlock(ResourceCache.getGameText(122));
				moodText.appendBlock(new WrappedText(" " + moodPercent + "%", ResourceCache.font));
				moodLabel.setLabel(moodText.toString());
				moodLabel.setPercent(moodPercent);

				// Age
				WrappedText ageText = new WrappedText("", ResourceCache.font);
				ageText.appendBlock(ResourceCache.getGameText(123));
				// Age counts whole days of 86,400,000 ms, truncated, so 1.9 days shows 1; it stops
				// growing at endTime when that is set.
				final int daysOld;
				if (cat.endTime > 0) {
					daysOld = (int) ((cat.endTime - cat.birthTime) / (24 * 60 * 60 * 1000));
				} else {
					daysOld = (int) ((ResourceCache.timestamp - cat.birthTime) / (24 * 60 * 60 * 1000));
				}
				ageText.appendBlock(new WrappedText(" " + daysOld + " ", ResourceCache.font));
				ageText.appendBlock(ResourceCache.getGameText(124));
				ageLabel.setText(ageText.toString());
			}

			statusWindow.update();
		} else if (super.state == 16 || super.state == 17) {
			// Nothing to update
		} else if (super.state == 6) {
			// The selected item reads the keys itself; paintContent() draws its menus in the same
			// state.
			selectedItem.processInput();
		} else if (super.state == 7) {
			// States 7, 8 and 9 load the match-3 files in one blocking call within a single tick,
			// then resume the saved level, restart it or start an online game, and switch to the
			// game state 10.
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame1Files);

			ResourceCache.loadAll(true);
			match3Game.resumeLevel();
			requestState(10);
		} else if (super.state == 8) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame1Files);

			ResourceCache.loadAll(true);
			match3Game.restartLevel();
			requestState(10);
		} else if (super.state == 9) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame1Files);

			ResourceCache.loadAll(true);
			match3Game.startOnlineGame();
			requestState(10);
		} else if (super.state == 11) {
			// States 11, 12 and 13 do the same for the bubble shooter, continuing, starting anew
			// or going online, then switch to state 14.
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame2Files);

			ResourceCache.loadAll(true);
			ballGame.continueGame();
			requestState(14);
		} else if (super.state == 12) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame2Files);

			ResourceCache.loadAll(true);
			ballGame.newGame();
			requestState(14);
		} else if (super.state == 13) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame2Files);

			ResourceCache.loadAll(true);
			ballGame.startOnlineGame();
			requestState(14);
		} else if (super.state == 10) {
			// When the game sets its visible flag, the screen goes back through loading state 3,
			// which queues the room's files again.
			match3Game.tick();

			if (match3Game.visible) {
				requestState(3);
			}
		} else if (super.state == 14) {
			ballGame.tick();

			if (ballGame.visible) {
				requestState(3);
			}
		} else if (super.state == 1) {
			// The naming window is built on first entry and kept for later visits; its OK command
			// sends action 3 to notify().
			if (namingWindow == null) {
				namingWindow = new Screen(this, ResourceCache.font, ResourceCache.baseIndex + 125, super.x + 32, y + 32, width - 64, height - 64, styleId);
				namingWindow.setLeftCommand(Texts.ok, 3);

				catPreview = ItemView.create(namingWindow, cat.sprite, cat.sprite.getFrameWidth(0), cat.sprite.getFrameHeight(0));
				catPreview.setOffset(cat.sprite.getFrameWidth(0) >> 1,  cat.sprite.getFrameHeight(0));
				catPreview.playAnimation(2, true);

				// A colour list appears only when paletteNum is -1, which offers every colour
				// name, or above 1, which offers the first paletteNum of them; the swatch gets the
				// matching fill and inner colours and starts at index 0.
				if (Config.paletteNum == -1 || Config.paletteNum > 1) {
					Label.create(namingWindow, ResourceCache.baseIndex + 127, null, 0);
					String[] names = new String[(Config.paletteNum == -1)? Cat.COLOR_NAMES.length : Config.paletteNum];
					int[] fillColors = new int[names.length];
					int[] innerColors = new int[names.length];

					for (int i = 0; i < names.length; i++) {
						names[i] = Cat.COLOR_NAMES[i];
						fillColors[i] = GameResources.catFillColors[i];
						innerColors[i] = GameResources.catInnerColors[i];
					}

					colorList = OptionSelector.createFromStrings(namingWindow, null, names, 0, 2);
					ColorSwatch swatch = new ColorSwatch(namingWindow, null);
					namingWindow.add(swatch);
					colorSwatch = swatch;
					colorSwatch.fillColors = fillColors;
					colorSwatch.innerColors = innerColors;
					colorSwatch.index = 0;
				}

				// The name bar starts with "cat" as its value; the sex list is left out when
				// Config.noFemale is set, and notify() then leaves cat.female alone.
				nameInput = LabeledBar.create(namingWindow, ResourceCache.baseIndex + 34, ResourceCache.baseIndex + 34, -1, 100, 15, (byte) 0);
				nameInput.setValue("cat");

				if (!Config.noFemale) {
					sexList = OptionSelector.createFromIds(namingWindow, ResourceCache.baseIndex + 20, new int[] {ResourceCache.baseIndex + 21, ResourceCache.baseIndex + 22}, 0, 2);
				}
			}

			namingWindow.update();
		} else if (super.state == 3) {
			// State 3 ends through tickLoad's own request for free play; state 5 continues to the
			// item input state 6 once loading is complete.
			if (tickLoad()) {
				ResourceCache.roomFilesLoaded = true;
			}
		} else if (super.state == 5) {
			if (tickLoad()) {
				ResourceCache.roomFilesLoaded = true;
				requestState(6);
			}
		}

		// The purse is ticked after every state's work, whenever its visible flag is false.
		if (!ResourceCache.purse.visible) {
			ResourceCache.purse.tick();
		}
	}

	/** Apply scroll. */
	private void applyScroll(final boolean scrollOnly) {
		// With scrollOnly set, key and touch input are ignored and the camera only pans to centre
		// the existing cursor.
		short dx = 0;
		short dy = 0;

		if (!scrollOnly) {
			if (Config.pointerEvents) {
				// During a held touch the speed towards the touch grows by 1 per tick and the
				// opposite speed drops to 0; the cap is checked before the increment, so a long
				// hold alternates between 17 and 16. The camera does not move while the cat is in
				// STATE_LOCKED.
				if (KeyState.touchState == 3) {
					if (camera.x + KeyState.touchX > playerX) {
						scrollRightSpeed = (scrollRightSpeed > 16)? 16 : ++scrollRightSpeed;
						scrollLeftSpeed = 0;
					} else if (camera.x + KeyState.touchX < playerX) {
						scrollRightSpeed = 0;
						scrollLeftSpeed = (scrollLeftSpeed > 16)? 16 : ++scrollLeftSpeed;
					}

					if (camera.y + KeyState.touchY > playerY) {
						scrollDownSpeed = (scrollDownSpeed > 16)? 16 : ++scrollDownSpeed;
						scrollUpSpeed = 0;
					} else if (camera.y + KeyState.touchY < playerY) {
						scrollDownSpeed = 0;
						scrollUpSpeed = (scrollUpSpeed > 16)? 16 : ++scrollUpSpeed;
					}

					if (cat.state != Cat.STATE_LOCKED) {
						camera.moveBy(scrollRightSpeed - scrollLeftSpeed, scrollDownSpeed - scrollUpSpeed);
					}
				}

				// A release within 250 ms of the press counts as a tap and becomes a star press;
				// any release stops touch scrolling and consumes the touch.
				if (KeyState.touchState == 1) {
					touchStartTime = ResourceCache.timestamp;
				}

				if (KeyState.touchState == 2) {
					if (ResourceCache.timestamp - touchStartTime < 250) {
						KeyState.starHeld = true;
					}

					KeyState.touchState = 0;
					scrollUpSpeed = scrollDownSpeed = scrollRightSpeed = scrollLeftSpeed = 0;
				}

				// While touched, the cursor sits on the touch point in map pixels, clamped to 0 to
				// 2368 (74 << 5) and 0 to 448 (14 << 5).
				if (KeyState.touchState != 0) {
					playerX = (camera.x + KeyState.touchX <= 0)? 0 : (camera.x + KeyState.touchX >= 74 << 5)? 74 << 5 : camera.x + KeyState.touchX;
					playerY = (camera.y + KeyState.touchY <= 0)? 0 : (camera.y + KeyState.touchY >= 14 << 5)? 14 << 5 : camera.y + KeyState.touchY;
				}
			}

			// The hold counters stop changing once past the limit
			if (KeyState.leftHeld) {
				// A held key steps the cursor by 5, 6 and so on up to 17, then 16 pixels per tick;
				// releasing resets the counter to 4. Right overrides left and down overrides up,
				// since they are checked later.
				dx = (leftHold < -16)? -16 : --leftHold;
			} else {
				leftHold = -4;
			}

			if (KeyState.rightHeld) {
				dx = (rightHold > 16)? 16 : ++rightHold;
			} else {
				rightHold = 4;
			}

			if (KeyState.upHeld) {
				dy = (upHold < -16)? -16 : --upHold;
			} else {
				upHold = -4;
			}

			if (KeyState.downHeld) {
				dy = (downHold > 16)? 16 : ++downHold;
			} else {
				downHold = 4;
			}
		}

		// Player is moving
		if (dx != 0 || dy != 0 || scrollOnly) {
			// In room X
			playerX = (playerX + dx < 0)? 0 : (playerX + dx >= 74 << 5)? 74 << 5 : playerX + dx;
			// In room Y
			playerY = (playerY + dy < 0)? 0 : (playerY + dy >= 14 << 5)? 14 << 5 : playerY + dy;

			// Scroll X
			int scrollX = 0;
			// Scroll Y
			int scrollY = 0;

			// Player right of the camera centre on X
			if (playerX - camera.x > camera.width >> 1) {
				// Both branches compute the same offset, so the camera moves the whole distance
				// that puts the cursor at its centre in one step; with playerX 600, camera.x 232
				// and width 240 that is 248. The locked cat states keep the camera still.
				scrollX = playerX - camera.x - (camera.width >> 1);
			} else if (playerX - camera.x < camera.width >> 1) {// Or left
				scrollX = playerX - camera.x - (camera.width >> 1);
			}

			// Player below the camera centre on Y
			if (playerY - camera.y > camera.height >> 1) {
				scrollY = playerY - camera.y - (camera.height >> 1);
			} else if (playerY - camera.y < camera.height >> 1) {// Or above
				scrollY = playerY - camera.y - (camera.height >> 1);
			}
			
			if (cat.state == Cat.STATE_LOCKED || cat.state == Cat.STATE_FOLLOW_LOCKED) {
			} else {
				camera.moveBy(scrollX, scrollY);
			}
		}

		// updateCamera() runs on every call, whether or not anything moved.
		camera.updateCamera();
	}

	/** Finds an item */
	public final Actor findItem(final byte kind) {
		Actor entity;

		// Searching from the end returns the most recently added item of that kind, or null when
		// none exists.
		for (int i = items.size; --i >= 0;) {
			entity = (Actor) items.getObjectValues()[i];

			if (entity.kind == kind) {
				return entity;
			}
		}

		return null;
	}

	/** Centers the player on an item */
	public final void centerOn(final Actor item) {
		// Tiles are 32 pixels, so shifting by 4 adds half the item's size: an item two tiles wide
		// at left 320 centres the cursor at X 352, and Y lands half the item's height above its
		// bottom.
		playerX = item.left + (GameResources.widthInTiles.getByteValue(item.kind) << 4);
		playerY = item.bottom - (GameResources.heightInTiles.getByteValue(item.kind) << 4);
	}

	/** Removes items */
	public final void removeItems(final byte kind) {
		Actor entity;

		// Removes every item of the kind, walking from the last entry to the first.
		for (int i = items.size; --i >= 0;) {
			entity = (Actor) items.getObjectValues()[i];

			if (entity.kind == kind) {
				items.removeValue(entity);
			}
		}
	}

	/** Removes an item */
	public final void removeItem(final Actor item) {
		Actor entity;

		// Removes only the first entry found from the end that is the same object; an item not in
		// the map changes nothing.
		for (int i = items.size; --i >= 0;) {
			entity = (Actor) items.getObjectValues()[i];

			if (entity == item) {
				items.removeValue(entity);
				return;
			}
		}
	}

	/** Returns the count of an item stored in the inventory */
	public final byte countInventory(final byte type) {
		byte count = 0;
		UnitStats unit;

		// Adds up the counts of every stack of the type; the total and the loop index are bytes,
		// so a total above 127 wraps to a negative value.
		for (byte i = (byte) inventory.size; --i >= 0;) {
			unit = (UnitStats) inventory.getObjectValues()[i];

			if (unit.type == type) {
				count = (byte) (count + unit.count);
			}
		}

		return count;
	}

	/** Loads a Room state from a stream */
	public final void load(final DataInputStream s, final byte version) throws IOException {
		// Reads must follow exactly the order save() writes: mini-game flags, cursor, counters,
		// the tip and survey flags, first visit time, spot usage, fir tree level, items,
		// inventory, event flags, rewards, messages, walkability grid and the cat.
		match3Game.visited = s.readBoolean();
		match3Game.locked = s.readBoolean();

		ballGame.visited = s.readBoolean();
		ballGame.locked = s.readBoolean();

		playerX = s.readInt();
		playerY = s.readInt();
		visitCount = s.readInt();
		cursorSlot = s.readInt();
		seenTip = s.readBoolean();
		surveyAdded = s.readBoolean();
		firstVisitTime = s.readLong();

		for (byte i = 0; i < bedSpotUsed.length; i++) {
			bedSpotUsed[i] = s.readBoolean();
		}

		for (byte i = 0; i < bathSpotUsed.length; i++) {
			bathSpotUsed[i] = s.readBoolean();
		}

		for (byte i = 0; i < usedSpots.length; i++) {
			usedSpots[i] = s.readBoolean();
		}

		firTreeLevel = s.readByte();

		// Items
		items.size = 0;

		// Each item record holds kind, tile X and Y as shorts, usesLeft and an inventory count,
		// followed by data whose form depends on the kind.
		final int itemCount = s.readInt();

		for (int i = 0; i < itemCount; i++) {
			final int key = items.getFreeKey();
			final byte kind = s.readByte();
			short tileX = s.readShort();
			short tileY = s.readShort();

			// Kind 54 is always placed at tile 27, 13, and kinds 27, 52 and 31 are always moved to
			// row 13, whatever the stream says.
			if (kind == 54) {
				tileX = 27;
				tileY = 13;
			}

			if ((kind == 27 || kind == 52 || kind == 31) && tileY != 13) {
				tileY = 13;
			}

			Actor actor = new Actor(super.x, y, this.width, this.height, styleId, kind, this, tileX, tileY);
			actor.usesLeft = s.readByte();
			final byte count = s.readByte();

			// Kinds 29, 47, 48, 55 and 56 store one byte and kinds 2 and 14 one long, each only
			// when the count is positive; kinds 51, 54, 7 and 8 store nothing; every other kind
			// stores count pairs of unit type and unit count.
			if (kind == 29 || kind == 47 || kind == 48 || kind == 55 || kind == 56) {
				if (count > 0) {
					actor.inventory.putObjectValue(actor.inventory.getFreeKey(), new Byte(s.readByte()));
				}
			} else if (kind == 2 || kind == 14) {
				if (count > 0) {
					actor.inventory.putObjectValue(actor.inventory.getFreeKey(), new Long(s.readLong()));
				}
			} else if (kind != 51 && kind != 54 && kind != 7 && kind != 8) {
				for (byte j = 0; j < count; j++) {
					UnitStats unit = UnitStats.create(s.readByte(), this);
					unit.count = s.readByte();
					actor.inventory.putObjectValue(actor.inventory.getFreeKey(), unit);
				}
			}

			items.putObjectValue(key, actor);
		}

		// Items in inventory
		inventory.size = 0;

		final int inventoryCount = s.readInt();

		for (byte i = 0; i < inventoryCount; i++) {
			// Each inventory unit is stored as a type byte followed by a count byte.
			UnitStats unit = UnitStats.create(s.readByte(), this);
			unit.count = s.readByte();
			inventory.putObjectValue(inventory.getFreeKey(), unit);
		}

		for (byte i = 0; i < eventFlags.length; i++) {
			eventFlags[i] = s.readBoolean();
		}

		// rewardGiven is static, so loading a save overwrites it for every RoomScreen.
		for (byte i = 0; i < rewardGiven.length; i++) {
			rewardGiven[i] = s.readBoolean();
		}

		// Message queue
		loadMessages(s);

		// The grid is read row by row, 15 rows of 75 booleans, replacing the one the constructor
		// built.
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 75; j++) {
				walkable[i][j] = s.readBoolean();
			}
		}

		cat.load(s, false);

		// A guest is created only when a purchase has been recorded and more than three days
		// (259,200,000 ms) have passed since it; otherwise any current guest is dropped.
		if (ResourceCache.purse.lastPurchaseTime != -1 && ResourceCache.timestamp - ResourceCache.purse.lastPurchaseTime > 3 * 24 * 60 * 60 * 1000) {
			guest = new Guest(super.x, y, width, height, styleId, this);
		} else {
			guest = null;
		}
	}

	/** Saves Room state to a stream */
	public final void save(final DataOutputStream s) throws IOException {
		// Writes in the same order load() reads; changing either side without the other breaks
		// every saved game.
		s.writeBoolean(match3Game.visited);
		s.writeBoolean(match3Game.locked);

		s.writeBoolean(ballGame.visited);
		s.writeBoolean(ballGame.locked);

		s.writeInt(playerX);
		s.writeInt(playerY);
		s.writeInt(visitCount);
		s.writeInt(cursorSlot);
		s.writeBoolean(seenTip);
		s.writeBoolean(surveyAdded);
		s.writeLong(firstVisitTime);

		for (byte i = 0; i < bedSpotUsed.length; i++) {
			s.writeBoolean(bedSpotUsed[i]);
		}

		for (byte i = 0; i < bathSpotUsed.length; i++) {
			s.writeBoolean(bathSpotUsed[i]);
		}

		for (byte i = 0; i < usedSpots.length; i++) {
			s.writeBoolean(usedSpots[i]);
		}

		s.writeByte(firTreeLevel);

		// Items
		s.writeInt(items.size);

		for (int i = 0; i < items.size; i++) {
			Actor actor = (Actor) items.getObjectValues()[i];
			s.writeByte(actor.kind);
			s.writeShort(actor.tileX);
			s.writeShort(actor.tileY);
			s.writeByte(actor.usesLeft);
			// The count written is the inventory size even for kinds that then write only their
			// first value, which matches load() reading one value whenever the count is positive.
			s.writeByte(actor.inventory.size);

			if (actor.kind == 29 || actor.kind == 47 || actor.kind == 48 || actor.kind == 55 || actor.kind == 56) {
				if (actor.inventory.size > 0) {
					s.writeByte(((Byte) actor.inventory.getObjectValues()[0]).byteValue());
				}
			} else if (actor.kind == 2 || actor.kind == 14) {
				if (actor.inventory.size > 0) {
					s.writeLong(((Long) actor.inventory.getObjectValues()[0]).longValue());
				}
			} else if (actor.kind != 51 && actor.kind != 54 && actor.kind != 7 && actor.kind != 8) {
				for (byte j = 0; j < actor.inventory.size; j++) {
					UnitStats stored = (UnitStats) actor.inventory.getObjectValues()[j];
					s.writeByte(stored.type);
					s.writeByte(stored.count);
				}
			}
		}

		// Items in inventory
		s.writeInt(inventory.size);

		UnitStats unit;

		for (int i = 0; i < inventory.size; i++) {
			unit = ((UnitStats) inventory.getObjectValues()[i]);
			s.writeByte(unit.type);
			s.writeByte(unit.count);
		}

		for (byte i = 0; i < eventFlags.length; i++) {
			s.writeBoolean(eventFlags[i]);
		}

		for (byte i = 0; i < rewardGiven.length; i++) {
			s.writeBoolean(rewardGiven[i]);
		}

		// Message queue
		saveMessages(s);

		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 75; j++) {
				s.writeBoolean(walkable[i][j]);
			}
		}

		cat.save(s, false);
	}

	/** Adds a message to the queue */
	public final void addMessage(final int message) {
		// Indices above 1000 are rejected with a RuntimeException; the queue is first-in
		// first-out, shown from slot 0 in state 2 and removed by notify() action 1.
		if (message > 1000) {
			throw new RuntimeException("Invalid msg index.");
		}

		messages.putIntValue(messages.getFreeKey(), message);
	}

	/** Loads message queue from a stream */
	private void loadMessages(final DataInputStream is) throws IOException {
		// The queue is emptied first, then filled from an int count and one short per message, the
		// layout saveMessages() writes.
		messages.size = 0;

		final int count = is.readInt();

		for (int i = 0; i < count; i++) {
			final short msgIndex = is.readShort();
			messages.putIntValue(messages.getFreeKey(), msgIndex);
		}
	}

	/** Saves message queue to a stream */
	private void saveMessages(final DataOutputStream os) throws IOException {
		os.writeInt(messages.size);

		for (int i = 0; i < messages.size; i++) {
			os.writeShort(messages.getShortValues()[i]);
		}
	}

	/** See {@link Panel#paintContent(javax.microedition.lcdui.Graphics)} */
	public final void paintContent(final Graphics g) {
		// Each paint branch mirrors a state of update(); the key hint is drawn last in every
		// state.
		if (super.state == 4) {
			renderRoom(g);

			renderHint(g);

			if (holdingComb) {
				// The carried comb is drawn 38 pixels left of and 20 pixels below the cursor,
				// which switches to frame 15.
				selectedItem.sprite.offsetX = (playerX - camera.x) - 38;
				selectedItem.sprite.offsetY = (playerY - camera.y) - -20;
				selectedItem.sprite.draw(g);

				// The left soft key label is shown only while the cat is in reach and idle.
				if (canReach && cat.state == Cat.STATE_IDLE) {
					GameScreen.drawSoftKeys(g, ResourceCache.baseIndex + 269, Texts.exit);
				} else {
					GameScreen.drawSoftKeys(g, -1, Texts.exit);
				}

				cursorSprite.frame = 15;
				cursorSprite.offsetX = playerX - camera.x;
				cursorSprite.offsetY = playerY - camera.y;
				cursorSprite.draw(g);
			} else if (!cat.sleeping && actionTarget == null) {
				// The corner cursor is drawn only when nothing blocks free input: no comb carried,
				// cat awake and no item owning the action.
				cornerCursor.offsetX = Config.scrWidth - cursorSprite.getFrameWidth(0);
				cornerCursor.offsetY = Config.scrHeight - cursorSprite.getFrameWidth(0);
				cornerCursor.draw(g);
				cursorSprite.offsetX = playerX - camera.x;
				cursorSprite.offsetY = playerY - camera.y;
				cursorSprite.draw(g);
			}
		} else if (super.state == 2) {
			renderRoom(g);

			messageWindow.paint(g);

			if (avatarSprite.frame != -1) {
				// The avatar overhangs the window's left edge by a quarter of its frame width and
				// sits three quarters of its frame height below the window's top.
				avatarSprite.offsetX = messageWindow.getX() - avatarSprite.getFrameWidth(avatarSprite.frame) / 4;
				avatarSprite.offsetY = messageWindow.getY() + avatarSprite.getFrameHeight(avatarSprite.frame) * 3 / 4;
				avatarSprite.draw(g);
			}
		} else if (super.state == 16) {
			renderRoom(g);
			GameScreen.drawSoftKeys(g, Texts.select, Texts.back);
		} else if (super.state == 17) {
			renderRoom(g);
		} else if (super.state == 18) {
			renderRoom(g);

			WrappedText survey = ResourceCache.getGameText(268);
			// The survey text is centred, vertically by counting 16 pixels per line.
			GameScreen.fillPanel(g, (short) ((Config.scrHeight - (ResourceCache.getGameText(268).getLineCount() << 4)) >> 1));
			survey.drawAll(g, Config.scrWidth - survey.getMaxWidth() >> 1, (Config.scrHeight - (survey.getLineCount() << 4)) >> 1, 0);
			GameScreen.drawSoftKeys(g, Texts.yes, Texts.no);
		} else if (super.state == 15) {
			renderRoom(g);
			statusWindow.paint(g);
		} else if (super.state == 6) {
			renderRoom(g);

			Actor item = selectedItem;

			// The item's open menu comes first, then its build list, then its action list.
			if (item.menu != null) {
				item.menu.paint(g);
			} else if (item.buildList.size > 0) {
				if (item.prompted) {
					item.room.messageWindow.update();
					item.room.messageWindow.paint(g);
				} else if (!item.busy) {
					ItemPanel panel = (ItemPanel) item.buildList.getObjectValues()[item.selectedBuild];
					panel.tick();
					panel.paint(g);

					int index = -1;

					// The buy label is chosen per unit type: type 30 only when none is owned,
					// types 90 to 94 always, and types 70, 71 and 72 show the label at baseIndex +
					// 16 instead when one of the other two kinds among 41, 42 and 43 is already in
					// the room.
					if (panel.item.type == 30) {
						if (panel.count == 0) {
							index = Texts.buy;
						}
					} else if (panel.item.type == 90 || panel.item.type == 91 || panel.item.type == 92 || panel.item.type == 93 || panel.item.type == 94) {
						index = Texts.buy;
					} else if (panel.item.type == 70) {
						if (panel.count == 0) {
							if (item.room.findItem((byte) 42) != null || item.room.findItem((byte) 43) != null) {
								index = ResourceCache.baseIndex + 16;
							} else {
								index = Texts.buy;
							}
						}
					} else if (panel.item.type == 71) {
						if (panel.count == 0) {
							if (item.room.findItem((byte) 41) != null || item.room.findItem((byte) 43) != null) {
								index = ResourceCache.baseIndex + 16;
							} else {
								index = Texts.buy;
							}
						}
					} else if (panel.item.type == 72) {
						if (panel.count == 0) {
							if (item.room.findItem((byte) 41) != null || item.room.findItem((byte) 42) != null) {
								index = ResourceCache.baseIndex + 16;
							} else {
								index = Texts.buy;
							}
						}
					} else if (panel.count == 0 && panel.item.price > 0) {
						index = Texts.buy;
					} else if (item.kind == 24) {
						// For an item of kind 24, isNew is true when no unit it holds matches the
						// panel's type; type 10 never shows the buy label in this branch.
						boolean isNew = true;

						for (byte i = 0; i < item.inventory.size; i++) {
							UnitStats unit = (UnitStats) item.inventory.getObjectValues()[i];
							if (unit.matchesType(panel.item.type)) {
								isNew = false;
								break;
							}
						}

						if (panel.item.type != 10 && panel.count <= 0) {
							index = Texts.buy;
						} else if (isNew) {
							index = ResourceCache.baseIndex + 17;
						} else {
							index = ResourceCache.baseIndex + 16;
						}
					}

					GameScreen.drawSoftKeys(g, index, Texts.cancel);
				}
			} else if (item.actionList.size > 0) {
				ItemPanel panel;

				for (byte i = 0; i < item.actionList.size; i++) {
					panel = (ItemPanel) item.actionList.getObjectValues()[i];
					panel.paint(g);

					if (Config.pointerEvents) {
						if (KeyState.touchState == 2) {
							// A tap inside a panel's square, sized by the cursor frame width,
							// selects that panel and becomes a star press, consuming the touch.
							if (KeyState.touchX > panel.posX - item.room.camera.x && KeyState.touchX < panel.posX - item.room.camera.x + item.room.cursorSprite.getFrameWidth(0) && KeyState.touchY > panel.posY - item.room.camera.y && KeyState.touchY < panel.posY - item.room.camera.y + item.room.cursorSprite.getFrameWidth(0)) {
								item.selectedIndex = i;
								KeyState.starHeld = true;
								KeyState.touchState = 0;
							}
						}
					}
				}

				ItemPanel selected = (ItemPanel) item.actionList.getObjectValues()[item.selectedIndex];

				// Move cursor
				item.room.playerX = selected.posX + 16;
				// Adding 16 places the cursor 16 pixels right of and below the selected panel's
				// position.
				item.room.playerY = selected.posY + 16;
				item.room.cursorSprite.offsetX = item.room.playerX - item.room.camera.x;
				item.room.cursorSprite.offsetY = item.room.playerY - item.room.camera.y;

				item.room.cursorSprite.frame = 0;
				item.room.cursorSprite.draw(g);

				// Text 50 is centred horizontally on the cursor when nothing is left to buy.
				if (item.nothingLeftToBuy) {
					WrappedText message = ResourceCache.getGameText(50);
					message.drawAll(g, item.room.cursorSprite.offsetX - (message.getLineWidth(0) >> 1), item.room.cursorSprite.offsetY, 1);
				}

				item.room.hintText = selected.description;
				item.room.renderHint(g);

				GameScreen.drawSoftKeys(g, -1, Texts.back);
			}
		} else if (super.state == 1) {
			// The naming state draws the map and the on-screen items but not the cat, which
			// appears in the window's preview.
			camera.draw(g);

			// Items
			Actor actor;
			for (int i = 0; i < items.size; i++) {
				actor = (Actor) items.getObjectValues()[i];

				// If the actor is on screen
				if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight) {
					actor.paint(g);
				}
			}

			namingWindow.paint(g);
		} else if (super.state == 7 || super.state == 8 || super.state == 9) {
			// Loading screens share one layout: black fill, a centred panel with text 126, and a
			// 5-pixel bar whose width is loadProgress percent of the screen, 120 pixels at 50 on a
			// 240-pixel screen.
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);

			GameScreen.fillPanel(g, Config.scrHeight - 64 >> 1);

			WrappedText loadingText = ResourceCache.getGameText(126);
			loadingText.drawAll(g, Config.scrWidth - loadingText.getLineWidth(0) >> 1, (Config.scrHeight - loadingText.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		} else if (super.state == 10) {
			match3Game.paint(g);
		} else if (super.state == 11 || super.state == 12 || super.state == 13) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);

			GameScreen.fillPanel(g, Config.scrHeight - 64 >> 1);

			WrappedText loadingText = ResourceCache.getGameText(126);
			loadingText.drawAll(g, Config.scrWidth - loadingText.getLineWidth(0) >> 1, (Config.scrHeight - loadingText.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		} else if (super.state == 14) {
			ballGame.paint(g);
		} else if (super.state == 3) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);
			GameScreen.fillPanel(g, (Config.scrHeight - 64) >> 1);

			WrappedText loading = ResourceCache.getGameText(126);
			loading.drawAll(g, Config.scrWidth - loading.getLineWidth(0) >> 1, (Config.scrHeight - loading.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		} else if (super.state == 5) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);
			GameScreen.fillPanel(g, (Config.scrHeight - 64) >> 1);

			WrappedText loading = ResourceCache.getGameText(126);
			loading.drawAll(g, Config.scrWidth - loading.getLineWidth(0) >> 1, (Config.scrHeight - loading.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		}
		
		KeyState.paintHint(g);
	}

	/** Render hint text. */
	public final void renderHint(final Graphics g) {
		if (hintText != null) {
			// The hint is centred horizontally and sits directly above the soft key bar.
			short textX = (short) (Config.scrWidth - hintText.getLineWidth(0) >> 1);
			short textY = (short) (Config.scrHeight - hintText.getHeight() - SoftKeyBar.heightOf(styleId));
			hintText.drawAll(g, textX, textY, 1);
		}
	}

	/** Draws many items and the cat */
	private void renderRoom(final Graphics g) {
		// Tile layers
		camera.draw(g);

		// Items
		Actor actor;

		// Painting order gives depth: the cat when below, floor kinds 36, 50 and 55, ordinary
		// items, kinds 27, 31, 54, 52 and 37, guest and cat ordered by tile row, then items in
		// phase 1 or 2 on top, and last any prompt of the acting item.
		if (cat.state == Cat.STATE_BELOW) {
			cat.paint(g);
		}

		// First items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight) {
				// Kinds 36, 50 and 55 are drawn first, under everything except a cat in
				// STATE_BELOW.
				if (actor.kind == 36 || actor.kind == 50 || actor.kind == 55) {
					actor.paint(g);
				}
			}
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight || actor.kind == 54) {
				// Kind 54 is drawn even when off screen; items in phase 1 or 2 wait for the last
				// pass.
				if ((actor.phase == 1 || actor.phase == 2)) {
				} else {
					if (actor.kind == 36 || actor.kind == 50 || actor.kind == 55 || actor.kind == 27 || actor.kind == 31 || actor.kind == 54  || actor.kind == 52 || actor.kind == 37) {
					} else {
						actor.paint(g);
					}
				}
			}
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight || actor.kind == 54) {
				if ((actor.phase == 1 || actor.phase == 2)) {
				} else {
					if (actor.kind == 27 || actor.kind == 31 || actor.kind == 54 || actor.kind == 52 || actor.kind == 37) {
						actor.paint(g);
					}
				}
			}
		}

		// Guest
		if (guest != null && (guest.tileY < cat.gridY || cat.state == Cat.STATE_REACHABLE || cat.state == Cat.STATE_ABOVE_GUEST)) {
			// The guest is drawn behind the cat when its row is above the cat's or the cat is in
			// STATE_REACHABLE or STATE_ABOVE_GUEST.
			guest.paint(g);
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight || actor.kind == 54) {
				// These kinds are split by tile row: those at or above the cat's row go behind it,
				// those below go in front.
				if ((actor.kind == 27 || actor.kind == 31 || actor.kind == 54 || actor.kind == 52 || actor.kind == 37) && actor.tileY <= cat.gridY) {
					actor.paint(g);
				}
			}
		}

		// Cat
		if (cat.state != Cat.STATE_BELOW) { 
			cat.paint(g);
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight || actor.kind == 54) {
				if ((actor.kind == 27 || actor.kind == 31 || actor.kind == 54 || actor.kind == 52 || actor.kind == 37) && actor.tileY > cat.gridY) {
					actor.paint(g);
				}
			}
		}

		// In these states the cat is drawn again after the row-sorted items, so it appears in
		// front of them.
		if (cat.state == Cat.STATE_REACHABLE || cat.state == Cat.STATE_ON_TOP || cat.state == Cat.STATE_ABOVE_GUEST || cat.state == Cat.STATE_ABOVE) {
			cat.paint(g);
		}

		// Guest
		if (guest != null && guest.tileY >= cat.gridY && (cat.state != Cat.STATE_REACHABLE && cat.state != Cat.STATE_ABOVE_GUEST)) {
			// Otherwise the guest goes in front of the cat.
			guest.paint(g);
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight) {
				// Items in phase 1 or 2 are drawn over everything else in the room.
				if ((actor.phase == 1 || actor.phase == 2)) {
					actor.paint(g);
				}
			}
		}

		if (actionTarget != null) {
			Actor select = actionTarget;

			// The acting item's prompt is updated and painted here, since update() hands the whole
			// tick to that item.
			if (select.prompted) {
				select.room.messageWindow.update();
				select.room.messageWindow.paint(g);
			}
		}
	}

	/** See {@link Panel#notify(java.lang.Object, int)} */
	protected final void notify(final Object source, final int actionId) {
		// Action 1 dismisses the oldest message; message 19 calls Midlet.quit().
		if (actionId == 1) {
			short next = messages.getShortValues()[0];
			messages.removeKey(((byte[]) messages.keys)[0]);

			if (next == 19) {
				Midlet.quit();
			}

			requestState(4);
			resumeAll();
		} else if (actionId == 2) {
			// Action 2 applies the current sex and colour choice and reloads the cat's sprite: the
			// preview is detached, the files load in one blocking call, and the preview is
			// attached to the sprite cat.init() creates.
			if (!Config.noFemale) {
				cat.female = sexList.selectedIndex == 1;
			}

			if (Config.paletteNum == -1 || Config.paletteNum > 1) {
				cat.colorIndex = (byte) colorList.selectedIndex;
				colorSwatch.index = colorList.selectedIndex;
			}

			cat.sprite = null;
			catPreview.setTarget(null);

			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles((Config.cutObject)? GameResources.cacheFiles : GameResources.allResourceFiles);
			ResourceCache.loadAll(true);

			cat.init();

			catPreview.setTarget(cat.sprite);
			catPreview.playAnimation(2, true);
		} else if (actionId == 3) {
			// nextInt() % 2 is -1, 0 or 1, so the flag is true only for even numbers, about half
			// the time.
			if (ResourceCache.random.nextInt() % 2 == 0) {
				cat.coinFlip = true;
			} else {
				cat.coinFlip = false;
			}
			cat.name = nameInput.value.toString();

			cat.setState(Cat.STATE_IDLE);

			// Only the first naming queues message 1; naming again later goes straight back to
			// play.
			if (!eventFlags[1]) {
				addMessage(1);
				eventFlags[1] = true;
				requestState(2);
			} else {
				requestState(4);
			}
		} else if (actionId == 4) {
			// Action 4 closes the acting item's prompt and gives input back to free play.
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
		} else if (actionId == 5) {
			// Action 5 installs the chosen unit: for each inventory stack of the panel's type,
			// matching units leave the item, the stack loses one unless its type is 10 or 30, a
			// new unit goes into the item, an empty stack leaves the inventory, and the cursor
			// returns to the item's anchor.
			ItemPanel panel = (ItemPanel) selectedItem.buildList.getObjectValues()[selectedItem.selectedBuild];
			UnitStats resource;

			for (byte i = (byte) (inventory.size - 1); i >= 0; i--) {
				resource = (UnitStats) inventory.getObjectValues()[i];

				if (resource.type == panel.item.type) {
					UnitStats ex;

					for (byte j = 0; j < selectedItem.inventory.size; j++) {
						ex = (UnitStats) selectedItem.inventory.getObjectValues()[j];

						if (ex.matchesType(resource.type)) {
							selectedItem.inventory.removeValue(ex);
						}
					}

					if (resource.type != 10 && resource.type != 30) {
						--resource.count;
					}

					if (resource.type == 30) {
						selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), UnitStats.create((byte) 30, this));
					} else {
						selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), UnitStats.create(resource.type, this));
					}

					if (resource.count <= 0) {
						inventory.removeValue(resource);
					}

					playerX = selectedItem.anchorX;
					playerY = selectedItem.anchorY;
					selectedItem.busy = false;
					selectedItem.prompted = false;
					actionTarget = null;
					selectedItem.buildList.size = 0;
					selectedItem.actionList.size = 0;
					requestState(4);
				}
			}
		} else if (actionId == 6) {
			// Action 6 reopens the build menu at the current index when a stack of the panel's
			// type is in the inventory.
			ItemPanel panel = (ItemPanel) selectedItem.buildList.getObjectValues()[selectedItem.selectedBuild];
			UnitStats resource;

			for (byte i = (byte) (inventory.size - 1); i >= 0; i--) {
				resource = (UnitStats) inventory.getObjectValues()[i];

				if (resource.type == panel.item.type) {
					selectedItem.busy = false;
					selectedItem.prompted = false;
					actionTarget = null;

					selectedItem.fillBuildMenu(selectedItem.selectedIndex);
				}
			}
		} else if (actionId == 7) {
			// Action 7 charges the price of a type-81 unit; on payment the bath spot (kind 48) or
			// else the bed spot at the item's tile is freed and the item removed. A failed payment
			// opens the purse.
			final short amount = UnitStats.create((byte) 81, this).price;

			if (ResourceCache.purse.pay(amount)) {
				if (selectedItem.kind == 48) {
					for (byte i = 0; i < BATH_SPOTS.length; i++) {
						if (BATH_SPOTS[i][0] == selectedItem.tileX && BATH_SPOTS[i][1] == selectedItem.tileY) {
							bathSpotUsed[i] = false;
						}
					}
				} else {
					for (byte i = 0; i < BED_SPOTS.length; i++) {
						if (BED_SPOTS[i][0] == selectedItem.tileX && BED_SPOTS[i][1] == selectedItem.tileY) {
							bedSpotUsed[i] = false;
						}
					}
				}

				removeItem(selectedItem);

				Midlet.releaseEngine();
				selectedItem.busy = false;
				selectedItem.prompted = false;
				actionTarget = null;
				resumeAll();
				requestState(4);
			} else {
				ResourceCache.purse.select();
			}
		} else if (actionId == 8) {
			// Actions 8, 10 and 12 only close the prompt and resume the sprites; action 8 also
			// returns to free play.
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
			resumeAll();
			requestState(4);
		} else if (actionId == 9) {
			// Action 9 charges for a type-79 unit; on payment the inventory gains a stack of 2,
			// the item holds one fresh type-79 unit, and an item of kind 44 is added unless one
			// exists.
			UnitStats orderedUnit = UnitStats.create((byte) 79, this);

			if (ResourceCache.purse.pay(orderedUnit.price)) {
				UnitStats newUnit = UnitStats.create((byte) 79, this);
				newUnit.count = 2;
				inventory.putObjectValue(inventory.getFreeKey(), newUnit);

				selectedItem.inventory.size = 0;
				selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), UnitStats.create((byte) 79, this));

				Actor black = findItem((byte) 44);

				if (black == null) {
					black = new Actor(super.x, y, width, height, styleId, (byte) 44, this, -1, -1);
					black.applyState();
					items.putObjectValue(items.getFreeKey(), black);
				}

				Midlet.releaseEngine();
				selectedItem.busy = false;
				selectedItem.prompted = false;
				actionTarget = null;
				resumeAll();
			} else {
				ResourceCache.purse.select();
			}
		} else if (actionId == 10) {
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
			resumeAll();
		} else if  (actionId == 11) {
			// Action 11 charges for a type-80 unit, makes it the item's only content and removes
			// every item of kind 34.
			UnitStats orderedUnit = UnitStats.create((byte) 80, this);

			if (ResourceCache.purse.pay(orderedUnit.price)) {
				selectedItem.inventory.size = 0;
				selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), orderedUnit);

				removeItems((byte) 34);

				Midlet.releaseEngine();
				selectedItem.busy = false;
				selectedItem.prompted = false;
				actionTarget = null;
				resumeAll();
			} else {
				ResourceCache.purse.select();
			}
		} else if (actionId == 12) {
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
			resumeAll();
		} else if  (actionId == 13 || actionId == 14) {// Survey
			// Action 13 removes the survey item and opens the survey page; action 14 just closes
			// the prompt and keeps the item.
			if (actionId == 13) {
				removeItem(findItem((byte) 64));
				Midlet.openUrl("http://survey.example/survey/public/survey.php?name=mewsim_ny_ru");
			}
			
			selectedItem.prompted = false;
			actionTarget = null;
			requestState(4);
			resumeAll();
		}
	}

	/** Pauses all Room entities */
	public final void pauseAll() {
		// pauseAll() expects the cat's sprite to exist, while resumeAll() skips it when it is
		// null.
		cat.sprite.pause();

		if (guest != null) {
			guest.sprite.pause();
		}

		for (int i = 0; i < items.size; i++) {
			((Actor) items.getObjectValues()[i]).sprite.pause();
		}
	}

	/** Resumes all room entities */
	private void resumeAll() {
		if (cat.sprite != null) {
			cat.sprite.resume();
		}

		if (guest != null) {
			guest.sprite.resume();
		}

		for (int i = 0; i < items.size; i++) {
			((Actor) items.getObjectValues()[i]).sprite.resume();
		}
	}

	/** See {@link StateScreen#hide()} */
	public final void hide() {
		// Hiding starts the same transition to -1 that entering and resuming begin with.
		transitionTo(-1);
	}
}
