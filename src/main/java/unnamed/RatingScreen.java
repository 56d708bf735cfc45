/*
 * Runs an online ranking screen for the game: a state machine over a main menu, a registration
 * form, an avatar picker, a top-lists menu, a ranking list, a news panel and two loading states,
 * backed by a ranking server reached over HTTP POST. User events arrive in notify, which either
 * changes state or calls sendRequest. sendRequest serializes a request into requestData, sets
 * pendingAction and busy, and starts a thread whose run method posts the bytes, reads the reply
 * and lets parseResponse fill the shared static player arrays. update polls busy each frame, gives
 * up on a request after two minutes, and once the thread finishes turns resultCode and
 * responseStatus into popups or new panels, then clears them. Slot 0 of the player arrays holds
 * the local profile and slots 1 to 10 hold downloaded ranking rows; the profile and the avatar
 * sheet persist in two record stores through saveRecord and loadRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * Nearly all state is static, so the request thread, update and paintContent share it without
 * locks; busy is the handshake that says when the thread's results may be read.
 */
public final class RatingScreen extends StateScreen implements Runnable
{
  /**
   * seriesId, avatarsId and providerCode are appended to every request after the action-specific
   * fields, and run opens ratingUrl for each request.
   */
  public static int seriesId = 0;
  public static int avatarsId = 100;
  public static int providerCode = 1;
  public static String ratingUrl = "http://ratings.example:8080/ratings";
  /**
   * Set by parseResponse for list actions: itemBase is the server's first rank plus one and
   * becomes the rank of the first row, and itemCount is the row count capped at MAX_PLAYERS.
   */
  private static int itemBase = 0;
  private static int itemCount = 0;
  /**
   * Kept static so closeConnection, called on cancel or timeout, can close the connection that run
   * still holds open.
   */
  private static HttpConnection httpConnection = null;
  /**
   * Request code of the request in flight or just finished; update handles a result only while
   * this is nonzero and then resets it to 0.
   */
  private static int pendingAction = 0;
  /**
   * Transport outcome: 0 success, 110 HTTP or I/O failure, 120 after closeConnection, 130 timeout,
   * 140 unreadable payload, or any nonzero first value the server sends.
   */
  private static int resultCode = 0;
  /**
   * First int of a successful payload, dispatched by update per action.
   */
  private static int responseStatus = 0;
  private static byte[] requestData = null;
  private static byte[] responseData = null;
  /**
   * True from sendRequest until run finishes (or closeConnection runs); update reads no results
   * while it is set.
   */
  private static boolean busy = false;
  private static long requestStartTime = 0L;
  /**
   * State ids passed to transitionTo and requestState; paintContent and update switch on them.
   */
  private static final int STATE_TOP_LISTS = 6;
  private static final int STATE_AVATAR_PICKER = 3;
  private static final int STATE_NEWS = 5;
  private static final int STATE_RANKING_LIST = 4;
  private static final int STATE_REGISTER = 2;
  private static final int STATE_MENU = 1;
  private static final int STATE_LOADING = 0;
  private static final int STATE_LOADING_FORM = 7;
  private static boolean ready = false;
  /**
   * State to return to when a popup OK, the news panel or a failed link open closes (events 10, 11
   * and 12).
   */
  private static int screenState = STATE_MENU;
  private static ItemList mainMenu = null;
  private static Screen registerForm = null;
  private static LabeledBar nameField = null;
  private static LabeledBar passwordField = null;
  private static LabeledBar ageField = null;
  private static OptionSelector visibleSelector = null;
  private static Screen avatarPanel = null;
  private static ItemList topListsMenu = null;
  private static Screen rankingPanel = null;
  private static Screen newsPanel = null;
  private static WrappedText nameLabel = null;
  /**
   * Avatar frame shown in the menu; taken from playerAvatars[0] on entering the menu, or set to
   * the picked grid cell plus one.
   */
  private static int selectedIndex = 0;
  /**
   * Panel rectangle computed once in init and reused for every Screen panel built later.
   */
  private int panelX = 0;
  private int panelY = 0;
  private int panelWidth = 0;
  private int panelHeight = 0;
  private GameScreen gameScreen = null;
  /**
   * Arrays of 11 entries hold slot 0 for the local profile plus ranking rows 1 to 10; arrays of
   * one entry hold fields only the local profile has.
   */
  private static String[] playerNames = new String[11];
  private static String[] playerPasswords = new String[1];
  private static short[] playerAges = new short[11];
  private static boolean[] playerVisible = new boolean[1];
  public static int[] playerIds = new int[11];
  private static int[] playerAvatars = new int[11];
  private static int[] playerScores = new int[11];
  private static int[] playerLevels = new int[11];
  private static int[] medalBits = new int[11];
  private static boolean[] playerDone = new boolean[1];
  private static boolean[] playerSeen = new boolean[1];
  /**
   * Rows asked for in list requests, and the cap on parsed rows, which keeps row indexes within
   * slots 1 to 10.
   */
  private static final int MAX_PLAYERS = 10;
  /**
   * Slot of the local profile; set to 0 in the constructor and read back from the stored profile.
   */
  private static int currentSlot = 0;
  /**
   * Sent with every request; loadRecord resets it to 0 when no avatar sheet can be read.
   */
  private static int avatarSheetVersion = 0;
  /**
   * Raw image bytes, held only between download or read and saving or decoding, then set to null
   * to free memory.
   */
  private static byte[] avatarBytes = null;
  private static Sprite avatarImage = null;
  /**
   * Loaded in init with 4 by 2 frames, one per medal drawn in the menu.
   */
  public static Sprite medalImage = null;
  /**
   * Only bits 0 to 7 of medalBits are drawn; hasMedal and setMedal accept indexes up to
   * MEDAL_COUNT * 4 - 1 = 31, every bit of an int.
   */
  private static final int MEDAL_COUNT = 8;
  private static int avatarCols = 0;
  private static int avatarRows = 0;
  private static int avatarFrame = 0;
  private static String newsUrl = "";
  private static String newsText = "";
  /**
   * mayShowNews limits the news panel to once per session; newsOpened is stored with the profile
   * and stops news from reappearing once its link was opened.
   */
  private static boolean mayShowNews = true;
  private static boolean showingNews = false;
  private static boolean newsOpened = false;

