package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/** Room screen */
public final class RoomScreen extends StateScreen {
	/** Persistent room flags. */
	public static boolean[] flags = {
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

	/** Guest identifier in the room */
	public byte guestId = -1;

	/** UI Screen */
	public Screen menuWindow;

	/** UI Label */
	public Label messageBox;

	/** Animated sprite avatar */
	private Sprite avatarSprite;

	/** Game screen */
	private Screen gameWindow;

	/** UI Menu */
	public ItemView choiceMenu;
	/** UI Menu */
	public OptionSelector nameList;
	/** UI Menu */
	public ColorSwatch selectionModel;
	/** UI Menu */
	private LabeledBar nameInput;
	/** UI Menu */
	public OptionSelector yesNoList;
	/** Other screen */
	private Screen cornerWindow;
	/** Hunger item */
	private SliderItem hungerLabel;
	/** Health item */
	private SliderItem healthLabel;
	/** Cleanliness item */
	private SliderItem cleanLabel;
	/** Prosperity item */
	private SliderItem moneyLabel;
	/** Age item */
	private Label ageLabel;

	/** UI cursor */
	public Sprite cursorSprite;

	private Sprite cornerCursor;

	/** Player hotspot X */
	public int playerX = 0;

	/** Player hotspot Y */
	public int playerY = 0;

	/** Cursor is over the cat */
	public boolean canReach = true;

	/** Can show input */
	public boolean inputEnabled = true;

	/** Item is focused */
	public boolean talking = false;

	/** Persisted flag */
	private boolean seenTip = false;

	/** Counter {@link #leftHold} */
	private short leftHold = -4;

	/** Counter {@link #rightHold} */
	private short rightHold = 4;

	/** Counter {@link #upHold} */
	private short upHold = -4;

	/** Counter {@link #downHold} */
	private short downHold = 4;

	/** Velocity {@link #scrollXSpeed} */
	private short scrollXSpeed = 4;

	/** Velocity {@link #scrollXAccel} */
	private short scrollXAccel = 4;

	/** Velocity {@link #scrollYSpeed} */
	private short scrollYSpeed = 4;

	/** Velocity {@link #scrollYAccel} */
	private short scrollYAccel = 4;

	/** Items in room */
	public MultiTypeMap items = new MultiTypeMap((byte) 1, (byte) 5, 50);
	/** Selected item */
	public Actor selectedItem;
	/** Queued message indices */
	private MultiTypeMap messages = new MultiTypeMap((byte) 1, (byte) 2, 20);
	/** Hint text */
	public WrappedText hintText = null;
	/** Inventory */
	public MultiTypeMap inventory = new MultiTypeMap((byte) 1, (byte) 5, 50);

	/** Event flags */
	public boolean[] eventFlags = new boolean[30];

	/** Cooking screen */
	public Match3Game cooking = null;

	/** Game screen */
	public BallGame bathing = null;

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

	/** Time the room was first updated */
	private long lastVisitTime = -1L;

	/** Touch start time */
	private long touchStartTime = 0L;

	/** Game screen */
	private GameScreen screenHost;
	
	/** Survey item was added */
	private boolean guestArrived = false;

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
		super(0, 0, width, height, flags);
		screenHost = screen;
		// Cat
		cat = new Cat(0, 0, width, height, styleId, this);

		// Camera
		camera = new Camera(32, 0, 0, Config.scrWidth, Config.scrHeight, Config.createMapBufferFirst);

		// Walkability grid
		walkable = new boolean[15][75];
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

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 3, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 1, this, -1, -1));

		if (!Config.cutObject) {
			items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 13, this, -1, -1));
		}

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 5, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 35, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 15, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 11, this, -1, -1));

		Actor stage = new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 40, this, -1, -1);
		items.putObjectValue(items.getFreeKey(), stage);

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

		Actor crocodile = new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 25, this, -1, -1);
		crocodile.inventory.putObjectValue(crocodile.inventory.getFreeKey(), UnitStats.create((byte) 80, this));
		items.putObjectValue(items.getFreeKey(), crocodile);

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 28, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 39, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 45, this, -1, -1));
		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 9, this, -1, -1));

		Actor dog = new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 26, this, -1, -1);
		dog.inventory.putObjectValue(dog.inventory.getFreeKey(), UnitStats.create((byte) 79, this));
		items.putObjectValue(items.getFreeKey(), dog);

		items.putObjectValue(items.getFreeKey(), new Actor(super.x, this.y, this.width, this.height, styleId, (byte) 44, this, -1, -1));
		
		playerX = (cat.gridX + 1) << 5;
		playerY = (cat.gridY - 1) << 5;

		bathing = new BallGame(0, 0, width, height, styleId, this);
		cooking = new Match3Game(0, 0, width, height, styleId, this);
	}

	/** See {@link Widget#applyState()} */
	public final void applyState() {
		Image source = (Image) ResourceCache.getCached("tileset.png");
		camera.loadMap("room.map", source, source, 75, 15);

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

		cursorSprite = new Sprite("cursors.png", 8, 2);
		cornerCursor = new Sprite("cursors.png", 8, 2);
		cornerCursor.frame = 13;

		avatarSprite = new Sprite("avatar.bin");

		menuWindow = new Screen(this, ResourceCache.texts, -1, super.x + 32, y + 32, width - 64, height - 64, styleId);
		messageBox = Label.create(menuWindow, -1, RatingScreen.medalImage, 0);
	}

	/** See {@link StateScreen#enter()} */
	public final void enter() {
		transitionTo(-1);

		// Cat
		cat.reset();

		// Event flags
		for (byte i = 0; i < eventFlags.length; i++) {
			eventFlags[i] = false;
		}

		playerX = (cat.gridX + 1) << 5;
		playerY = (cat.gridY - 1) << 5;
		camera.x = playerX - (camera.width >> 1);
		camera.y = playerY - (camera.height >> 1);
		camera.clampBounds();

		if (ResourceCache.enabled) {
			requestState(4);
		} else {
			requestState(3);
			ResourceCache.enabled = true;
		}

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

		if (eventFlags[10] && !eventFlags[22]) {
			eventFlags[22] = true;
			addMessage(261);
			centerOn(findItem((byte) 40));
		}

		if (ResourceCache.enabled) {
			requestState(4);
		} else {
			requestState(3);
			ResourceCache.enabled = true;
		}
	}

	/** Tick for load state. */
	private boolean tickLoad() {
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

	/** See {@link Widget#update()} */
	public final void update() {
		markDirty();
		Actor item;

		if (super.state == 4) {
			if (super.changed) {
				resumeAll();
			}

			if (actionTarget != null) {
				actionTarget.tick();
				return;
			}

			if (lastVisitTime == -1) {
				lastVisitTime = ResourceCache.timestamp;
			}
			
			if (!guestArrived && ResourceCache.timestamp - lastVisitTime > 2 * 7 * 24 * 60 * 60 * 1000) {
				guestArrived = true;
				Actor coin = new Actor(super.x, y, width, height, styleId, (byte) 64, this, -1, -1);
				coin.applyState();
				items.putObjectValue(items.getFreeKey(), coin);
			}

			// Intro
			if (!eventFlags[0]) {
				addMessage(0);
				eventFlags[0] = true;
				requestState(2);
				return;
			}

			// Naming the pet
			if (!eventFlags[1]) {
				cat.setState(Cat.STATE_NAMING);
				requestState(1);
			} else {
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

				if (!RatingScreen.hasMedal(1) && cat.hunger > 50 && cat.cleanliness > 50) {
					RatingScreen.setMedal(1, true);
					addMessage(247);
				}

				if (!RatingScreen.hasMedal(4) && cat.happiness > 100) {
					RatingScreen.setMedal(4, true);
					addMessage(250);
				}

				if (!RatingScreen.hasMedal(6) && ResourceCache.timestamp - cat.lastFeedTime > 7 * 24 * 60 * 60 * 1000  && guestId == 4) {
					RatingScreen.setMedal(6, true);
					addMessage(252);
				}

				if (talking && KeyState.pauseHeld) {
					KeyState.clearKeys();
					selectedItem = null;
					talking = false;
					inputEnabled = true;
				}

				if (cat.sleeping) {
					cat.update();

					if (guest != null) {
						guest.update();
					}
				} else {
					if (Config.pointerEvents) {
						if (KeyState.touchState == 2 && KeyState.touchX > Config.scrWidth - cursorSprite.getFrameWidth(0) && KeyState.touchX < Config.scrWidth && KeyState.touchY > Config.scrHeight - cursorSprite.getFrameWidth(0) && KeyState.touchY < Config.scrHeight) {
							KeyState.pauseHeld = true;
							KeyState.touchState = 0;
						}
					}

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

					if (KeyState.pauseHeld) {
						KeyState.clearKeys();
						screenHost.requestState(GameScreen.STATE_MAIN_MENU);
						if (Config.flagP) {
							ResourceCache.soundBank.play(17, -1);
						}
					} else {
						if ((playerX >= cat.gridX << 5 && playerX <= (cat.gridX + 2) << 5 && playerY <= (cat.gridY + 1) << 5 && playerY >= (cat.gridY - 1) << 5) || cat.state == Cat.STATE_REACHABLE) {
							canReach = true;
						} else {
							canReach = false;
						}

						applyScroll(false);
						hintText = null;
						cursorSprite.frame = 0;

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

				if (messages.size > 0) {
					short msg = messages.getShortValues()[0];
					menuWindow.setRightCommand(Texts.ok, 1);
					menuWindow.setLeftCommand(-1, -1);
					messageBox.setText(ResourceCache.getOffsetObject(msg).toString());
					menuWindow.onShow();
					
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

			final int x = camera.x;
			final int y = camera.y;
			applyScroll(true);

			if (x == camera.x && y == camera.y) {
				menuWindow.update();
			}
		} else if (super.state == 18) {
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
			if (cornerWindow == null) {
				cornerWindow = new Screen(this, ResourceCache.texts, ResourceCache.baseIndex + 125, super.x + 32, y + 32, width - 64, height - 64, styleId);
				cornerWindow.setLeftCommand(Texts.ok, 1);

				hungerLabel = SliderItem.create(cornerWindow, -1, null, -1, 0);

				healthLabel = SliderItem.create(cornerWindow, -1, null, -1, 0);

				cleanLabel = SliderItem.create(cornerWindow, -1, null, -1, 0);

				moneyLabel = SliderItem.create(cornerWindow, -1, null, -1, 0);

				ageLabel = Label.create(cornerWindow, -1, 1);

			}

			if (super.changed) {
				cornerWindow.setTitle(cat.labelText);

				byte satPercent = (byte) (125 - (cat.unitStats.stats[0] + cat.unitStats.stats[1]) * 50 / 1000000);

				if (satPercent < 0) {
					satPercent = 0;
				} else if (satPercent > 100) {
					satPercent = 100;
				}

				WrappedText satText = new WrappedText("", ResourceCache.texts);
				satText.appendBlock(ResourceCache.getOffsetObject(119));
				satText.appendBlock(new WrappedText(" " + satPercent + "%", ResourceCache.texts));
				hungerLabel.setLabel(satText.toString());
				hungerLabel.setPercent(satPercent);

				byte healthPercent = (byte) (cat.unitStats.stats[12] * 100 / 1000000);

				if (healthPercent < 0) {
					healthPercent = 0;
				} else if (healthPercent > 100) {
					healthPercent = 100;
				}

				WrappedText healthText = new WrappedText("", ResourceCache.texts);
				healthText.appendBlock(ResourceCache.getOffsetObject(120));
				healthText.appendBlock(new WrappedText(" " + healthPercent + "%", ResourceCache.texts));
				healthLabel.setLabel(healthText.toString());
				healthLabel.setPercent(healthPercent);

				byte cleanlinessPercent = (byte) (cat.unitStats.stats[7] * (cat.unitStats.stats[13] * 100 / 1000000) / 100);

				if (cleanlinessPercent < 0) {
					cleanlinessPercent = 0;
				} else if (cleanlinessPercent > 100) {
					cleanlinessPercent = 100;
				}

				WrappedText cleanText = new WrappedText("", ResourceCache.texts);
				cleanText.appendBlock(ResourceCache.getOffsetObject(121));
				cleanText.appendBlock(new WrappedText(" " + cleanlinessPercent + "%", ResourceCache.texts));
				cleanLabel.setLabel(cleanText.toString());
				cleanLabel.setPercent(cleanlinessPercent);

				byte moneyPercent = (byte) (100 - (cat.unitStats.stats[5] + cat.unitStats.stats[14]) * 50 / 1000000);

				if (moneyPercent < 0) {
					moneyPercent = 0;
				} else if (moneyPercent > 100) {
					moneyPercent = 100;
				}

				WrappedText moneyText = new WrappedText("", ResourceCache.texts);
				moneyText.appendBlock(ResourceCache.getOffsetObject(122));
				moneyText.appendBlock(new WrappedText(" " + moneyPercent + "%", ResourceCache.texts));
				moneyLabel.setLabel(moneyText.toString());
				moneyLabel.setPercent(moneyPercent);

				// Age
				WrappedText ageText = new WrappedText("", ResourceCache.texts);
				ageText.appendBlock(ResourceCache.getOffsetObject(123));
				final int daysOld;
				if (cat.endTime > 0) {
					daysOld = (int) ((cat.endTime - cat.birthTime) / (24 * 60 * 60 * 1000));
				} else {
					daysOld = (int) ((ResourceCache.timestamp - cat.birthTime) / (24 * 60 * 60 * 1000));
				}
				ageText.appendBlock(new WrappedText(" " + daysOld + " ", ResourceCache.texts));
				ageText.appendBlock(ResourceCache.getOffsetObject(124));
				ageLabel.setText(ageText.toString());
			}

			cornerWindow.update();
		} else if (super.state == 16 || super.state == 17) {
			// Nothing to update
		} else if (super.state == 6) {
			selectedItem.processInput();
		} else if (super.state == 7) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame1Files);

			ResourceCache.loadAll(true);
			cooking.resumeLevel();
			requestState(10);
		} else if (super.state == 8) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame1Files);

			ResourceCache.loadAll(true);
			cooking.restartLevel();
			requestState(10);
		} else if (super.state == 9) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame1Files);

			ResourceCache.loadAll(true);
			cooking.startLevel();
			requestState(10);
		} else if (super.state == 11) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame2Files);

			ResourceCache.loadAll(true);
			bathing.continueGame();
			requestState(14);
		} else if (super.state == 12) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame2Files);

			ResourceCache.loadAll(true);
			bathing.newGame();
			requestState(14);
		} else if (super.state == 13) {
			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles(GameResources.minigame2Files);

			ResourceCache.loadAll(true);
			bathing.startBonusGame();
			requestState(14);
		} else if (super.state == 10) {
			cooking.tick();

			if (cooking.visible) {
				requestState(3);
			}
		} else if (super.state == 14) {
			bathing.tick();

			if (bathing.visible) {
				requestState(3);
			}
		} else if (super.state == 1) {
			if (gameWindow == null) {
				gameWindow = new Screen(this, ResourceCache.texts, ResourceCache.baseIndex + 125, super.x + 32, y + 32, width - 64, height - 64, styleId);
				gameWindow.setLeftCommand(Texts.ok, 3);

				choiceMenu = ItemView.create(gameWindow, cat.sprite, cat.sprite.getFrameWidth(0), cat.sprite.getFrameHeight(0));
				choiceMenu.setOffset(cat.sprite.getFrameWidth(0) >> 1,  cat.sprite.getFrameHeight(0));
				choiceMenu.playAnimation(2, true);

				if (Config.paletteNum == -1 || Config.paletteNum > 1) {
					Label.create(gameWindow, ResourceCache.baseIndex + 127, null, 0);
					String[] names = new String[(Config.paletteNum == -1)? Cat.CHOICE_NAMES.length : Config.paletteNum];
					int[] fillColors = new int[names.length];
					int[] innerColors = new int[names.length];

					for (int i = 0; i < names.length; i++) {
						names[i] = Cat.CHOICE_NAMES[i];
						fillColors[i] = GameResources.kittenColors[i];
						innerColors[i] = GameResources.kittyColors[i];
					}

					nameList = OptionSelector.createFromStrings(gameWindow, null, names, 0, 2);
					ColorSwatch swatch = new ColorSwatch(gameWindow, null);
					gameWindow.add(swatch);
					selectionModel = swatch;
					selectionModel.fillColors = fillColors;
					selectionModel.innerColors = innerColors;
					selectionModel.index = 0;
				}

				nameInput = LabeledBar.create(gameWindow, ResourceCache.baseIndex + 34, ResourceCache.baseIndex + 34, -1, 100, 15, (byte) 0);
				nameInput.setValue("cat");

				if (!Config.noFemale) {
					yesNoList = OptionSelector.createFromIds(gameWindow, ResourceCache.baseIndex + 20, new int[] {ResourceCache.baseIndex + 21, ResourceCache.baseIndex + 22}, 0, 2);
				}
			}

			gameWindow.update();
		} else if (super.state == 3) {
			if (tickLoad()) {
				ResourceCache.enabled = true;
			}
		} else if (super.state == 5) {
			if (tickLoad()) {
				ResourceCache.enabled = true;
				requestState(6);
			}
		}

		if (!ResourceCache.renderer.visible) {
			ResourceCache.renderer.tick();
		}
	}

	/** Apply scroll. */
	private void applyScroll(final boolean scrollOnly) {
		short w = 0;
		short h = 0;

		if (!scrollOnly) {
			if (Config.pointerEvents) {
				if (KeyState.touchState == 3) {
					if (camera.x + KeyState.touchX > playerX) {
						scrollXAccel = (scrollXAccel > 16)? 16 : (short) ++scrollXAccel;
						scrollXSpeed = 0;
					} else if (camera.x + KeyState.touchX < playerX) {
						scrollXAccel = 0;
						scrollXSpeed = (scrollXSpeed > 16)? 16 : (short) ++scrollXSpeed;
					}

					if (camera.y + KeyState.touchY > playerY) {
						scrollYAccel = (scrollYAccel > 16)? 16 : (short) ++scrollYAccel;
						scrollYSpeed = 0;
					} else if (camera.y + KeyState.touchY < playerY) {
						scrollYAccel = 0;
						scrollYSpeed = (scrollYSpeed > 16)? 16 : (short) ++scrollYSpeed;
					}

					if (cat.state != Cat.STATE_LOCKED) {
						camera.moveBy(scrollXAccel - scrollXSpeed, scrollYAccel - scrollYSpeed);
					}
				}

				if (KeyState.touchState == 1) {
					touchStartTime = ResourceCache.timestamp;
				}

				if (KeyState.touchState == 2) {
					if (ResourceCache.timestamp - touchStartTime < 250) {
						KeyState.starHeld = true;
					}

					KeyState.touchState = 0;
					scrollYSpeed = scrollYAccel = scrollXAccel = scrollXSpeed = 0;
				}

				if (KeyState.touchState != 0) {
					playerX = (camera.x + KeyState.touchX <= 0)? 0 : (camera.x + KeyState.touchX >= 74 << 5)? 74 << 5 : camera.x + KeyState.touchX;
					playerY = (camera.y + KeyState.touchY <= 0)? 0 : (camera.y + KeyState.touchY >= 14 << 5)? 14 << 5 : camera.y + KeyState.touchY;
				}
			}

			// The hold counters stop changing once past the limit
			if (KeyState.leftHeld) {
				w = (leftHold < -16)? (short) -16 : --leftHold;
			} else {
				leftHold = -4;
			}

			if (KeyState.rightHeld) {
				w = (rightHold > 16)? 16 : (short) ++rightHold;
			} else {
				rightHold = 4;
			}

			if (KeyState.upHeld) {
				h = (upHold < -16)? (short) -16 : --upHold;
			} else {
				upHold = -4;
			}

			if (KeyState.downHeld) {
				h = (downHold > 16)? 16 : (short) ++downHold;
			} else {
				downHold = 4;
			}
		}

		// Player is moving
		if (w != 0 || h != 0 || scrollOnly) {
			// In room X
			playerX = (playerX + w < 0)? 0 : (playerX + w >= 74 << 5)? 74 << 5 : playerX + w;
			// In room Y
			playerY = (playerY + h < 0)? 0 : (playerY + h >= 14 << 5)? 14 << 5 : playerY + h;

			// Scroll X
			int tr = 0;
			// Scroll Y
			int tm = 0;

			// Player right of the camera centre on X
			if (playerX - camera.x > camera.width >> 1) {
				tr = playerX - camera.x - (camera.width >> 1);
			} else if (playerX - camera.x < camera.width >> 1) {// Or left
				tr = playerX - camera.x - (camera.width >> 1);
			}

			// Player below the camera centre on Y
			if (playerY - camera.y > camera.height >> 1) {
				tm = playerY - camera.y - (camera.height >> 1);
			} else if (playerY - camera.y < camera.height >> 1) {// Or above
				tm = playerY - camera.y - (camera.height >> 1);
			}
			
			if (cat.state == Cat.STATE_LOCKED || cat.state == Cat.STATE_FOLLOW_LOCKED) {
			} else {
				camera.moveBy(tr, tm);
			}
		}

		camera.updateCamera();
	}

	/** Finds an item */
	public final Actor findItem(final byte item) {
		Actor entity;

		for (int i = items.size; --i >= 0;) {
			entity = (Actor) items.getObjectValues()[i];

			if (entity.kind == item) {
				return entity;
			}
		}

		return null;
	}

	/** Centers the player on an item */
	public final void centerOn(final Actor item) {
		playerX = item.left + (GameResources.shadowTable.getByteValue(item.kind) << 4);
		playerY = item.bottom - (GameResources.lightTable.getByteValue(item.kind) << 4);
	}

	/** Removes items */
	public final void removeItems(final byte item) {
		Actor entity;

		for (int i = items.size; --i >= 0;) {
			entity = (Actor) items.getObjectValues()[i];

			if (entity.kind == item) {
				items.removeValue(entity);
			}
		}
	}

	/** Removes an item */
	public final void removeItem(final Actor item) {
		Actor entity;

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

		for (byte i = (byte) inventory.size; --i >= 0;) {
			unit = (UnitStats) inventory.getObjectValues()[i];

			if (unit.type == type) {
				count = (byte) (count + unit.category);
			}
		}

		return count;
	}

	/** Loads a Room state from a stream */
	public final void load(final DataInputStream s, final byte version) throws IOException {
		cooking.visited = s.readBoolean();
		cooking.locked = s.readBoolean();

		bathing.visited = s.readBoolean();
		bathing.locked = s.readBoolean();

		playerX = s.readInt();
		playerY = s.readInt();
		visitCount = s.readInt();
		cursorSlot = s.readInt();
		seenTip = s.readBoolean();
		guestArrived = s.readBoolean();
		lastVisitTime = s.readLong();

		for (byte i = 0; i < bedSpotUsed.length; i++) {
			bedSpotUsed[i] = s.readBoolean();
		}

		for (byte i = 0; i < bathSpotUsed.length; i++) {
			bathSpotUsed[i] = s.readBoolean();
		}

		for (byte i = 0; i < usedSpots.length; i++) {
			usedSpots[i] = s.readBoolean();
		}

		guestId = s.readByte();

		// Items
		items.size = 0;

		final int pc = s.readInt();

		for (int i = 0; i < pc; i++) {
			final int key = items.getFreeKey();
			final byte kind = s.readByte();
			short tileX = s.readShort();
			short tileY = s.readShort();

			if (kind == 54) {
				tileX = 27;
				tileY = 13;
			}

			if ((kind == 27 || kind == 52 || kind == 31) && tileY != 13) {
				tileY = 13;
			}

			Actor actor = new Actor(super.x, y, this.width, this.height, styleId, kind, this, tileX, tileY);
			actor.cooldown = s.readByte();
			final byte count = s.readByte();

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
					unit.category = s.readByte();
					actor.inventory.putObjectValue(actor.inventory.getFreeKey(), unit);
				}
			}

			items.putObjectValue(key, actor);
		}

		// Items in inventory
		inventory.size = 0;

		final int ic = s.readInt();

		for (byte i = 0; i < ic; i++) {
			UnitStats unit = UnitStats.create(s.readByte(), this);
			unit.category = s.readByte();
			inventory.putObjectValue(inventory.getFreeKey(), unit);
		}

		for (byte i = 0; i < eventFlags.length; i++) {
			eventFlags[i] = s.readBoolean();
		}

		for (byte i = 0; i < flags.length; i++) {
			flags[i] = s.readBoolean();
		}

		// Message queue
		loadMessages(s);

		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 75; j++) {
				walkable[i][j] = s.readBoolean();
			}
		}

		cat.load(s, false);

		if (ResourceCache.renderer.lastPurchaseTime != -1 && ResourceCache.timestamp - ResourceCache.renderer.lastPurchaseTime > 3 * 24 * 60 * 60 * 1000) {
			guest = new Guest(super.x, y, width, height, styleId, this);
		} else {
			guest = null;
		}
	}

	/** Saves Room state to a stream */
	public final void save(final DataOutputStream s) throws IOException {
		s.writeBoolean(cooking.visited);
		s.writeBoolean(cooking.locked);

		s.writeBoolean(bathing.visited);
		s.writeBoolean(bathing.locked);

		s.writeInt(playerX);
		s.writeInt(playerY);
		s.writeInt(visitCount);
		s.writeInt(cursorSlot);
		s.writeBoolean(seenTip);
		s.writeBoolean(guestArrived);
		s.writeLong(lastVisitTime);

		for (byte i = 0; i < bedSpotUsed.length; i++) {
			s.writeBoolean(bedSpotUsed[i]);
		}

		for (byte i = 0; i < bathSpotUsed.length; i++) {
			s.writeBoolean(bathSpotUsed[i]);
		}

		for (byte i = 0; i < usedSpots.length; i++) {
			s.writeBoolean(usedSpots[i]);
		}

		s.writeByte(guestId);

		// Items
		s.writeInt(items.size);

		for (int i = 0; i < items.size; i++) {
			Actor actor = (Actor) items.getObjectValues()[i];
			s.writeByte(actor.kind);
			s.writeShort(actor.tileX);
			s.writeShort(actor.tileY);
			s.writeByte(actor.cooldown);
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
					s.writeByte(stored.category);
				}
			}
		}

		// Items in inventory
		s.writeInt(inventory.size);

		UnitStats unit;

		for (int i = 0; i < inventory.size; i++) {
			unit = ((UnitStats) inventory.getObjectValues()[i]);
			s.writeByte(unit.type);
			s.writeByte(unit.category);
		}

		for (byte i = 0; i < eventFlags.length; i++) {
			s.writeBoolean(eventFlags[i]);
		}

		for (byte i = 0; i < flags.length; i++) {
			s.writeBoolean(flags[i]);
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
		if (message > 1000) {
			throw new RuntimeException("Invalid msg index.");
		}

		messages.putIntValue(messages.getFreeKey(), message);
	}

	/** Loads message queue from a stream */
	private void loadMessages(final DataInputStream is) throws IOException {
		messages.size = 0;

		final int q = is.readInt();

		for (int i = 0; i < q; i++) {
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

	/** See {@link Widget#paintContent(javax.microedition.lcdui.Graphics)} */
	public final void paintContent(final Graphics g) {
		if (super.state == 4) {
			renderRoom(g);

			renderHint(g);

			if (talking) {
				selectedItem.label.offsetX = (playerX - camera.x) - 38;
				selectedItem.label.offsetY = (playerY - camera.y) - -20;
				selectedItem.label.draw(g);

				if (canReach && cat.state == Cat.STATE_IDLE) {
					GameScreen.drawSoftKeys(g, ResourceCache.baseIndex + 269, 12);
				} else {
					GameScreen.drawSoftKeys(g, -1, 12);
				}

				cursorSprite.frame = 15;
				cursorSprite.offsetX = playerX - camera.x;
				cursorSprite.offsetY = playerY - camera.y;
				cursorSprite.draw(g);
			} else if (!cat.sleeping && actionTarget == null) {
				cornerCursor.offsetX = Config.scrWidth - cursorSprite.getFrameWidth(0);
				cornerCursor.offsetY = Config.scrHeight - cursorSprite.getFrameWidth(0);
				cornerCursor.draw(g);
				cursorSprite.offsetX = playerX - camera.x;
				cursorSprite.offsetY = playerY - camera.y;
				cursorSprite.draw(g);
			}
		} else if (super.state == 2) {
			renderRoom(g);

			menuWindow.paint(g);

			if (avatarSprite.frame != -1) {
				avatarSprite.offsetX = menuWindow.getX() - avatarSprite.getFrameWidth(avatarSprite.frame) / 4;
				avatarSprite.offsetY = menuWindow.getY() + avatarSprite.getFrameHeight(avatarSprite.frame) * 3 / 4;
				avatarSprite.draw(g);
			}
		} else if (super.state == 16) {
			renderRoom(g);
			GameScreen.drawSoftKeys(g, 7, 6);
		} else if (super.state == 17) {
			renderRoom(g);
		} else if (super.state == 18) {
			renderRoom(g);

			WrappedText survey = ResourceCache.getOffsetObject(268);
			GameScreen.fillPanel(g, (short) ((Config.scrHeight - (ResourceCache.getOffsetObject(268).getLineCount() << 4)) >> 1));
			survey.drawAll(g, Config.scrWidth - survey.getMaxWidth() >> 1, (Config.scrHeight - (survey.getLineCount() << 4)) >> 1, 0);
			GameScreen.drawSoftKeys(g, 9, 10);
		} else if (super.state == 15) {
			renderRoom(g);
			cornerWindow.paint(g);
		} else if (super.state == 6) {
			renderRoom(g);

			Actor item = selectedItem;
			Graphics graphics = g;
 
			if (item.menu != null) {
				item.menu.paint(graphics);
			} else if (item.buildList.size > 0) {
				if (item.prompted) {
					item.room.menuWindow.update();
					item.room.menuWindow.paint(graphics);
				} else if (!item.busy) {
					ItemPanel panel = (ItemPanel) item.buildList.getObjectValues()[item.selectedBuild];
					panel.tick();
					panel.paint(graphics);

					int index = -1;

					if (panel.item.type == 30) {
						if (panel.count == 0) {
							index = 31;
						}
					} else if (panel.item.type == 90 || panel.item.type == 91 || panel.item.type == 92 || panel.item.type == 93 || panel.item.type == 94) {
						index = 31;
					} else if (panel.item.type == 70) {
						if (panel.count == 0) {
							if (item.room.findItem((byte) 42) != null || item.room.findItem((byte) 43) != null) {
								index = ResourceCache.baseIndex + 16;
							} else {
								index = 31;
							}
						}
					} else if (panel.item.type == 71) {
						if (panel.count == 0) {
							if (item.room.findItem((byte) 41) != null || item.room.findItem((byte) 43) != null) {
								index = ResourceCache.baseIndex + 16;
							} else {
								index = 31;
							}
						}
					} else if (panel.item.type == 72) {
						if (panel.count == 0) {
							if (item.room.findItem((byte) 41) != null || item.room.findItem((byte) 42) != null) {
								index = ResourceCache.baseIndex + 16;
							} else {
								index = 31;
							}
						}
					} else if (panel.count == 0 && panel.item.rank > 0) {
						index = 31;
					} else if (item.kind == 24) {
						boolean isNew = true;

						for (byte i = 0; i < item.inventory.size; i++) {
							UnitStats unit = (UnitStats) item.inventory.getObjectValues()[i];
							if (unit.matchesType(panel.item.type)) {
								isNew = false;
								break;
							}
						}

						if (panel.item.type != 10 && panel.count <= 0) {
							index = 31;
						} else if (isNew) {
							index = ResourceCache.baseIndex + 17;
						} else {
							index = ResourceCache.baseIndex + 16;
						}
					}

					GameScreen.drawSoftKeys(g, index, 8);
				}
			} else if (item.actionList.size > 0) {
				ItemPanel panel;

				for (byte i = 0; i < item.actionList.size; i++) {
					panel = (ItemPanel) item.actionList.getObjectValues()[i];
					panel.paint(graphics);

					if (Config.pointerEvents) {
						if (KeyState.touchState == 2) {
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
				item.room.playerY = selected.posY + 16;
				item.room.cursorSprite.offsetX = item.room.playerX - item.room.camera.x;
				item.room.cursorSprite.offsetY = item.room.playerY - item.room.camera.y;

				item.room.cursorSprite.frame = 0;
				item.room.cursorSprite.draw(graphics);

				if (item.actionsEmpty) {
					WrappedText message = ResourceCache.getOffsetObject(50);
					message.drawAll(graphics, item.room.cursorSprite.offsetX - (message.getLineWidth(0) >> 1), item.room.cursorSprite.offsetY, 1);
				}

				item.room.hintText = selected.description;
				item.room.renderHint(g);

				GameScreen.drawSoftKeys(g, -1, 6);
			}
		} else if (super.state == 1) {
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

			gameWindow.paint(g);
		} else if (super.state == 7 || super.state == 8 || super.state == 9) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);

			GameScreen.fillPanel(g, Config.scrHeight - 64 >> 1);

			WrappedText loadingText = ResourceCache.getOffsetObject(126);
			loadingText.drawAll(g, Config.scrWidth - loadingText.getLineWidth(0) >> 1, (Config.scrHeight - loadingText.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		} else if (super.state == 10) {
			cooking.paint(g);
		} else if (super.state == 11 || super.state == 12 || super.state == 13) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);

			GameScreen.fillPanel(g, Config.scrHeight - 64 >> 1);

			WrappedText loadingText = ResourceCache.getOffsetObject(126);
			loadingText.drawAll(g, Config.scrWidth - loadingText.getLineWidth(0) >> 1, (Config.scrHeight - loadingText.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		} else if (super.state == 14) {
			bathing.paint(g);
		} else if (super.state == 3) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);
			GameScreen.fillPanel(g, (Config.scrHeight - 64) >> 1);

			WrappedText loading = ResourceCache.getOffsetObject(126);
			loading.drawAll(g, Config.scrWidth - loading.getLineWidth(0) >> 1, (Config.scrHeight - loading.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		} else if (super.state == 5) {
			g.setColor(0);
			g.fillRect(0, 0, Config.scrWidth, Config.scrHeight);
			GameScreen.fillPanel(g, (Config.scrHeight - 64) >> 1);

			WrappedText loading = ResourceCache.getOffsetObject(126);
			loading.drawAll(g, Config.scrWidth - loading.getLineWidth(0) >> 1, (Config.scrHeight - loading.getHeight()) >> 1, 1);

			g.setColor(0x00E85B08);
			g.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
		}
		
		KeyState.paintHint(g);
	}

	/** Render hint text. */
	public final void renderHint(final Graphics g) {
		if (hintText != null) {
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

		if (cat.state == Cat.STATE_BELOW) {
			cat.paint(g);
		}

		// First items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight) {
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
			guest.paint(g);
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight || actor.kind == 54) {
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

		if (cat.state == Cat.STATE_REACHABLE || cat.state == Cat.STATE_ON_TOP || cat.state == Cat.STATE_ABOVE_GUEST || cat.state == Cat.STATE_ABOVE) {
			cat.paint(g);
		}

		// Guest
		if (guest != null && guest.tileY >= cat.gridY && (cat.state != Cat.STATE_REACHABLE && cat.state != Cat.STATE_ABOVE_GUEST)) {
			guest.paint(g);
		}

		// Items
		for (int i = 0; i < items.size; i++) {
			actor = (Actor) items.getObjectValues()[i];

			// If the actor is on screen
			if (actor.right >= camera.x && actor.left <= camera.x + Config.scrWidth && actor.bottom >= camera.y && actor.top <= camera.y + Config.scrHeight) {
				if ((actor.phase == 1 || actor.phase == 2)) {
					actor.paint(g);
				}
			}
		}

		if (actionTarget != null) {
			Actor select = actionTarget;
			Graphics graphics = g;

			if (select.prompted) {
				select.room.menuWindow.update();
				select.room.menuWindow.paint(graphics);
			}
		}
	}

	/** See {@link Widget#notify(java.lang.Object, int)} */
	protected final void notify(final Object source, final int actionId) {
		if (actionId == 1) {
			short next = messages.getShortValues()[0];
			messages.removeKey(((byte[]) messages.keys)[0]);

			if (next == 19) {
				Midlet.quit();
			}

			requestState(4);
			resumeAll();
		} else if (actionId == 2) {
			if (!Config.noFemale) {
				cat.yesNoAnswer = yesNoList.selectedIndex == 1;
			}

			if (Config.paletteNum == -1 || Config.paletteNum > 1) {
				cat.nameIndex = (byte) nameList.selectedIndex;
				selectionModel.index = nameList.selectedIndex;
			}

			cat.sprite = null;
			choiceMenu.setTarget(null);

			ResourceCache.clearPending();
			ResourceCache.queueFile(cat.getSpriteFile());

			if (cat.guestIndex >= 0) {
				ResourceCache.queueFile(guest.getSpriteFile());
			}

			ResourceCache.queueFiles((Config.cutObject)? GameResources.cacheFiles : GameResources.allResourceFiles);
			ResourceCache.loadAll(true);

			cat.init();

			choiceMenu.setTarget(cat.sprite);
			choiceMenu.playAnimation(2, true);
		} else if (actionId == 3) {
			if (ResourceCache.random.nextInt() % 2 == 0) {
				cat.coinFlip = true;
			} else {
				cat.coinFlip = false;
			}
			cat.labelText = nameInput.value.toString();

			cat.setState(Cat.STATE_IDLE);

			if (!eventFlags[1]) {
				addMessage(1);
				eventFlags[1] = true;
				requestState(2);
			} else {
				requestState(4);
			}
		} else if (actionId == 4) {
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
		} else if (actionId == 5) {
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
						--resource.category;
					}

					if (resource.type == 30) {
						selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), UnitStats.create((byte) 30, this));
					} else {
						selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), UnitStats.create(resource.type, this));
					}

					if (resource.category <= 0) {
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
			final short amount = UnitStats.create((byte) 81, this).rank;

			if (ResourceCache.renderer.pay(amount)) {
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
				ResourceCache.renderer.select();
			}
		} else if (actionId == 8) {
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
			resumeAll();
			requestState(4);
		} else if (actionId == 9) {
			UnitStats orderedUnit = UnitStats.create((byte) 79, this);

			if (ResourceCache.renderer.pay(orderedUnit.rank)) {
				UnitStats newUnit = UnitStats.create((byte) 79, this);
				newUnit.category = 2;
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
				ResourceCache.renderer.select();
			}
		} else if (actionId == 10) {
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
			resumeAll();
		} else if  (actionId == 11) {
			UnitStats orderedUnit = UnitStats.create((byte) 80, this);

			if (ResourceCache.renderer.pay(orderedUnit.rank)) {
				selectedItem.inventory.size = 0;
				selectedItem.inventory.putObjectValue(selectedItem.inventory.getFreeKey(), orderedUnit);

				removeItems((byte) 34);

				Midlet.releaseEngine();
				selectedItem.busy = false;
				selectedItem.prompted = false;
				actionTarget = null;
				resumeAll();
			} else {
				ResourceCache.renderer.select();
			}
		} else if (actionId == 12) {
			selectedItem.busy = false;
			selectedItem.prompted = false;
			actionTarget = null;
			resumeAll();
		} else if  (actionId == 13 || actionId == 14) {// Survey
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
		cat.sprite.pause();

		if (guest != null) {
			guest.sprite.pause();
		}

		for (int i = 0; i < items.size; i++) {
			((Actor) items.getObjectValues()[i]).label.pause();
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
			((Actor) items.getObjectValues()[i]).label.resume();
		}
	}

	/** See {@link StateScreen#hide()} */
	public final void hide() {
		transitionTo(-1);
	}
}