  /**
   * Resets the local profile to defaults, with the score taken from the game's best score; the
   * loop body runs once, for slot 0, and an age of -1 marks it unset.
   */
  public RatingScreen(GameScreen gameScreen)
  {
    super(0, 0, Config.scrWidth, Config.scrHeight, (byte) 0);
    this.gameScreen = gameScreen;
    avatarSheetVersion = 0;
    avatarBytes = null;
    avatarImage = null;
    newsUrl = new String();
    newsText = new String();
    for (int slotIndex = 0; slotIndex <= 0; slotIndex++)
    {
      currentSlot = 0;
      playerNames[currentSlot] = "";
      playerPasswords[currentSlot] = "";
      playerAges[currentSlot] = -1;
      playerVisible[currentSlot] = true;
      playerIds[currentSlot] = 0;
      playerAvatars[currentSlot] = 0;
      playerScores[currentSlot] = this.gameScreen.getBestScore();
      playerLevels[currentSlot] = 0;
      medalBits[currentSlot] = 0;
      playerDone[currentSlot] = (currentSlot != 0);
      playerSeen[currentSlot] = false;
    }
    playerDone[0] = false;
    currentSlot = 0;
  }

  /**
   * Builds every panel that needs no server data and must run before update or paintContent, which
   * use them without null checks.
   */
  public final void init()
  {
    ResourceCache.guiSprites = new Sprite[2];
    ResourceCache.guiSprites[styleId] = new Sprite("ingame_gui.bin");

    int listPadX = 16;
    // Panel width is the screen minus 32, capped at 200 and then centered; for a 240-wide screen
    // 208 becomes 200 and the pad becomes (240 - 200) >> 1 = 20, since the shift applies after the
    // subtraction.
    panelWidth = (super.width - 32);
    if (panelWidth > 200)
    {
      panelWidth = 200;
      listPadX = (super.width - panelWidth >> 1);
    }
    panelX = (super.x + listPadX);

    int listPadY = 16;
    // Height leaves room for the soft key bar and is capped at 280 the same way, centered in the
    // space above the bar.
    panelHeight = (super.height - SoftKeyBar.heightOf(styleId) - 32);
    if (panelHeight > 280)
    {
      panelHeight = 280;
      listPadY = (super.height - SoftKeyBar.heightOf(styleId) - panelHeight >> 1);
    }
    panelY = (super.y + listPadY);

    buildMenu();

    topListsMenu = new ItemList(this, ResourceCache.font, super.x, super.y, super.width, super.height, styleId);
    // Back fires event 6 (return to the menu); items fire events 7, 8 and 9, which notify turns
    // into requests 82, 83 and 80.
    topListsMenu.setRightCommand(Texts.back, 6);
    topListsMenu.addItem(96, 7);
    topListsMenu.addItem(97, 8);
    topListsMenu.addItem(98, 9);

    registerForm = new Screen(this, ResourceCache.font, 66, panelX, panelY, panelWidth, panelHeight, styleId);
    registerForm.setRightCommand(Texts.back, 6);
    nameField = LabeledBar.create(registerForm, 77, 77, -1, 100, 8, (byte) 1);
    nameField.setValue(playerNames[0]);
    passwordField = LabeledBar.create(registerForm, 78, 78, -1, 100, 8, (byte) 1);
    // The age field is prefilled only for a positive stored age, so the unset value -1 shows as
    // empty.
    ageField = LabeledBar.create(registerForm, 94, 94, -1, 100, 2, (byte) 3);
    if (playerAges[0] > 0)
    {
      ageField.setValue(String.valueOf(playerAges[0]));
    }
    // Option 0 means visible, matching the mapping in event 15 where selectedIndex 0 sets
    // playerVisible.
    visibleSelector = OptionSelector.createFromIds(registerForm, 95, new int[]{92, 93}, 0, -1);
    visibleSelector.setPadding(20);
    visibleSelector.setSelectedIndex(playerVisible[0] ? 0 : 1);
    // The button fires event 15, which validates the fields and sends the registration.
    ButtonItem.create(registerForm, 66, 15);

    System.gc();

    // Memory is collected first so the medal sheet has room to load.
    medalImage = new Sprite("medals.png", 4, 2);
  }

  /**
   * Rebuilt after registration and score results so the register item (event 1) is present only
   * while the profile has no server id; back fires event 0.
   */
  private void buildMenu()
  {
    mainMenu = new ItemList(this, ResourceCache.font, super.x, super.y, super.width, super.height, styleId);
    mainMenu.setRightCommand(Texts.back, 0);
    // Name shown under the avatar, wrapped to the screen width.
    nameLabel = new WrappedText(playerNames[0], ResourceCache.font);
    nameLabel.layout(super.width);
    if (playerIds[0] == 0) {
        mainMenu.addItem(66, 1);
    }
    mainMenu.addItem(67, 2);
    mainMenu.addItem(68, 3);
    mainMenu.addItem(71, 4);
    mainMenu.addItem(72, 5);
  }

  public final void showLoading()
  {
    super.transitionTo(STATE_LOADING);
  }

  public final void showMainMenu()
  {
    super.transitionTo(STATE_MENU);
  }

  /**
   * Loading state that ends in the registration form rather than the menu.
   */
  public final void showFormLoading()
  {
    super.transitionTo(STATE_LOADING_FORM);
  }

  /**
   * Each frame runs in order: a one-time news check, the timeout check or dispatch of a finished
   * result, then the update of the current state's panel.
   */
  public final void update()
  {
    if (!(showingNews))
    {
      // news received from the server: show it once
      if ((mayShowNews) && (!(newsOpened)) && (!(busy)) && (resultCode == 0) && (!(newsUrl.equals(""))) && (!(newsText.equals("")))) {
        KeyState.releaseLastKey();
        // Remembered so closing the news panel through event 10 or 11 returns here.
        screenState = super.state;
        newsPanel = new Screen(this, ResourceCache.font, Texts.ok, panelX, panelY, panelWidth, panelHeight, styleId);
        newsPanel.setLeftCommand(Texts.open, 10);
        newsPanel.setRightCommand(Texts.ok, 11);
        Label.create(newsPanel, new StringBuffer().append(newsText).append(" ").append(newsUrl).toString(), 0);
        requestState(STATE_NEWS);
        mayShowNews = false;
        showingNews = true;
        // Return skips the rest of the frame so the news panel takes over first.
        return;
      }

      if (busy)
      {
        // A zero start time means no timed request; after 120000 ms closeConnection sets busy
        // false and 120, and 130 then replaces it so the next frame reports a timeout.
        if ((requestStartTime != 0L) && (System.currentTimeMillis() - requestStartTime > 120000L))
        {
          requestStartTime = 0L;
          closeConnection();
          resultCode = 130;
        }
      }
      else if (pendingAction != 0)
      {
        // Any failure shows a popup: 120 gets message 79, 150 message 89, anything else message 74
        // with a help button (event 13).
        if (resultCode != 0)
        {
          if (resultCode == 120) {
            forwardToPanel((byte) 0, 79, Texts.ok, 12, -1, -1);
          }
          else if (resultCode == 150) {
            forwardToPanel((byte) 0, 89, Texts.ok, 12, -1, -1);
          }
          else {
            forwardToPanel((byte) 0, 74, Texts.ok, 12, Texts.help, 13);
          }
          // A failed registration drops the local id and clears the shown name.
          if ((pendingAction == 10) || (pendingAction == 11))
          {
            playerIds[0] = 0;
            nameLabel.setText(new String());
          }
          // Popup OK (event 12) then returns to the menu.
          screenState = STATE_MENU;
        }
        else
        {
          switch (responseStatus)
          {
          case 0:
            // Top-list actions build a ranking titled 71 whose back returns to top lists (event
            // 4); rows read from slots 1 onward are ranked itemBase + rowIndex, so a server first
            // rank of 0 labels them 1 to itemCount.
            if ((pendingAction == 80) || (pendingAction == 82) || (pendingAction == 83) || (pendingAction == 81) || (pendingAction == 84) || (pendingAction == 85))
            {
              requestState(STATE_RANKING_LIST);
              // The avatar sheet is read from storage only on first need.
              if (avatarImage == null) {
                loadRecord(true);
              }
              rankingPanel = new Screen(this, ResourceCache.font, 71, panelX, panelY, panelWidth, panelHeight, styleId);
              rankingPanel.setRightCommand(Texts.back, 4);
              ListRow.bitIcons = medalImage;
              ListRow.unitIcons = avatarImage;
              for (int rowIndex = 0; rowIndex < itemCount; rowIndex++)
              {
                ListRow.create(rankingPanel, itemBase + rowIndex, playerNames[(rowIndex + 1)], playerAvatars[(rowIndex + 1)], medalBits[(rowIndex + 1)], playerScores[(rowIndex + 1)]);
              }
            }
            else if ((pendingAction == 90) || (pendingAction == 91))
            {
              // Own-rank actions 90 and 91 build the same list titled 72, whose back returns to
              // the menu.
              requestState(STATE_RANKING_LIST);
              if (avatarImage == null) {
                loadRecord(true);
              }
              rankingPanel = new Screen(this, ResourceCache.font, 72, panelX, panelY, panelWidth, panelHeight, styleId);
              rankingPanel.setRightCommand(Texts.back, 6);
              ListRow.bitIcons = medalImage;
              ListRow.unitIcons = avatarImage;
              for (int rowIndex = 0; rowIndex < itemCount; rowIndex++)
              {
                ListRow.create(rankingPanel, itemBase + rowIndex, playerNames[(rowIndex + 1)], playerAvatars[(rowIndex + 1)], medalBits[(rowIndex + 1)], playerScores[(rowIndex + 1)]);
              }
            }
            else
            {
              requestState(STATE_MENU);
            }
            break;
          // Registration answer: shows message 81; when an id arrived the menu is rebuilt without
          // the register item, and after the popup the picker opens with frame 1 if a sheet is
          // available.
          case 10:
            forwardToPanel((byte) 0, 81, Texts.ok, 12, -1, -1);
            if (avatarImage == null) {
              loadRecord(true);
            }
            if (playerIds[0] != 0)
            {
              buildMenu();
              if (avatarImage != null) {
                screenState = STATE_AVATAR_PICKER;
                selectedIndex = 1;
              }
              else {
                screenState = STATE_MENU;
              }
            }
            break;
          // Score upload answer: message 82; the rebuild picks up any id change.
          case 20:
            buildMenu();
            forwardToPanel((byte) 0, 82, Texts.ok, 12, -1, -1);
            screenState = STATE_MENU;
            break;
          // Avatar change rejected: the id is cleared and the popup returns to the registration
          // form.
          case 40:
            forwardToPanel((byte) 0, 83, Texts.ok, 12, -1, -1);
            screenState = STATE_REGISTER;
            playerIds[0] = 0;
            nameLabel.setText(new String());
            break;
          // These statuses chain straight into an own-rank request; returning skips the reset
          // below because sendRequest replaces pendingAction and sets busy, and run zeroes both
          // codes.
          case 110:
          case 120:
            KeyState.releaseLastKey();
            sendRequest(90);
            return;
          case 210:
            forwardToPanel((byte) 0, 84, Texts.ok, 12, -1, -1);
            screenState = STATE_MENU;
            break;
          default:
            break;
          }
        }
        // Cleared so each result is handled once.
        pendingAction = 0;
        responseStatus = 0;
        resultCode = 0;
      }
    }

    switch (super.state) {
    case STATE_LOADING:
      // On entry the cache queue is refilled; later frames advance loading until loadStep reports
      // 100 or more.
      if (super.changed)
      {
        ResourceCache.clearPending();
        ResourceCache.queueFiles(GameResources.cacheFilesCopy);
      }
      else if (ResourceCache.loadStep(true) >= 100)
      {
        requestState(STATE_MENU);
      }
      break;
    case STATE_MENU:
      // On entering the menu the shown avatar follows the registered profile's choice.
      if ((super.changed) && (playerIds[0] != 0)) {
        selectedIndex = playerAvatars[0];
      }
      mainMenu.update();
      // A panel change marks the whole screen for repaint.
      if (mainMenu.isDirty())
        markDirty();
      break;
    case STATE_REGISTER:
      if (super.changed)
        registerForm.onShow();
      registerForm.update();
      if (registerForm.isDirty())
        markDirty();
      break;
    case STATE_AVATAR_PICKER:
      avatarPanel.update();
      if (avatarPanel.isDirty()) {
        markDirty();
      }
      break;
    case STATE_RANKING_LIST:
      rankingPanel.update();
      if (rankingPanel.isDirty())
        markDirty();
      break;
    case STATE_NEWS:
      newsPanel.update();
      if (newsPanel.isDirty()) {
        markDirty();
      }
      break;
    case STATE_TOP_LISTS:
      topListsMenu.update();
      if (topListsMenu.isDirty())
        markDirty();
      break;
    case STATE_LOADING_FORM:
      if (super.changed)
      {
        ResourceCache.clearPending();
        ResourceCache.queueFiles(GameResources.cacheFilesCopy);
      }
      else if (ResourceCache.loadStep(true) >= 100) {
        requestState(STATE_REGISTER);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Routes a popup to the panel of the current state; type 1 is the progress popup from
   * sendRequest, 0 a message with buttons, and the loading states have no panel, so a popup there
   * is dropped.
   */
  private void forwardToPanel(byte popupType, int messageId, int firstTextId, int firstEventId, int secondTextId, int secondEventId)
  {
    if (super.state == STATE_MENU) {
      mainMenu.showPopup(popupType, messageId, firstTextId, firstEventId, secondTextId, secondEventId);
    }
    else if (super.state == STATE_REGISTER) {
      registerForm.showPopup(popupType, messageId, firstTextId, firstEventId, secondTextId, secondEventId);
    }
    else if (super.state == STATE_AVATAR_PICKER) {
      avatarPanel.showPopup(popupType, messageId, firstTextId, firstEventId, secondTextId, secondEventId);
    }
    else if (super.state == STATE_RANKING_LIST) {
      rankingPanel.showPopup(popupType, messageId, firstTextId, firstEventId, secondTextId, secondEventId);
    }
    else if (super.state == STATE_NEWS) {
      newsPanel.showPopup(popupType, messageId, firstTextId, firstEventId, secondTextId, secondEventId);
    }
    else if (super.state == STATE_TOP_LISTS)
      topListsMenu.showPopup(popupType, messageId, firstTextId, firstEventId, secondTextId, secondEventId);
  }

  /**
   * Handles event ids fired by panel commands, buttons, popups and the avatar grid.
   */
  protected final void notify(Object source, int eventId)
  {
    if (eventId == 0)
    {
      super.visible = true;
    } else if (eventId == 1) {
      requestState(STATE_REGISTER);
    } else if (eventId == 2) {
      // The picker needs both a registered profile and a readable avatar sheet; without a sheet
      // nothing happens.
      if (playerIds[0] == 0) {
        requestState(STATE_REGISTER);
      }
      else
      {
        if (avatarImage == null) {
          loadRecord(true);
        }
        if (avatarImage != null) {
          selectedIndex = playerAvatars[0];
          requestState(STATE_AVATAR_PICKER);
        }
      }
    } else if (eventId == 3) {
      if (playerIds[0] != 0) {
        // Saving first refreshes playerScores[0] through calculateScore, and request 20 then sends
        // that score.
        saveRecord(false);
        sendRequest(20);
        screenState = STATE_MENU;
      }
      else {
        requestState(STATE_REGISTER);
      }
    } else if (eventId == 4) {
      requestState(STATE_TOP_LISTS);
    } else if (eventId == 5) {
      if (playerIds[0] != 0) {
        // Own-rank request; unregistered players are sent to the registration form instead.
        sendRequest(90);
        screenState = STATE_MENU;
      }
      else {
        requestState(STATE_REGISTER);
      }
    }
    else if (eventId == 6) {
      requestState(STATE_MENU);
    }
    else if (eventId == 7) {
      sendRequest(82);
    }
    else if (eventId == 8) {
      sendRequest(83);
    }
    else if (eventId == 9) {
      sendRequest(80);
    }
    else if (eventId == 10) {
      // newsOpened is saved before leaving so this news is not shown again; the app quits when the
      // platform accepts the link.
      showingNews = false;
      newsOpened = true;
      saveRecord(false);
      if (Midlet.openUrl(newsUrl)) {
        Midlet.quit();
      }
      else {
        requestState(screenState);
      }
    } else if (eventId == 11) {
      showingNews = false;
      requestState(screenState);
    }
    else if (eventId == 12) {
      requestState(screenState);
      showingNews = false;
    } else {
      if (eventId == 13) {
        // Help link from the error popup; the app quits only if the platform accepts it.
        if (Midlet.openUrl("http://wap.portal.example/gprsjava/")) {
          Midlet.quit();
        }
      }
      else if (eventId == 14)
      {
        // Cancel on the progress popup: closeConnection leaves resultCode 120, so update shows the
        // cancel message.
        closeConnection();
      } else {
        if (eventId == 15) {
          // Name and password must be 3 to 8 characters and age 1 or 2 characters; "ab" as a name
          // fails and shows message 87.
          if ((nameField.value.toString().length() < 3) || (nameField.value.toString().length() > 8) || (passwordField.value.toString().length() < 3) || (passwordField.value.toString().length() > 8) || (ageField.value.toString().length() <= 0) || (ageField.value.toString().length() > 2))
          {
            registerForm.showPopup((byte) 0, 87, Texts.ok, -1, -1, -1);
          }
          else {
            playerIds[0] = 0;
            playerNames[0] = nameField.value.toString();
            playerPasswords[0] = passwordField.value.toString();
            try {
              // Non-numeric age text such as "x1" is stored as -1, the unset value.
              playerAges[0] = Short.parseShort(ageField.value.toString());
            }
            catch (Exception e) {
              playerAges[0] = -1;
            }
            playerVisible[0] = (visibleSelector.selectedIndex == 0);
            sendRequest(11);
          }
        }
        else if (eventId == 16) {
          // Grid cells count from 0 and avatar frames from 1, so picking the third cell (index 2)
          // stores avatar 3 and sends request 40.
          GridMenu gridMenu = (GridMenu) source;
          selectedIndex = gridMenu.selectedIndex + 1;
          screenState = STATE_MENU;
          playerAvatars[0] = selectedIndex;
          sendRequest(40);
        }
      }
    }
  }

  /**
   * Draws the current state's panel; the registered main menu also draws the avatar, name and
   * medal row.
   */
  public final void paintContent(Graphics target)
  {
    switch (super.state)
    {
    case STATE_LOADING:
      // Only the first loading state clears to black; the form-loading state falls to default and
      // draws nothing.
      target.setColor(0);
      target.fillRect(super.x, super.y, super.width, super.height);
      break;
    case STATE_MENU:
      mainMenu.paint(target);
      if (playerIds[0] != 0) {
        // The sheet is read lazily; if it still cannot be read, the avatar, name and medals are
        // skipped.
        if (avatarImage == null) {
          loadRecord(true);
        }
        if (avatarImage == null) {
          break;
        }
        avatarImage.frame = selectedIndex;
        avatarImage.offsetX = (super.x + (super.width - avatarImage.getFrameWidth(selectedIndex) >> 1));
        avatarImage.offsetY = super.y;
        avatarImage.draw(target);
        nameLabel.drawAll(target, super.x, super.y + avatarImage.getFrameHeight(selectedIndex), 0);
        // count the earned medals to center the row
        int bitCount = 0;
        for (int bitIndex = MEDAL_COUNT; --bitIndex >= 0; ) {
          if ((0x1 & medalBits[currentSlot] >> bitIndex) == 1) {
            ++bitCount;
          }
        }
        // The row is centered from the medal count; three medals 16 pixels wide make 3 * (16 + 3)
        // = 57, so on a 240-wide screen it starts at x + (240 - 57 >> 1) = x + 91.
        int startX = super.x + (super.width - bitCount * (medalImage.getFrameWidth(medalImage.frame) + 3) >> 1);
        int drawnCount = 0;
        medalImage.offsetY = (super.y + avatarImage.getFrameHeight(selectedIndex) + nameLabel.getHeight());
        // Each set bit of 0 to 7 draws its own frame, spaced by frame width plus 3.
        for (int medalIndex = 0; medalIndex < MEDAL_COUNT; ++medalIndex) {
          if ((0x1 & medalBits[currentSlot] >> medalIndex) == 1) {
            medalImage.frame = medalIndex;
            medalImage.offsetX = (startX + drawnCount++ * (medalImage.getFrameWidth(medalImage.frame) + 3));
            medalImage.draw(target);
          }
        }
      }
      break;
    case STATE_REGISTER:
      registerForm.paint(target);
      break;
    case STATE_AVATAR_PICKER:
      avatarPanel.paint(target);
      break;
    case STATE_RANKING_LIST:
      rankingPanel.paint(target);
      break;
    case STATE_NEWS:
      newsPanel.paint(target);
      break;
    case STATE_TOP_LISTS:
      topListsMenu.paint(target);
      break;
    default:
      break;
    }
  }

  /**
   * Executes on the request thread: sends an int length, requestData and a trailing zero byte,
   * then reads an int result and, when it is 0, an int length and that many payload bytes for
   * parseResponse.
   */
  public final void run()
  {
    busy = true;
    requestStartTime = System.currentTimeMillis();
    resultCode = 0;
    responseStatus = 0;
    DataInputStream responseStream = null;
    DataOutputStream requestStream = null;
    resultCode = 0;
    try
    {
      httpConnection = (HttpConnection) Connector.open(ratingUrl);
      httpConnection.setRequestMethod("POST");
      requestStream = new DataOutputStream(httpConnection.openOutputStream());
      requestStream.writeInt(requestData.length);
      requestStream.write(requestData);
      requestStream.write("\0".getBytes());
      requestStream.flush();
      int httpCode;
      // A status other than 200 becomes 110 and leaves responseStream null, so no payload is read.
      if ((httpCode = httpConnection.getResponseCode()) != 200) {
        resultCode = 110;
      }
      else
      {
        // The first reply int is the server's result code; a nonzero value skips the payload and
        // reaches update as a failure.
        resultCode = (responseStream = httpConnection.openDataInputStream()).readInt();
      }
      if (resultCode == 0) {
        int responseLength = responseStream.readInt();
        responseData = null;
        System.gc();
        responseData = new byte[responseLength];
        for (int byteIndex = 0; byteIndex < responseLength; ++byteIndex) {
          responseData[byteIndex] = (byte) responseStream.read();
        }
        parseResponse();
      }
    }
    catch (Exception e) {
      // A server-sent nonzero code survives an exception; otherwise the failure becomes 110.
      if (resultCode == 0) {
        resultCode = 110;
      }
    } finally {
      try {
        if (responseStream != null) {
          responseStream.close();
        }
        if (requestStream != null) {
          requestStream.close();
        }
      }
      catch (Exception e) {
      }
      try {
        if (httpConnection != null) {
          httpConnection.close();
        }
      }
      catch (Exception e) {
        if (resultCode == 0) {
          resultCode = 110;
        }
      }
    }
    // Removes the progress popup from whichever panel is showing.
    if (super.state == STATE_MENU) {
      mainMenu.hidePopup();
    }
    else if (super.state == STATE_REGISTER) {
      registerForm.onShow();
    }
    else if (super.state == STATE_AVATAR_PICKER) {
      avatarPanel.onShow();
    }
    else if (super.state == STATE_RANKING_LIST) {
      rankingPanel.onShow();
    }
    else if (super.state == STATE_NEWS) {
      newsPanel.onShow();
    }
    else if (super.state == STATE_TOP_LISTS)
      topListsMenu.hidePopup();
    // Cleared last so update sees the codes and parsed data only when complete.
    busy = false;
  }

  /**
   * Shows progress message 73 with cancel event 14, serializes the request, then starts run on a
   * new thread.
   */
  private void sendRequest(int requestCode)
  {
    forwardToPanel((byte) 1, 73, -1, -1, Texts.cancel, 14);
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream dataOutput = new DataOutputStream(outputBytes);
    try
    {
      // Header of a fixed int and the request code, followed by fields that depend on the code.
      dataOutput.writeInt(24);
      dataOutput.writeInt(requestCode);
      switch (requestCode) {
      case 11:
        // Registration sends name, password, age and visibility; the local id is zeroed until the
        // reply supplies one.
        dataOutput.writeUTF(playerNames[currentSlot]);
        dataOutput.writeUTF(playerPasswords[currentSlot]);
        dataOutput.writeShort(playerAges[currentSlot]);
        dataOutput.writeBoolean(playerVisible[currentSlot]);
        playerIds[currentSlot] = 0;
        break;
      case 20:
        // Score upload sends id, score, level and medal bits.
        dataOutput.writeInt(playerIds[currentSlot]);
        dataOutput.writeInt(playerScores[currentSlot]);
        dataOutput.writeInt(playerLevels[currentSlot]);
        dataOutput.writeInt(medalBits[currentSlot]);
        break;
      case 40:
        dataOutput.writeInt(playerIds[currentSlot]);
        dataOutput.writeInt(playerAvatars[currentSlot]);
        break;
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 90:
      case 91:
        // List requests send the id and how many rows are wanted.
        dataOutput.writeInt(playerIds[currentSlot]);
        dataOutput.writeInt(MAX_PLAYERS);
        break;
      default:
        break;
      }
      // Common trailer for every request: the three public ids, the game version, the avatar sheet
      // version, a zero int and a zero byte.
      dataOutput.writeInt(seriesId);
      dataOutput.writeInt(avatarsId);
      dataOutput.writeInt(providerCode);
      dataOutput.writeUTF(gameScreen.getVersion());
      dataOutput.writeInt(avatarSheetVersion);
      dataOutput.writeInt(0);
      dataOutput.write("\0".getBytes());
      requestData = null;
      System.gc();
      requestData = outputBytes.toByteArray();
      try {
        dataOutput.close();
      }
      catch (Exception e) {
      }
      try
      {
        outputBytes.close();
      }
      catch (Exception e)
      {
      }
    }
    catch (Exception e)
    {
    }
    // pendingAction is set before busy and the thread start so update dispatches the reply by this
    // code.
    pendingAction = requestCode;
    // running from now: update waits for the thread's answer
    requestStartTime = System.currentTimeMillis();
    busy = true;
    Thread requestThread = new Thread(this);
    requestThread.start();
  }

  /**
   * Reads the status, the action's fields, then three optional blocks each led by a boolean:
   * avatar index, avatar sheet and news.
   */
  private void parseResponse()
  {
    if (responseData == null) {
      return;
    }
    try
    {
      ByteArrayInputStream inputBytes = new ByteArrayInputStream(responseData);
      DataInputStream dataInput = new DataInputStream(inputBytes);
      responseStatus = dataInput.readInt();
      switch (pendingAction) {
      case 10:
      case 11:
        // Registration replies carry the id the server assigned.
        playerIds[currentSlot] = dataInput.readInt();
        break;
      case 20:
        playerSeen[currentSlot] = true;
        break;
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 90:
      case 91:
        // List replies carry a first rank and a count, then six fields per row stored in slots 1
        // to itemCount.
        itemBase = dataInput.readInt() + 1;
        itemCount = dataInput.readInt();
        if (itemCount > MAX_PLAYERS) {
          itemCount = MAX_PLAYERS;
        }
        for (int rowIndex = 1; rowIndex < itemCount + 1; ++rowIndex) {
          playerIds[rowIndex] = dataInput.readInt();
          playerAvatars[rowIndex] = dataInput.readInt();
          playerNames[rowIndex] = dataInput.readUTF();
          playerScores[rowIndex] = dataInput.readInt();
          playerLevels[rowIndex] = dataInput.readInt();
          medalBits[rowIndex] = dataInput.readInt();
        }
        break;
      default:
        break;
      }
      boolean hasAvatar;
      if (hasAvatar = dataInput.readBoolean()) {
        playerAvatars[currentSlot] = dataInput.readInt();
      }
      boolean hasSheet;
      if (hasSheet = dataInput.readBoolean()) {
        avatarSheetVersion = dataInput.readInt();
        avatarCols = dataInput.readInt();
        avatarRows = dataInput.readInt();
        avatarFrame = dataInput.readInt();
        int imageLength = dataInput.readInt();
        avatarBytes = null;
        System.gc();
        avatarBytes = new byte[imageLength];
        for (int byteIndex = 0; byteIndex < imageLength; ++byteIndex) {
          avatarBytes[byteIndex] = (byte) dataInput.read();
        }
        // A new sheet is stored at once; saveRecord(true) also saves the profile, which holds the
        // new sheet version.
        saveRecord(true);
      }
      boolean hasNews;
      if (hasNews = dataInput.readBoolean()) {
        String newUrl = dataInput.readUTF();
        String newText = dataInput.readUTF();
        // Only news differing from the stored text or link resets newsOpened, so update can show
        // it again.
        if ((!(newUrl.equals(newsUrl))) || (!(newText.equals(newsText)))) {
          newsUrl = newUrl;
          newsText = newText;
          newsOpened = false;
        }
      }
    }
    catch (Exception e) {
      // A payload that cannot be read becomes 140 unless the code is already 150.
      if (resultCode != 150)
        resultCode = 140;
    }
  }

  /**
   * Closes the open connection and leaves resultCode 120 with busy false, which update reports as
   * a cancelled request.
   */
  private static void closeConnection() {
    try {
      if (httpConnection != null)
        httpConnection.close();
      httpConnection = null;
    }
    catch (Exception e) {
      resultCode = 110;
    }
    resultCode = 120;
    busy = false;
  }

  /**
   * Reads record 1 of the chosen store, in the layout saveRecord writes; a missing store makes
   * openRecordStore throw, which the catch absorbs.
   */
  public final void loadRecord(boolean isAvatar)
  {
    DataInputStream input = null;
    ByteArrayInputStream inputBytes = null;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(isAvatar ? "avatars" : "profiles", false);
      byte[] recordData = store.getRecord(1);
      inputBytes = new ByteArrayInputStream(recordData);
      input = new DataInputStream(inputBytes);
      if (isAvatar) {
        // Avatar record: columns, rows, a frame value, the image length and the image bytes.
        avatarCols = input.readInt();
        avatarRows = input.readInt();
        avatarFrame = input.readInt();
        int imageLength = input.readInt();
        avatarBytes = null;
        System.gc();
        avatarBytes = new byte[imageLength];
        for (int byteIndex = 0; byteIndex < imageLength; ++byteIndex) {
          avatarBytes[byteIndex] = (byte) input.read();
        }
        Image image = Image.createImage(avatarBytes, 0, imageLength);
        // Frame size comes from the image size, e.g. a 200 by 160 image with 5 columns and 4 rows
        // gives 40 by 32 frames.
        avatarImage = new Sprite(image, image.getWidth() / avatarCols, image.getHeight() / avatarRows);
        avatarPanel = new Screen(this, ResourceCache.font, 75, panelX, panelY, panelWidth, panelHeight, styleId);
        avatarPanel.setRightCommand(Texts.back, 6);
        // The picker panel is rebuilt around the new sheet; its grid fires event 16 on selection.
        avatarPanel.add(new GridMenu(avatarPanel, avatarImage, 5, 4, 16));
        avatarBytes = null;
        System.gc();
      } else {
        // Profile record: slot, sheet version, news link, text and opened flag, then the fields of
        // slot 0.
        currentSlot = input.readInt();
        avatarSheetVersion = input.readInt();
        newsUrl = input.readUTF();
        newsText = input.readUTF();
        newsOpened = input.readBoolean();
        for (int slotIndex = 0; slotIndex <= 0; ++slotIndex) {
          playerNames[0] = input.readUTF();
          playerPasswords[0] = input.readUTF();
          playerAges[0] = input.readShort();
          playerVisible[0] = input.readBoolean();
          playerIds[0] = input.readInt();
          playerAvatars[0] = input.readInt();
          playerScores[0] = input.readInt();
          playerLevels[0] = input.readInt();
          medalBits[0] = input.readInt();
          playerDone[0] = input.readBoolean();
          playerSeen[0] = input.readBoolean();
        }
      }
    }
    catch (Exception e) {
      if (isAvatar) {
        // no sheet stored: the next answer brings it
        avatarSheetVersion = 0;
      }
    }
    finally {
      try {
        if (store != null)
          store.closeRecordStore();
      }
      catch (Exception e) {
      }
      try {
        if (input != null)
          input.close();
      }
      catch (Exception e) {
      }
      try {
        if (inputBytes != null)
          inputBytes.close();
      }
      catch (Exception e) {
      }
      System.gc();
    }
  }

  /**
   * Writes record 1 of the chosen store in the layout loadRecord reads; avatarBytes must be set
   * when saving the avatar sheet.
   */
  public final void saveRecord(boolean isAvatar)
  {
    ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
    DataOutputStream dataOutput = new DataOutputStream(outputBytes);
    RecordStore store = null;
    try
    {
      if (isAvatar) {
        dataOutput.writeInt(avatarCols);
        dataOutput.writeInt(avatarRows);
        dataOutput.writeInt(avatarFrame);
        dataOutput.writeInt(avatarBytes.length);
        dataOutput.write(avatarBytes);
      } else {
        dataOutput.writeInt(currentSlot);
        dataOutput.writeInt(avatarSheetVersion);
        dataOutput.writeUTF(newsUrl);
        dataOutput.writeUTF(newsText);
        dataOutput.writeBoolean(newsOpened);
        for (int slotIndex = 0; slotIndex <= 0; ++slotIndex) {
          // The score is recalculated on every profile save, so the stored and later uploaded
          // score follows the game.
          playerScores[0] = this.gameScreen.calculateScore();
          dataOutput.writeUTF(playerNames[0]);
          dataOutput.writeUTF(playerPasswords[0]);
          dataOutput.writeShort(playerAges[0]);
          dataOutput.writeBoolean(playerVisible[0]);
          dataOutput.writeInt(playerIds[0]);
          dataOutput.writeInt(playerAvatars[0]);
          dataOutput.writeInt(playerScores[0]);
          dataOutput.writeInt(playerLevels[0]);
          dataOutput.writeInt(medalBits[0]);
          dataOutput.writeBoolean(playerDone[0]);
          dataOutput.writeBoolean(playerSeen[0]);
        }
      }
      byte[] recordData = outputBytes.toByteArray();
      store = RecordStore.openRecordStore(isAvatar ? "avatars" : "profiles", true);
      try {
        // setRecord fails while the store has no record 1, as in a newly created store, and
        // addRecord then creates it.
        store.setRecord(1, recordData, 0, recordData.length);
      }
      catch (Exception e) {
        try {
          store.addRecord(recordData, 0, recordData.length);
        }
        catch (Exception e2)
        {
        }
      }
    }
    catch (Exception e)
    {
    }
    finally {
      try {
        if (store != null)
          store.closeRecordStore();
      }
      catch (Exception e) {
      }
      try {
        dataOutput.close();
      }
      catch (Exception e) {
      }
      try {
        outputBytes.close();
      }
      catch (Exception e) {
      }
      System.gc();
    }
    // After a sheet save the profile is saved too, keeping the stored sheet version in step, and
    // the raw bytes are freed.
    if (isAvatar) {
      saveRecord(false);
      avatarBytes = null;
      System.gc();
    }
  }

  /**
   * Tests one bit of the local profile's medal mask; e.g. a mask of 5 (binary 101) gives true for
   * index 2 and false for index 1, and indexes outside 0 to 31 give false.
   */
  public static boolean hasMedal(int medalIndex)
  {
    if ((medalIndex < 0) || (medalIndex > MEDAL_COUNT * 4 - 1)) {
      return false;
    }
    if ((0x1 & medalBits[currentSlot] >> medalIndex) == 1) {
      return true;
    }
    return false;
  }

  /**
   * Sets or clears one bit of the local mask, e.g. setMedal(3, true) on 0 gives 8; the change
   * stays in memory until the next saveRecord or score upload.
   */
  public static void setMedal(int medalIndex, boolean earned)
  {
    if ((medalIndex < 0) || (medalIndex > MEDAL_COUNT * 4 - 1)) {
      return;
    }
    if (earned) {
      medalBits[currentSlot] |= 1 << medalIndex;
    }
    else {
      medalBits[currentSlot] &= ~(1 << medalIndex);
    }
  }
}
