/*
 * Runs a farm game on a 176×208 full-screen canvas: the player walks a 6×6 grid, carries milk from
 * cows to a tank and food to mangers, and earns points that become money when each day ends. run()
 * is re-queued through Display.callSerially after every synchronous repaint, and it runs game
 * logic, including the end of the day, at most once per 250 ms tick. paint() draws the current
 * screen and, for the menus and the other non-play screens, also reads and consumes the pending
 * key. keyPressed records one key as a bit in keyMask and sets keyDown, and it takes no further
 * key until the consuming code calls clearKeys; on the play screen handleAction consumes the key
 * at once. Nearly all state is static and shared by these three paths, and screen chooses how both
 * run and paint behave. Cow and machine counts, the sound setting and a five-entry score table
 * persist in two record stores.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Serves as both the displayed canvas and the Runnable that the display queues. Because the game
 * fields are static, all instances would share one game.
 */
public class CowFarmCanvas extends FullCanvas implements Runnable {
    /**
     * Anchor values for Graphics.drawString. 65 is HCENTER|BASELINE, 20 is TOP|LEFT and 24 is
     * TOP|RIGHT, so centred text is placed by its baseline and the other text by its top edge.
     */
    static final byte ALIGN_CENTER = 65;
    static final byte ANCHOR_TOP_LEFT = 20;
    static final byte ANCHOR_RIGHT = 24;
    static final int NO_FLAGS = 0;
    /**
     * Minimum gap between two logic ticks in run(). Every countdown counted in ticks (day length,
     * gameOverTimer, leaveTimer, splash timing) is measured in these 250 ms steps.
     */
    static final short TICK_MS = 250;
    /**
     * Used twice: as the key debounce in keyPressed and as the step interval of scrollTanker.
     */
    static final short SHORT_DELAY_MS = 50;
    /**
     * Sleep lengths. The tally sleeps MEDIUM before opening the score table and LONG before
     * counting; the transfer screen sleeps HOLD_MS twice.
     */
    static final short MEDIUM_DELAY_MS = 500;
    static final short LONG_DELAY_MS = 1000;
    static final short HOLD_MS = 500;
    /**
     * Period of blinkTimer, which steps the menu selector's three-frame animation.
     */
    static final short BLINK_MS = 150;
    static final short KEY_DEBOUNCE_MS = 50;
    static final byte FIRST_MODE = 1;
    /**
     * Size of cellTypes and defaultCellTypes, as resetField copies them.
     */
    static final byte GRID_COLS = 6;
    static final byte GRID_ROWS = 6;
    /**
     * Values of screen, which run() and paint() both switch on. The splash screens run LOGO,
     * TITLE, MEDIA, LOADING, so STATE_SPLASH_MEDIA sits outside the numeric order.
     */
    static final byte STATE_PLAY = 0;
    static final byte STATE_SPLASH_LOGO = 1;
    static final byte STATE_SPLASH_TITLE = 2;
    static final byte STATE_SPLASH_LOADING = 3;
    static final byte STATE_MENU = 4;
    static final byte STATE_HELP = 5;
    static final byte STATE_CREDITS = 6;
    static final byte STATE_PAUSE = 7;
    static final byte STATE_TRANSFER = 8;
    static final byte STATE_BUY = 9;
    static final byte STATE_WIN = 10;
    static final byte STATE_LOSE = 11;
    static final byte STATE_TOP_SCORES = 12;
    static final byte STATE_TALLY = 13;
    static final byte STATE_ERROR_MEMORY = 14;
    static final byte STATE_ERROR_REGISTER = 15;
    static final byte STATE_SPLASH_MEDIA = 16;
    static final byte FACING_NONE = 0;
    static final byte FACING_UP = 1;
    static final byte FACING_DOWN = 2;

    static final byte SPRITE_MEDIUM = 8;

    static final byte SPRITE_LARGE = 12;

    static final byte SPRITE_SMALL = 8;

    static final byte TILE_SIZE = 8;

    static final byte TILE_LARGE = 16;
    static final byte FLAG_COUNT = 3;

    static final int ITEM_COUNT = 7;
    static final byte ACTION_NONE = 0;

    static final byte ACTION_MILK = 1;

    static final byte ACTION_FEED = 2;
    static final byte ACTION_SELL = 3;
    static final byte ACTION_BUY = 4;
    static final byte ACTION_SCORE = 5;
    static final byte ACTION_RECALL = 6;

    static final int LEVEL_COUNT = 5;

    static final byte SLOT_A = 0;
    static final byte SLOT_B = 1;
    static final byte SLOT_C = 2;
    static final byte SLOT_D = 3;
    static final byte SLOT_E = 4;

    static final byte STANCE_HOLD = 2;

    static final byte STANCE_MAX = 6;
    static final byte PHASE_A = 0;
    static final byte PHASE_B = 1;
    static final byte PHASE_C = 4;
    static final byte PHASE_D = 11;
    static final byte TEAM_ONE = 1;

    static final byte TEAM_NONE = 0;

    static final byte TEAM_TWO = 2;

    static final int SCORE_NONE = 0;

    /**
     * Not final. drawLives compares its axis argument against these two values, and paint passes
     * horizontalAxis, so the lives are laid out in a row.
     */
    static byte horizontalAxis = 1;

    static byte verticalAxis = 0;

    static final byte ROW_TOP = 0;
    static final byte ROW_MIDDLE = 1;
    static final byte ROW_BOTTOM = 2;
    static final byte ROW_EXTRA_1 = 3;
    static final byte ROW_EXTRA_2 = 4;
    static final byte ROW_EXTRA_3 = 5;
    static final byte CMD_ONE = 1;

    static final byte CMD_ONE_B = 1;
    static final byte CMD_TWO = 2;

    static final byte CMD_ZERO = 0;
    static final byte CMD_FOUR = 4;
    static final byte STARVED = 0;

    static final byte SIDE_LEFT = 0;
    static final byte SIDE_RIGHT = 1;

    static final byte SIDE_CENTER = 2;
    static final byte OPTION_ONE = 1;
    static final byte OPTION_TWO = 2;
    static final byte OPTION_THREE = 3;
    static final byte OPTION_FOUR = 4;
    static final byte OPTION_PAIR = 2;
    static final byte OPTION_ZERO = 0;
    static final byte OPTION_NONE = 0;
    static final short DAY_TICKS = 240;
    static final short STEP_SIZE = 20;

    static final byte ACTION_TIMER_FRAMES = 16;
    static final byte BUCKET_ONE = 1;

    static final byte BUCKET_ZERO = 0;
    static final byte BUCKET_ONE_B = 1;
    static final byte BUCKET_TWO = 2;
    static final byte BUCKET_THREE = 3;
    static final byte BUCKET_FOUR = 4;
    static final byte BUCKET_FIVE = 5;
    static final byte BUCKET_SIX = 6;
    static final byte BUCKET_SEVEN = 7;
    static final byte BUCKET_EIGHT = 8;
    static final byte BUCKET_ONE_C = 1;
    static final byte BUCKET_TEN = 10;
    static final byte BUCKET_EIGHT_B = 8;
    static final byte BUCKET_SEVEN_B = 7;
    static final byte BUCKET_SIX_B = 6;
    static final byte BUCKET_FIVE_B = 5;
    static final byte BUCKET_FOUR_B = 4;
    static final byte BUCKET_THREE_B = 3;
    static final byte BUCKET_EIGHT_C = 8;
    static final byte BUCKET_SEVEN_C = 7;
    static final byte BUCKET_SIX_C = 6;
    static final byte BUCKET_FIVE_C = 5;
    static final byte BUCKET_FOUR_C = 4;
    static final byte BUCKET_ONE_D = 1;
    static final byte BUCKET_FOUR_D = 4;
    static final byte BUCKET_FOUR_E = 4;
    static final byte BUCKET_ZERO_B = 0;
    static final byte BUCKET_SIXTEEN = 16;
    static final byte BUCKET_FOUR_F = 4;
    static final byte BUCKET_ONE_E = 1;
    static final byte BUCKET_ZERO_C = 0;
    static final byte BUCKET_ONE_F = 1;
    static final byte BUCKET_ZERO_D = 0;
    static final byte BUCKET_ONE_G = 1;
    static final byte BUCKET_TWO_B = 2;
    static final byte BUCKET_ONE_H = 1;
    static final short BLINK_ON_MS = 500;
    static final short BLINK_OFF_MS = 250;
    static final byte NAME_FIRST = 0;
    static final byte NAME_SECOND = 1;
    static final byte NAME_THIRD = 2;
    static final byte NAME_OK = 3;
    static final byte TEXT_GREY = 0;
    static final byte TEXT_WHITE_BOLD = 1;
    static final byte TEXT_BLACK = 2;
    static final byte TEXT_WHITE = 3;
    static final byte TEXT_BLACK_2 = 4;
    static final byte TEXT_WHITE_2 = 5;
    static final byte TEXT_GREY_2 = 6;
    static final byte TEXT_BLACK_3 = 7;
    static final byte TEXT_MENU = 8;
    static final byte TEXT_MENU_SELECTED = 9;
    /**
     * Appended to the Sound entry of both menus, chosen by soundOn.
     */
    static final String OFF_SUFFIX = ": OFF";

    static final String ON_SUFFIX = ": ON";
    /**
     * The order must match the mainSelection cases in paint: 0 loads, 1 starts, 2 toggles sound, 3
     * shows scores, 4 help, 5 credits, 6 quits. Index 0 is hidden while savedBest is 0.
     */
    static final String[] MAIN_MENU_ITEMS = {"Load game", "New Game", "Sound", "Top Score", "Help", "Credits", "Quit"};
    /**
     * The order must match the pauseSelection branches in paint: 0 resumes, 1 toggles sound, 2
     * help, 3 credits, 4 returns to the main menu.
     */
    static final String[] PAUSE_MENU_ITEMS = {"Resume", "Sound", "Help", "Credits", "Quit"};
    /**
     * paint draws exactly 11 lines from this array, 14 px apart from y 60, so it needs at least 11
     * entries.
     */
    static final String[] CREDITS_LINES = {"Graphic design", "\u00a9 Studio Moo 2004", "", "Idea and development",
            "\u00a9 Pixel Barn 2004", "", "www.studiomoo.example", "www.pixelbarn.example", "", "All rights reserved", ""};
    /**
     * Seven pages of four lines serve menuIndex 0 to 5. Page 5 shows its own lines at y 135 and
     * also HELP_PAGES[6] at y 70, which is why there is one more page than help screens.
     */
    static final String[][] HELP_PAGES = {{"Milk and feed your", "cows.", "", ""},
            {"Use the bucket to", "getmilk and take", "it to the tanker.", ""},
            {"Or to get food and", "put it in the", "manger.", ""},
            {"Your cows get fat", "until they die if", "you don't milk", "them."},
            {"Cows lose weight until", "they die if they aren't", "fed properly or if you", "milk them too often."},
            {"Remember Use key 5 or", "ACTION to make actions.", " 2,4,6,8 or arrows to", "move."},
            {"At times you can buy", "more cows or automatic", "milking machines.", "Good luck!"}};
    static final String POINTS_LABEL = "Points";

    static final String TOTAL_LABEL = "Total";

    static final String EQUALS_LABEL = "= ";

    static final String PLUS_LABEL = "+";

    static final String TIMES_LABEL = "x ";
    static final String EXIT_LABEL = "Exit";

    static final String BUY_LABEL = "Buy";
    static final String GAME_OVER_TITLE = "GAME OVER";

    static final String NO_LIVES_MESSAGE = "You have no lives left";

    static final String NO_COWS_MESSAGE = "You have no cows left";

    static final String CONGRATS_TITLE = "Congratulations!!!";

    static final String BEST_MESSAGE = "You are the best!";

    static final String PRESS_ANY_KEY = "- Press any key -";

    static final String TOP_SCORE_TITLE = "TOP SCORE";
    static final String OK_LABEL = "OK";
    static final String QUIT_LABEL = "Quit";

    static final String BACK_LABEL = "Back";

    static final String NEXT_LABEL = "Next";
    /**
     * Colours are packed RGB ints, as Graphics.setColor(int) takes them; several names hold the
     * same value.
     */
    static final int COLOR_WHITE = 16777215;
    static final int COLOR_BLACK = 0;
    static final int COLOR_PANEL_BG = 5344781;
    static final int COLOR_PANEL_DARK = 5450012;

    static final int COLOR_PANEL_DARK_2 = 5450012;
    static final int COLOR_PANEL_EDGE = 5278990;

    static final int COLOR_WHITE_2 = 16777215;
    static final int COLOR_GREY_TEXT = 13684944;

    static final int COLOR_BLACK_2 = 0;

    static final int COLOR_BLUE = 255;

    static final int COLOR_RED = 16711680;

    static final int COLOR_RED_2 = 16711680;

    static final int COLOR_ORANGE = 16750848;

    static final int COLOR_WHITE_3 = 16777215;

    static final int COLOR_WHITE_4 = 16777215;

    static final int COLOR_BLACK_3 = 0;

    static final int COLOR_WHITE_5 = 16777215;

    static final int COLOR_GREEN = 26112;

    static final int COLOR_BLACK_4 = 0;
    /**
     * Full screen size. fillScreen, drawBackground, drawNavButtons and the error screens use it as
     * their clip.
     */
    static final short PANEL_W = 176;

    static final short PANEL_H = 208;

    static final short BUTTON_X = 38;

    static final short SCREEN_H_2 = 29;

    static final short BUTTON_Y = 38;

    static final short TITLE_Y = 48;

    static final short TITLE_X = 43;

    static final short TITLE_W = 74;
    static final short LOGO_X = 0;

    static final short LOGO_Y = 0;

    static final short SCREEN_ORIGIN = 5;

    static final short TANKER_Y = 162;

    /**
     * Passed to ProgressBar as its width, height and step. LOADING_BAR_X and LOADING_BAR_Y are
     * where the loading splash draws the bar.
     */
    static final short LOADING_BAR_X = 41;

    static final short LOADING_BAR_Y = 199;

    static final short LOADING_BAR_W = 94;

    static final short LOADING_BAR_H = 6;

    static final short LOADING_BAR_STEP = 11;

    static final short BG_W = 176;

    static final short BG_H = 163;

    static final short SIDE_X = 0;

    static final short ORIGIN = 0;

    static final short PROGRESS_X = 45;

    static final short PROGRESS_W = 13;
    static final short ICON_Y = 11;

    static final short ICON_H = 30;

    static final short ICON_W = 50;

    static final short ICON_GAP = 6;

    static final short MENU_SPACING = 15;

    static final short MENU_ROW = 88;

    static final short MENU_TOP = 60;

    static final short LINE_HEIGHT = 14;

    static final short MENU_X = 8;

    static final short MENU_R = 168;

    static final short MENU_Y = 190;

    static final short MENU_BOTTOM = 190;

    static final short HELP_X = 88;

    static final short HELP_Y = 135;

    static final short HELP_Y_2 = 70;

    static final short HELP_LINE = 14;

    static final short MENU_W = 30;

    static final short MENU_H = 30;

    static final short MENU_CENTER = 0;

    static final short CURSOR_X = 97;

    static final short CURSOR_Y = 59;

    static final short FRAME_Y = 111;

    static final short FRAME_W = 8;

    static final short FRAME_H = 126;

    static final short FRAME_PAD = 8;

    static final short FRAME_HALF = 70;

    static final byte FRAME_GAP = 5;

    static final byte FRAME_SIDE = 4;

    static final byte FRAME_TOP = 3;

    static final byte FRAME_BOTTOM = 3;
    static final short DIAL_X = 26;

    static final short DIAL_Y = 23;

    static final short DIAL_W = 20;

    static final short DIAL_H = 17;

    /**
     * Spacing between life icons in drawLives. Each icon is 17 px wide, which leaves a 1 px gap.
     */
    static final byte LIFE_ICON_STEP = 18;

    static final byte DIAL_GAP = 22;

    static final byte DIAL_MARK = 24;

    static final byte DIAL_MARK_2 = 24;

    static final byte DIAL_SMALL = 3;

    static final byte DIAL_ONE = 1;

    static final short DIAL_SHIFT = 6;

    /**
     * Life icons are drawn on screen at LIFE_ICON_X/Y and cut from spritesImage at
     * LIFE_ICON_SHEET_X/Y.
     */
    static final short LIFE_ICON_Y = 160;

    static final short LIFE_ICON_W = 17;

    static final short LIFE_ICON_H = 17;

    static final short LIFE_ICON_SHEET_X = 37;

    static final short LIFE_ICON_SHEET_Y = 106;

    static final byte DIAL_ARC = 37;

    static final byte DIAL_ARC_B = 28;

    static final byte DIAL_ARC_C = 31;

    static final byte DIAL_ARC_D = 26;

    static final byte DIAL_ARC_E = 43;

    static final byte DIAL_ARC_F = 41;

    static final byte DIAL_ARC_G = 48;

    static final byte DIAL_ARC_H = 45;

    static final byte DIAL_NEG = 12;

    static final byte DIAL_NEG_2 = -8;

    static final byte DIAL_FLAG = 4;

    static final byte DIAL_NEG_3 = -16;

    static final byte DIAL_NEG_4 = -1;

    static final byte DIAL_NEG_5 = -20;

    static final byte DIAL_VAL = 21;

    static final byte DIAL_VAL_2 = 23;

    static final byte DIAL_VAL_3 = 13;

    static final byte LIFE_ICON_X = 6;

    static final byte DIAL_VAL_5 = 8;

    static final byte DIAL_VAL_6 = 16;

    static final byte DIAL_VAL_7 = 5;

    static final byte DIAL_VAL_8 = 4;

    static final byte DIAL_VAL_9 = 24;

    static final byte DIAL_NEG_6 = -2;

    static final byte DIAL_NEG_7 = -5;

    static final byte DIAL_VAL_10 = 6;

    static final byte DIAL_VAL_11 = 2;

    static final byte DIAL_VAL_12 = 12;

    static final byte DIAL_VAL_13 = 3;

    static final byte DIAL_VAL_14 = 13;

    static final byte DIAL_VAL_15 = 17;

    static final byte DIAL_VAL_16 = 20;

    static final byte DIAL_VAL_17 = 22;

    static final byte DIAL_VAL_18 = 7;

    static final byte DIAL_VAL_19 = 12;

    static final byte DIAL_VAL_20 = 7;

    static final byte DIAL_VAL_21 = 14;

    static final byte DIAL_VAL_22 = 16;

    static final byte DIAL_VAL_23 = 24;

    static final byte DIAL_VAL_24 = 6;

    static final byte DIAL_VAL_25 = 3;

    static final byte DIAL_VAL_26 = 5;

    static final byte DIAL_VAL_27 = 16;

    static final byte DIAL_VAL_28 = 36;

    static final byte DIAL_VAL_29 = 52;

    static final byte DIAL_VAL_30 = 50;

    static final byte DIAL_VAL_31 = 40;

    static final byte DIAL_VAL_32 = 14;

    static final byte DIAL_VAL_33 = 15;

    static final byte DIAL_VAL_34 = 42;

    static final byte DIAL_VAL_35 = 23;

    static final byte DIAL_VAL_36 = 10;

    static final byte DIAL_VAL_37 = 17;

    static final byte DIAL_VAL_38 = 3;

    static final byte DIAL_VAL_39 = 3;

    static final byte DIAL_VAL_40 = 4;

    static final byte DIAL_VAL_41 = 5;

    static final byte DIAL_VAL_42 = 6;

    static final byte DIAL_VAL_43 = 30;

    static final byte DIAL_VAL_44 = 50;

    static final byte DIAL_VAL_45 = 23;

    static final byte DIAL_VAL_46 = 18;

    static final byte DIAL_VAL_47 = 18;

    static final byte DIAL_VAL_48 = 6;

    static final byte DIAL_VAL_49 = 30;

    static final byte DIAL_VAL_50 = 24;

    static final byte DIAL_VAL_51 = 13;

    static final byte DIAL_VAL_52 = 0;
    static final byte DIAL_VAL_53 = 0;

    static final byte DIAL_VAL_54 = 31;

    static final byte DIAL_VAL_55 = 6;

    static final byte DIAL_VAL_56 = 18;

    static final byte DIAL_VAL_57 = 11;

    static final byte DIAL_VAL_58 = 18;

    static final byte DIAL_VAL_59 = 0;
    static final short SPRITE_X = 34;

    static final short SPRITE_X_2 = 23;

    static final short SPRITE_X_3 = 41;

    static final short SPRITE_X_4 = 112;

    static final short SPRITE_X_5 = 105;

    static final short SPRITE_X_6 = 47;

    static final short SPRITE_X_7 = 162;

    static final short SPRITE_X_8 = 62;

    static final short SPRITE_X_9 = 30;

    static final short SPRITE_X_10 = 75;

    static final short SPRITE_X_11 = 47;

    static final short SPRITE_X_12 = 113;

    static final short SPRITE_X_13 = 30;

    static final short SPRITE_X_14 = 55;

    static final short SPRITE_X_15 = 30;

    static final short SPRITE_X_16 = 145;

    static final short SPRITE_X_17 = 115;

    static final short SPRITE_X_18 = 55;

    static final short SPRITE_X_19 = 115;

    static final short SPRITE_X_20 = 85;

    static final short SPRITE_X_21 = 115;

    static final short SPRITE_X_22 = 120;

    static final short SPRITE_X_23 = 115;

    static final short SPRITE_X_24 = 145;

    static final short SPRITE_X_25 = 90;

    static final short SPRITE_X_26 = 85;

    static final short SPRITE_X_27 = 90;

    static final short SPRITE_X_28 = 120;

    static final short SPRITE_X_29 = 155;

    static final short SPRITE_X_30 = 105;

    static final short SPRITE_X_31 = 132;

    static final short SPRITE_X_32 = 120;

    static final short SPRITE_X_33 = 138;

    static final short SPRITE_X_34 = 155;

    static final short SPRITE_X_35 = 138;

    static final short SPRITE_X_36 = 82;

    static final short SPRITE_X_37 = 74;

    static final short SPRITE_X_38 = 94;

    static final short SPRITE_X_39 = 74;

    static final short SPRITE_X_40 = 14;

    static final short SPRITE_X_41 = 57;

    static final short SPRITE_X_42 = 67;

    static final short SPRITE_X_43 = 77;

    static final short SPRITE_X_44 = 177;

    static final short SPRITE_X_45 = 102;

    static final short SPRITE_X_46 = 88;

    static final short SPRITE_X_47 = 75;

    static final short SPRITE_X_48 = 88;

    static final short SPRITE_X_49 = 100;

    static final short SPRITE_X_50 = 88;

    static final short SPRITE_X_51 = 100;

    static final short SPRITE_X_52 = 88;

    static final short SPRITE_X_53 = 177;

    static final short SPRITE_X_54 = 88;

    static final short SPRITE_X_55 = 65;

    static final short SPRITE_X_56 = 10;

    static final short SPRITE_X_57 = 38;

    static final short SPRITE_X_58 = 134;

    static final short SPRITE_X_59 = 176;

    static final short SPRITE_X_60 = 42;

    static final short SPRITE_X_61 = 176;

    /**
     * Seeded with the start time. Only chooseCowAction draws from it, for the cows' idle
     * animations.
     */
    static Random random = new Random(System.currentTimeMillis());
    /**
     * Set at the start of each paint. The static draw helpers draw through it, so they may run
     * only from within paint.
     */
    static Graphics graphics;

    private Thread thread;
    /**
     * Opened by openStores, and null when opening failed; the constructor turns that into the
     * register error screen.
     */
    static RecordStore configStore;
    static RecordStore scoreStore;
    /**
     * Created in initGame before anything loads. Its loaders return -1 on failure, which switches
     * to STATE_ERROR_MEMORY.
     */
    static ImageCache images;
    /**
     * Exists only from the media splash until the first menu paint, which drops it and reloads the
     * backgrounds.
     */
    static ProgressBar loadingBar;
    /**
     * Set for the length of a paint. A paint call that finds it set returns without drawing.
     */
    volatile boolean painting;
    /**
     * Set by hideNotify. The next run() pass clears keyMask and this flag, and leaves keyDown as
     * it was.
     */
    static boolean hidden;
    static byte screen;
    /**
     * Screen that Help and Credits return to: STATE_MENU or STATE_PAUSE.
     */
    static byte returnScreen;
    /**
     * True from keyPressed until clearKeys. While it is true, keyPressed drops new keys, so every
     * screen that reads a key must call clearKeys or input stops.
     */
    static boolean keyDown;
    /**
     * One bit per key, set by keyPressed: for example 0x4 up, 0x80 down, 0x10 left, 0x20 right,
     * 0x200 select, and 0x8000 and 0x4000 for the -6 and -7 keys. Handlers compare with ==, so a
     * mask holding two bits matches no case.
     */
    static int keyMask;
    static boolean pauseRequested;
    /**
     * 0 while playing, 1 when a cow was lost with no lives left, 2 when the last cow was lost. The
     * lose screen picks its message from it.
     */
    static byte gameOver;
    /**
     * Ticks left before the lose screen once gameOver is set.
     */
    static byte gameOverTimer;
    /**
     * Nonzero during the end-of-day sequence. While it is set, handleAction ignores input,
     * updateCows stops and the tank slides away.
     */
    static byte tankerLeaving;
    /**
     * Counts 16 ticks (4 s) of end of day before the transfer screen opens. Its parity also picks
     * the player's pose in drawPlayer.
     */
    static byte leaveTimer;
    /**
     * Stage of the transfer screen: 0 is the first frame, 1 sleeps and drops keys, 2 counts points
     * into money.
     */
    static int transferPhase;
    static int tallyPhase;
    /**
     * Time of the last logic tick. It starts at 0, so the first run() pass ticks at once.
     */
    static long lastTick;
    static long blinkTick;
    static long scrollTick;
    static long keyTick;
    /**
     * Logic ticks since the last splash change. drawFadeImage and drawTransition compare it and
     * reset it to 0.
     */
    static long frameCount;
    /**
     * Holds the stored cow count, field 0 of the Config record, not a score; 0 hides Load game.
     * savedScore holds field 1, the stored machine count.
     */
    static int savedBest;
    static int savedScore;
    /**
     * 1 when sound is on, 0 when it is off; field 2 of the Config record.
     */
    static int soundOn;
    /**
     * Current help page, 0 to 5. It also indexes frameCounts and stepPlan.
     */
    static byte menuIndex;
    /**
     * Counts help-screen ticks. The demo frame moves every second tick, that is every 500 ms.
     */
    static int frameCounter;
    static int frameIndex;
    /**
     * Frame count per help page. Each value equals the number of rows in stepPlan for that page,
     * and run() wraps frameIndex at it.
     */
    static int[] frameCounts = {14, 12, 10, 10, 14, 1};

    /**
     * Scripted frames for the help demos, one list per page. Pages 0, 1, 2 and 4 start each row
     * with cursorCol and cursorRow. Page 1 adds actionType, cow weight and carryCount; page 2 adds
     * actionType, manger food and carryCount; page 3 holds only a cow weight.
     */
    static final byte[][][] stepPlan = {{{1, 2, 0}, {1, 1, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {4, 1, 0},
            {4, 2, 0}, {4, 1, 0}, {4, 0, 0}, {3, 0, 0}, {2, 0, 0}, {1, 0, 0}, {1, 1, 0}},

    {{1, 1, 0, 3, 0}, {2, 1, 0, 3, 0}, {2, 1, 5, 2, 1}, {2, 1, 0, 2, 1}, {2, 1, 5, 1, 2}, {2, 1, 0, 1, 2},
            {1, 1, 0, 1, 2}, {1, 0, 0, 1, 2}, {1, 0, 1, 1, 1}, {1, 0, 0, 1, 1}, {1, 0, 1, 1, 0}, {1, 0, 0, 1, 0}},

    {{4, 0, 0, 0, 0}, {4, 0, 3, 0, 1}, {4, 0, 0, 0, 1}, {4, 0, 3, 0, 2}, {4, 0, 0, 0, 2}, {4, 1, 0, 0, 2},
            {4, 1, 4, 1, 1}, {4, 1, 0, 1, 1}, {4, 1, 4, 2, 0}, {4, 1, 0, 2, 0}},

    {{3}, {4}, {5}, {6}, {7}, {8}, {0}, {0}, {0}, {0}},

    {{1, 1, 0, 3, 3}, {1, 1, 0, 3, 2}, {1, 1, 0, 3, 1}, {1, 1, 0, 3, 0}, {1, 1, 0, 3, 0}, {2, 1, 0, 3, 0},
            {2, 1, 5, 2, 0}, {2, 1, 0, 2, 0}, {2, 1, 5, 1, 0}, {2, 1, 0, 1, 0}, {2, 1, 5, 0, 0}, {2, 1, 0, 0, 0},
            {1, 1, 0, 0, 0}, {1, 1, 0, 0, 0}},

    {{1, 1}}};
    /**
     * Selector animation frame, 0 to 2.
     */
    static byte blinkPhase;
    /**
     * Player position. cursorCol is the first index and cursorRow the second index of cowPos,
     * cursorMoves, walkFlags and cellTypes. The cow on that row is cows[5 - cursorRow].
     */
    static byte cursorCol;
    static byte cursorRow;
    /**
     * Play fields saved before Help opens from pause, because the help demos write cursorCol,
     * cursorRow, actionType, carryCount and carryMode.
     */
    static byte savedCursorCol;
    static byte savedCursorRow;
    /**
     * Spare lives. A cow loss uses one up before it can end the game.
     */
    static byte livesLeft;
    /**
     * Pose shown after an action. handleAction refuses input until updateActionTimer clears it,
     * and drawPlayer indexes colDelta with it.
     */
    static byte actionType;
    static byte savedActionType;
    static byte actionTimer;
    /**
     * Points for this day: 10 per milk unit delivered or milked by machine. They are copied to
     * transferPoints at day end and cleared only by resetGame.
     */
    static int earnedPoints;
    /**
     * Running total carried across days. Going above 9999 after a transfer wins, and purchases
     * subtract buyCost.
     */
    static int money;
    static int transferPoints;

    /**
     * Frame of the 30×30 player sheet for each [col][row], given as {sheet column, sheet row}.
     */
    static final byte[][][] cursorMoves = {{{0, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}},
            {{3, 2}, {0, 2}, {1, 2}, {0, 2}, {1, 2}, {0, 2}}, {{2, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
            {{2, 3}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}}, {{3, 3}, {0, 3}, {1, 3}, {0, 3}, {1, 3}, {0, 3}},
            {{3, 0}, {2, 0}, {2, 0}, {2, 0}, {2, 0}, {2, 0}}};

    /**
     * Column shift per actionType 0 to 5, applied before cursorMoves is looked up. For example,
     * actionType 3 at column 4 uses cursorMoves[5].
     */
    static final int[] colDelta = {0, -1, -1, 1, 1, 1};

    /**
     * Sheet frames for drawPlayer's special poses: [0] during a game over, [1] and [2] alternating
     * at day end.
     */
    static final int[][] lifeIconPos = {{3, 1}, {2, 1}, {3, 2}};
    /**
     * Five cows; cows[i] sits on grid row 5 - i. Entries are null only between clearCows and
     * layoutCows.
     */
    static ActorState[] cows = {null, null, null, null, null};

    /**
     * Units in the bucket, 0 to 4.
     */
    static byte carryCount;
    static byte savedCarryCount;
    /**
     * Ticks of the red full bucket after a refused action. decayCooldown lowers it once per tick.
     */
    static byte cooldown;
    /**
     * What the bucket holds: 0 nothing, 1 food, 2 milk. Only an empty bucket can change kind.
     */
    static byte carryMode;
    static byte savedCarryMode;
    /**
     * Reset to 0 at the start of each play tick, then raised by runMachines to the largest grid
     * row holding a running machine. drawMachine uses it to pick which machines animate.
     */
    static int milkRow;
    /**
     * Cycles 0, 1, 2 once per tick in runMachines. swingPhase2 is the frame used for machines past
     * milkRow.
     */
    static int swingPhase;
    static int swingPhase2;
    static int milkedCount;
    /**
     * Play ticks this day. The day ends at DAY_TICKS, and the tank bubble starts at 220.
     */
    static int dayTimer;
    /**
     * Pixels that the tank and its earnings have slid left during the end of day.
     */
    static int scrollOffset;
    /**
     * -1 hides the tank bubble; otherwise it is the bubble's frame, 0 to 2.
     */
    static int bubbleFrame;
    /**
     * Buy screen choice: 0 Exit, 1 a cow, 2 a milking machine. It indexes buyable and buyCost.
     */
    static int buyChoice;
    /**
     * Highlighted help button: 0 is the left one (Back, or Quit on page 0), 1 the right one (Next,
     * or Quit on page 5).
     */
    static int navSide;
    /**
     * One flag per choice: [0] for Exit stays true, [1] is false with five cows, [2] is false with
     * five machines.
     */
    static boolean[] buyable = {true, true, true};
    /**
     * Price per choice, which is also the bonus per cow and per machine in the final tally.
     */
    static final int[] buyCost = {0, 100, 300};
    /**
     * -1 makes the next menu draw select the first visible entry.
     */
    static int mainSelection;
    static int pauseSelection;
    /**
     * True while the top-score screen lets the player enter a name.
     */
    static boolean nameEntry;

    /**
     * Where the new score goes in the table, or -1 for none. findScoreRank counts it from the
     * bottom, and the tally turns it into a table index.
     */
    static byte rankSlot;

    /**
     * Stored table, highest score first, as {score, name} strings decoded from the Score record.
     */
    static String[][] scoreNames = {{"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}};

    /**
     * The table as drawn, including the new entry. It is rebuilt on every paint of the score
     * screen and saved as it is when OK is pressed.
     */
    static String[][] scoreRows = {{"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}};
    /**
     * finalScore accumulates during the tally. pendingPoints, cowBonus and milkBonus are the parts
     * still to count, and tallyCows and tallyMachines are their multipliers.
     */
    static int finalScore;
    static int pendingPoints;
    static short cowBonus;
    static short milkBonus;
    static byte tallyCows;
    static byte tallyMachines;
    /**
     * Name editor field: 0 to 2 for a letter, 3 for OK.
     */
    static byte letterCursor;

    /**
     * LETTERS indexes for the three name letters. resetNameEntry resets entry 3 to -1.
     */
    static final byte[] nameLetters = {0, 0, 0, -1};

    static final byte NAME_LENGTH = 4;

    /**
     * Must equal LETTERS.length; changeLetter wraps at it.
     */
    static final byte LETTER_COUNT = 40;
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "\u00d1", "O",
            "P", "Q", "R", "S", "T", "U", "V", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "_",
            "-", ".", " "};
    /**
     * Blink state of the name editor: visible for 500 ms, hidden for 250 ms.
     */
    static boolean nameBlink;
    static long nameBlinkTick;

    /**
     * Walkability per [col][row]. Bit 1 allows entering a cell, and up and down moves need it in
     * both cells. Bit 2 marks column 2, rows 1 to 5, which can be entered only by stepping right,
     * and only when the current cell has no machine (0x20). Columns 0 and 5 can't be entered.
     */
    static final byte[][] walkFlags = {{0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1}, {1, 2, 2, 2, 2, 2}, {1, 0, 0, 0, 0, 0},
            {1, 1, 1, 1, 1, 1}, {0, 0, 0, 0, 0, 0}};

    /**
     * Live cell map, indexed [col][row]. resetField copies the defaults into it, and layoutCows
     * writes cow cells (2) in column 2 and machine cells (0x20) in column 1.
     */
    static final byte[][] cellTypes = new byte[6][6];

    /**
     * Default map: 0x11 the tank, 0x10 where milk is delivered, 5 feed bars, 8 where food is
     * taken, 4 mangers, 9 the sell sign. handleAction acts on 2, 4, 8, 16 and 32; paint draws 2,
     * 5, 9, 17 and 32.
     */
    static final byte[][] defaultCellTypes = {{0x11, 0, 0, 0, 0, 0}, {0x10, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0},
            {0, 5, 5, 5, 5, 5}, {8, 4, 4, 4, 4, 4}, {9, 0, 0, 0, 0, 0}};

    /**
     * Top-left pixel of the player's 30×30 frame at each [col][row]. drawPlayer uses it both as
     * the clip and as the image origin.
     */
    static final int[][][] cowPos = {{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
            {{49, 21}, {47, 53}, {47, 83}, {47, 113}, {47, 143}, {47, 173}},
            {{78, 23}, {66, 53}, {66, 83}, {66, 113}, {66, 143}, {66, 173}},
            {{106, 24}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
            {{135, 26}, {137, 53}, {137, 83}, {137, 113}, {137, 143}, {137, 173}},
            {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}};

    /**
     * Pixel position of the item drawn for each cell of cellTypes, with the same indexing.
     */
    static final int[][][] slotPos = {{{0, 14}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
            {{0, 0}, {74, 66}, {74, 96}, {74, 126}, {74, 156}, {74, 186}},
            {{0, 0}, {81, 55}, {81, 85}, {81, 115}, {81, 145}, {81, 175}},
            {{0, 0}, {119, 59}, {119, 89}, {119, 119}, {119, 149}, {119, 179}},
            {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, {{138, 1}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}};

    /**
     * Position of the cow body frame in spritesImage for each weight, 0 to 8.
     */
    static final int[][] partOffset = {{37, 56}, {0, 56}, {37, 28}, {0, 28}, {37, 0}, {0, 0}, {74, 0}, {74, 28},
            {74, 69}};

    /**
     * markOffset and sparkOffset hold two variants each: the mark is chosen by the mark variant,
     * the 13×6 piece by the mouth value.
     */
    static final int[][] markOffset = {{0, 84}, {0, 107}};

    static final int[][] sparkOffset = {{24, 84}, {24, 90}};

    /**
     * Seven tail frames and seven drip frames, read with frame - 1.
     */
    static final int[][] tailOffset = {{37, 90}, {37, 90}, {37, 90}, {37, 90}, {45, 90}, {53, 90}, {61, 90}};

    static final int[][] dripOffset = {{38, 85}, {38, 85}, {38, 85}, {38, 85}, {44, 85}, {44, 85}, {51, 85}};

    /**
     * Sheet positions: [0] the feed bar in spritesImage, [1] the sell sign and [2] the tank in
     * farmImage, [4] the machine in spritesImage.
     */
    static final int[][] iconOffset = {{21, 96}, {50, 0}, {0, 8}, {0, 0}, {54, 106}};

    /**
     * Rows are x, y, width and height; column j - 1 is buy option j. For example, option 1 is
     * 61×41 at (10, 79).
     */
    static final int[][] buttonRect = {{10, 10}, {79, 121}, {61, 61}, {41, 41}};

    static final byte CURSOR_NONE = 0;

    static final byte CURSOR_LEFT = 1;

    static final byte CURSOR_RIGHT = 2;

    static final byte CURSOR_UP = 3;

    static final byte CURSOR_DOWN = 4;

    static final byte CURSOR_SELECT = 5;

    static final byte CURSOR_BACK = 6;
    /**
     * Tone data for the Sound objects built in loadSounds; soundDataN becomes sounds[N].
     */
    static byte[] soundData0 = {2, 74, 58, -128, 64, 1, 106, 51, 67, 84, 55, 66, -44, 89, 26, 40, -83, 22, 78, -128, 0};

    static byte[] soundData1 = {2, 74, 58, -128, 64, 5, -45, -28, 64, 84, 6, 0, 84, 4, -64, 88, 6, 0, -125, -128, 76,
            -7, 16, 21, 1, -128, 21, 1, 48, 22, 1, -128, 32, -32, 19, 62, 68, -123, 72, 96, -123, 72, 76, -123, -120,
            96, -120, 56, 68, -49, -111, 33, 82, 24, 33, 82, 19, 33, 98, 24, 34, 14, 17, 17, -28, 64, 0};

    static byte[] soundData2 = {2, 74, 58, -128, 64, 0, 70, -88, 110, -128, 0};

    static byte[] soundData3 = {2, 74, 58, -128, 64, 0, 70, -88, 102, -128, 0};

    static byte[] soundData4 = {2, 74, 58, -128, 64, 0, -90, -88, 102, -123, 104, 94, -123, -104, 0};

    static byte[] soundData5 = {2, 74, 58, -128, 64, 1, 42, 35, 66, 84, 39, 68, -100, -95, -70, 40, -83, 0, 0};

    static byte[] soundData6 = {2, 74, 58, -128, 64, 0, 38, 96, 0};
    /**
     * The last sound started, which is stopped before the next one plays.
     */
    static Sound currentSound;

    /**
     * Indexes used by playSound: 0 new high score, 1 end of loading, 2 milking, picking up food or
     * machine on, 3 feeding, delivering or machine off, 4 game over, 5 day end, 6 refused action.
     */
    static Sound[] sounds = {null, null, null, null, null, null, null};

    /**
     * Only when both stores open does it load data, show itself and start the loop. run() returns
     * at once while GameMIDlet.paused is set and does not re-queue itself, so the loop only starts
     * when redraw() clears the flag. The backgrounds and the first splash's image load here; a
     * failed load switches to the memory error screen, but startup continues.
     */
    public CowFarmCanvas() {
        // initGame must come first, because it creates the ImageCache that the loaders below need.
        initGame();
        openStores();
        if (scoreStore == null || configStore == null) {
            screen = STATE_ERROR_REGISTER;
        } else {
            if (images.loadBackgrounds() == -1 || images.loadAnimation() == -1)
                screen = STATE_ERROR_MEMORY;
            // Reads the settings and the score table, writing defaults on the first run, so the
            // Config record exists before any saveStores call.
            loadStores(true, true);
            Display.getDisplay(GameMIDlet.instance).setCurrent(this);
            GameMIDlet.paused = true;
            new Thread(this).start();
            return;
        }
    }

    /**
     * Resumes the loop: it clears GameMIDlet.paused so run() works again, and queues run(), since
     * a paused run() did not re-queue itself.
     */
    protected void redraw() {
        if (GameMIDlet.paused) {
            GameMIDlet.paused = false;
            Display.getDisplay(GameMIDlet.instance).setCurrent(this);
        }
        repaint();
        GameMIDlet.display.callSerially(this);
    }

    /**
     * Only records the hide; run() reacts on its next pass.
     */
    public void hideNotify() {
        hidden = true;
    }

    public void showNotify() {
    }

    /**
     * Each pass repaints and re-queues itself, but game logic runs only once 250 ms have passed
     * since lastTick. For example, with lastTick 1000 and passes at 1120 and 1260, only the pass
     * at 1260 ticks.
     */
    public void run() {
        if (!GameMIDlet.paused) {
            long currentTimeMillis = System.currentTimeMillis();
            if (TICK_MS <= currentTimeMillis - lastTick) {
                lastTick = currentTimeMillis;
                frameCount++;
                if (screen == STATE_PLAY) {
                    // The order matters. milkRow is cleared before runMachines recomputes it,
                    // ageCows steps a weight set on an earlier tick, and chooseCowAction starts
                    // tail or drip animations that blinkCows steps in the same tick.
                    milkRow = 0;
                    updateActionTimer();
                    ageCows();
                    chooseCowAction();
                    blinkCows();
                    runMachines();
                    decayCooldown();
                    // A game over holds the play screen for gameOverTimer's 8 ticks (2 s) before
                    // the lose screen.
                    if (gameOver > 0) {
                        if (gameOverTimer == 0) {
                            screen = STATE_LOSE;
                        } else {
                            gameOverTimer--;
                        }
                    } else if (tankerLeaving > 0) {
                        // The day clock keeps running during the end of day so the bubble keeps
                        // animating.
                        advanceDay();
                        if (leaveTimer == 0) {
                            // The points move to transferPoints for the count-up; earnedPoints
                            // keeps its value until resetGame.
                            transferPoints = earnedPoints;
                            transferPhase = 0;
                            screen = STATE_TRANSFER;
                        } else {
                            leaveTimer--;
                        }
                    } else {
                        // Cows change, and the day can end, only while neither a game over nor an
                        // end of day is counting down.
                        updateCows();
                        advanceDay();
                    }
                } else if (screen == STATE_SPLASH_LOGO) {
                    // Each splash state loads the image that the next splash draws: the logo here,
                    // the media image on the title splash and the title image on the media splash.
                    // The constructor loaded the first splash's image.
                    if (images.loadLogo() == -1)
                        screen = STATE_ERROR_MEMORY;

                } else if (screen == STATE_SPLASH_TITLE) {
                    if (images.loadMedia() == -1)
                        screen = STATE_ERROR_MEMORY;
                } else if (screen == STATE_SPLASH_MEDIA) {
                    if (images.loadTitle() == -1)
                        screen = STATE_ERROR_MEMORY;
                    // Created here so the loading splash has a bar to fill; loadButtons receives
                    // it together with the canvas.
                    loadingBar = new ProgressBar(LOADING_BAR_W, LOADING_BAR_H, LOADING_BAR_STEP, COLOR_PANEL_DARK,
                            COLOR_PANEL_DARK_2, COLOR_PANEL_EDGE);
                } else if (screen == STATE_SPLASH_LOADING) {
                    if (images.loadButtons(loadingBar, this) == -1)
                        screen = STATE_ERROR_MEMORY;
                } else if (screen == STATE_HELP && ++frameCounter == 2) {
                    if (++frameIndex == frameCounts[menuIndex])
                        frameIndex = 0;
                    frameCounter = 0;
                }
            }
            // The tanker scroll is timed by wall clock (every 50 ms in scrollTanker), not by
            // ticks, so it is checked on every pass.
            if (screen == STATE_PLAY && tankerLeaving > 0)
                scrollTanker();
            if (hidden) {
                keyMask = 0;
                hidden = false;
            }
            // serviceRepaints waits for paint to finish, so exactly one paint happens per pass
            // before the next pass is queued.
            repaint();
            serviceRepaints();
            GameMIDlet.display.callSerially(this);
        }
    }

    public void paint(Graphics graphics1) {
        // graphics is stored before the guard so the helpers always see this call's object.
        graphics = graphics1;
        // Skips overlapping paints and paints while the loop is paused.
        if (painting || GameMIDlet.paused)
            return;
        painting = true;
        switch (screen) {
            case STATE_PLAY:
                // The draw order gives the layering: background, side panel, money, bucket and
                // lives, then the grid, then the player on top.
                drawBackground();
                drawBanner();
                drawMoney();
                drawBucket((short) 8, (short) 126);
                drawLives(horizontalAxis);
                // Cells are drawn from the right (first index 5) to the left, so items on the left
                // overlap those to their right.
                for (int row = 5; row >= 0; row--) {
                    for (int col = 0; col < 6; col++) {
                        int x = slotPos[row][col][0];
                        int y = slotPos[row][col][1];
                        switch (cellTypes[row][col]) {
                            case 2:
                                drawCowSprite(x, y, row, col);
                                break;

                            case 5:
                                // The feed bar on grid row col shows cows[5 - col].food.
                                drawFeedBar(x, y, cows[6 - col - 1].food);
                                break;

                            case 9:
                                drawSellIcon(x, y);
                                break;

                            case 17:
                                drawMilkTank(x, y);
                                // The day's points are drawn with the tank so they slide with it.
                                drawEarnings();
                                break;

                            case 32:
                                drawMachine(x, y, row, col);
                                break;

                            default:
                                break;
                        }
                    }

                }

                drawPlayer();
                break;

            case STATE_SPLASH_LOGO:
                drawFadeImage(images.animationImage, 38, 29);
                break;

            case STATE_SPLASH_TITLE:
                drawFadeImage(images.logoImage, 38, 48);
                break;

            case STATE_SPLASH_LOADING:
                drawTransition(images.panelImage, 0, 0, images.titleImage, 5, 162);
                loadingBar.draw(graphics, LOADING_BAR_X, LOADING_BAR_Y);
                break;

            case STATE_MENU:
                // The first menu paint after loading drops the bar, reloads the backgrounds and
                // asks for garbage collection.
                if (loadingBar != null) {
                    loadingBar = null;
                    if (images.loadBackgrounds() == -1)
                        screen = STATE_ERROR_MEMORY;
                    System.gc();
                }
                drawMainMenuFrame();
                if (keyDown) {
                    // Select acts on the highlighted entry; 2 and 8, or up and down, move the
                    // highlight.
                    if (keyMask == 0x200) {
                        switch (mainSelection) {
                            case 0:
                                stopSound();
                                screen = STATE_PLAY;
                                // Mode 1 lays out the stored cow and machine counts.
                                resetGame((byte) 1);
                                break;

                            case 1:
                                stopSound();
                                screen = STATE_PLAY;
                                resetGame((byte) 0);
                                // Writes one cow and no machines, the layout resetGame(0) creates,
                                // so Load game restarts from it. savedBest and savedScore mirror
                                // the record.
                                saveStores("1", "0", "" + soundOn);
                                savedBest = 1;
                                savedScore = 0;
                                break;

                            case 2:
                                toggleSound();
                                break;

                            case 3:
                                nameEntry = false;
                                screen = STATE_TOP_SCORES;
                                break;

                            case 4:
                                menuIndex = 0;
                                navSide = 1;
                                bubbleFrame = -1;
                                returnScreen = STATE_MENU;
                                screen = STATE_HELP;
                                frameCounter = 0;
                                frameIndex = 0;
                                // drawPlayer shows the game-over or day-end poses while these are
                                // set, and those poses would replace the demo's.
                                gameOver = 0;
                                tankerLeaving = 0;
                                break;

                            case 5:
                                returnScreen = STATE_MENU;
                                screen = STATE_CREDITS;
                                break;

                            case 6:
                                GameMIDlet.instance.destroyApp(true);
                                break;

                            default:
                                break;
                        }
                    } else if (keyMask == 0x4) {
                        moveMainMenu(2);
                    } else if (keyMask == 0x80) {
                        moveMainMenu(3);
                    }
                    clearKeys();
                }
                break;

            case STATE_HELP:

                drawBackground();
                drawMilkTank(slotPos[0][0][0], slotPos[0][0][1]);
                drawSellIcon(slotPos[5][0][0], slotPos[5][0][1]);
                drawNavButtons();
                if (keyDown) {
                    // -10 and -11 leave help at once. Keys 4 and 6 and the -6 and -7 keys move the
                    // highlight, while select, or -6 on the left button or -7 on the right one,
                    // presses the highlighted button. For example, with the right button
                    // highlighted, -6 only moves the highlight left, and a second -6 presses Back.
                    if (keyMask == 0x80000 || keyMask == 0x40000)
                        restoreScreen();
                    else if (keyMask != 0x200 && (navSide != 0 || keyMask != 0x8000)
                            && (navSide != 1 || keyMask != 0x4000)) {
                        if (keyMask == 0x10 || keyMask == 0x8000) {
                            navSide = 0;
                        } else if (keyMask == 0x20 || keyMask == 0x4000)
                            navSide = 1;
                    } else if (navSide == 0) {
                        // On the first page the left button is Quit; on other pages it goes back
                        // one page.
                        if (menuIndex == 0) {
                            restoreScreen();
                        } else {
                            if (--menuIndex < 0)
                                menuIndex = 0;
                            // Pages have different frame counts, so the frame restarts at 0. An
                            // old index could exceed the new page's rows: page 0 has 14 rows, page
                            // 1 only 12.
                            frameCounter = 0;
                            frameIndex = 0;
                        }
                    } else if (navSide == 1)
                        if (menuIndex == 5) {
                            restoreScreen();
                        } else {
                            if (++menuIndex == 6) {
                                menuIndex--;
                            }
                            frameCounter = 0;
                            frameIndex = 0;
                        }
                    clearKeys();
                }
                // Every page draws its four lines at y 135, 149, 163 and 177.
                for (int row = 0; row < 4; row++)
                    drawText(HELP_PAGES[menuIndex][row], 88, 135 + 14 * row, (byte) 0, ALIGN_CENTER);

                // A Quit or a -10 or -11 key has already restored the screen and, for the pause
                // screen, the saved cursor and carry state. Without the screen checks the demo
                // would overwrite them again.
                if (menuIndex == 0 && screen == STATE_HELP) {
                    // The demos write the live play fields (cursor, actionType, bucket) on each
                    // frame and draw through the same helpers as play.
                    cursorCol = stepPlan[menuIndex][frameIndex][0];
                    cursorRow = stepPlan[menuIndex][frameIndex][1];
                    actionType = ACTION_NONE;
                    // Page 0 shows walking: one manger with one food unit, one empty manger, and
                    // two cows of weight 3.
                    drawFeedBar(slotPos[3][1][0], slotPos[3][1][1], (byte) 1);
                    drawFeedBar(slotPos[3][2][0], slotPos[3][2][1], (byte) 0);
                    drawCowPart(slotPos[2][1][0], slotPos[2][1][1], 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
                    drawCowPart(slotPos[2][2][0], slotPos[2][2][1], 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
                    drawPlayer();
                } else if (menuIndex == 1 && screen == STATE_HELP) {
                    cursorCol = stepPlan[menuIndex][frameIndex][0];
                    cursorRow = stepPlan[menuIndex][frameIndex][1];
                    actionType = stepPlan[menuIndex][frameIndex][2];
                    byte byte1 = stepPlan[menuIndex][frameIndex][3];
                    // A nonzero carry count shows a milk bucket on page 1 and a food bucket on
                    // page 2.
                    carryCount = stepPlan[menuIndex][frameIndex][4];
                    if (carryCount > 0)
                        carryMode = 2;
                    else
                        carryMode = 0;
                    // The help bucket sits at y 70 instead of the play screen's y 126.
                    drawBucket((short) 8, (short) 70);
                    drawFeedBar(slotPos[3][1][0], slotPos[3][1][1], (byte) 1);
                    drawCowPart(slotPos[2][1][0], slotPos[2][1][1], 37, 28, byte1, 24, -2, 0, -5, 6, 0, true);
                    drawPlayer();
                } else if (menuIndex == 2 && screen == STATE_HELP) {
                    cursorCol = stepPlan[menuIndex][frameIndex][0];
                    cursorRow = stepPlan[menuIndex][frameIndex][1];
                    actionType = stepPlan[menuIndex][frameIndex][2];
                    byte byte2 = stepPlan[menuIndex][frameIndex][3];
                    carryCount = stepPlan[menuIndex][frameIndex][4];
                    if (carryCount > 0)
                        carryMode = 1;
                    else
                        carryMode = 0;
                    drawBucket((short) 8, (short) 70);
                    // The manger fills as the scripted food level rises.
                    drawFeedBar(slotPos[3][1][0], slotPos[3][1][1], byte2);
                    drawCowPart(slotPos[2][1][0], slotPos[2][1][1], 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
                    drawPlayer();
                } else if (menuIndex == 3 && screen == STATE_HELP) {
                    // Page 3 has no player movement. stepPlan[3] holds only the cow's weight,
                    // stepping 3 to 8 and then 0, the same values updateCows and ageCows produce.
                    // The offsets below mirror drawCowSprite for 6, 7, 8 and 0 without a cow
                    // object.
                    cursorCol = 1;
                    cursorRow = 1;
                    actionType = ACTION_NONE;
                    byte byte3 = stepPlan[menuIndex][frameIndex][0];
                    drawFeedBar(slotPos[3][1][0], slotPos[3][1][1], (byte) 3);
                    int j = slotPos[2][1][0];
                    int l = slotPos[2][1][1];
                    int j1 = 37;
                    int l1 = 28;
                    int j2 = 24;
                    int l2 = -2;
                    int j3 = -5;
                    int l3 = 6;
                    boolean flag2 = true;
                    int byte4 = 0;
                    if (byte3 == 6 || byte3 == 7 || byte3 == 8) {
                        if (byte3 == 6) {
                            drawCowPart(j, l, j1, l1, (byte) 5, j2, l2, byte4, j3, l3, 0, false);
                            j += 12;
                            l -= 8;
                            j1 = 31;
                            l1 = 26;
                        } else if (byte3 == 7) {
                            drawCowPart(j, l, j1, l1, (byte) 3, j2, l2, byte4, j3, l3, 0, false);
                            j += 4;
                            l -= 16;
                            j1 = 43;
                            l1 = 41;
                        } else if (byte3 == 8) {
                            drawCowPart(j, l, j1, l1, (byte) 1, j2, l2, byte4, j3, l3, 0, false);
                            j--;
                            l -= 20;
                            j1 = 48;
                            l1 = 45;
                        }
                        l2 += 7;
                        l3 += 12;
                        byte4 = 1;
                        flag2 = false;
                    } else if (byte3 == 0) {
                        l2 += 7;
                        l3 += 14;
                        byte4 = 1;
                    }
                    drawCowPart(j, l, j1, l1, byte3, j2, l2, byte4, j3, l3, 0, flag2);
                    drawPlayer();
                } else if (menuIndex == 4 && screen == STATE_HELP) {
                    // stepPlan[4] rows are {cursorCol, cursorRow, actionType, first cow weight,
                    // second cow weight}. A weight of 0 lowers the mark as in drawCowSprite.
                    cursorCol = stepPlan[menuIndex][frameIndex][0];
                    cursorRow = stepPlan[menuIndex][frameIndex][1];
                    actionType = stepPlan[menuIndex][frameIndex][2];
                    byte byte5 = stepPlan[menuIndex][frameIndex][3];
                    byte byte6 = stepPlan[menuIndex][frameIndex][4];
                    drawFeedBar(slotPos[3][1][0], slotPos[3][1][1], (byte) 3);
                    drawFeedBar(slotPos[3][2][0], slotPos[3][2][1], (byte) 0);
                    int k1 = 24;
                    int i2 = -2;
                    int k2 = -5;
                    int i3 = 6;
                    int k3 = 0;
                    if (byte5 == 0) {
                        i2 += 7;
                        i3 += 14;
                        k3 = 1;
                    }
                    int l9 = 24;
                    int i10 = -2;
                    int j10 = -5;
                    int k10 = 6;
                    int l10 = 0;
                    if (byte6 == 0) {
                        i10 += 7;
                        k10 += 14;
                        l10 = 1;
                    }
                    drawCowPart(slotPos[2][1][0], slotPos[2][1][1], 37, 28, byte5, k1, i2, k3, k2, i3, 0, true);
                    drawCowPart(slotPos[2][2][0], slotPos[2][2][1], 37, 28, byte6, l9, i10, l10, j10, k10, 0, true);
                    drawPlayer();
                } else if (menuIndex == 5) {
                    for (int i1 = 0; i1 < 4; i1++)
                        drawText(HELP_PAGES[menuIndex + 1][i1], 88, 70 + 14 * i1, (byte) 0, ALIGN_CENTER);

                }
                break;

            case STATE_CREDITS:
                drawBackground();
                // Any key returns to the screen that Credits was opened from.
                for (int i = 0; i < 11; i++)
                    drawText(CREDITS_LINES[i], 88, 60 + 14 * i, (byte) 1, ALIGN_CENTER);

                if (keyDown) {
                    screen = returnScreen;
                    clearKeys();
                }
                break;

            case STATE_PAUSE:
                drawPauseScreen();
                if (keyDown) {
                    // Resume stops any sound before play continues. Quit goes to the menu, where
                    // Load game uses the counts last saved at a buy screen or a new game.
                    if (keyMask == 0x200) {
                        if (pauseSelection == 0) {
                            stopSound();
                            screen = STATE_PLAY;
                        } else if (pauseSelection == 1) {
                            toggleSound();
                        } else if (pauseSelection == 2) {
                            returnScreen = STATE_PAUSE;
                            // Saved so that restoreScreen can undo what the help demos write.
                            savedCursorCol = cursorCol;
                            savedCursorRow = cursorRow;
                            savedCarryMode = carryMode;
                            savedCarryCount = carryCount;
                            savedActionType = actionType;
                            menuIndex = 0;
                            navSide = 1;
                            frameCounter = 0;
                            frameIndex = 0;
                            screen = STATE_HELP;
                        } else if (pauseSelection == 3) {
                            returnScreen = STATE_PAUSE;
                            screen = STATE_CREDITS;
                        } else if (pauseSelection == 4) {
                            screen = STATE_MENU;
                        }
                    } else if (keyMask == 0x4) {
                        movePauseMenu(2);
                    } else if (keyMask == 0x80)
                        movePauseMenu(3);
                    clearKeys();
                }
                break;

            case STATE_TRANSFER:
                // Phase 0 lets one frame pass. Phase 1 sleeps 500 ms and drops keys pressed in the
                // meantime, so the count-up starts only after that.
                if (transferPhase == 0) {
                    transferPhase++;
                } else if (transferPhase == 1) {
                    pause(HOLD_MS);
                    clearKeys();
                    transferPhase++;
                }
                // A key during the count adds all remaining points at once.
                if (keyDown && transferPoints > 0 && transferPhase == 2) {
                    money += transferPoints;
                    transferPoints = 0;
                    drawBackground();
                    drawScoreHeader();
                    drawTally();
                    clearKeys();
                } else if (transferPoints == 0) {
                    pause(HOLD_MS);
                    if (money > 9999)
                        screen = STATE_WIN;
                    else {
                        // pickMode also refreshes the surviving cows for the new day through
                        // rebuildCows.
                        pickMode();
                        screen = STATE_BUY;
                    }
                    clearKeys();
                } else {
                    drawBackground();
                    drawScoreHeader();
                    // One point moves per paint, so the count speed follows the paint rate.
                    if (transferPhase == 2)
                        tallyStep();
                    drawTally();
                }
                break;

            case STATE_BUY:
                drawBackground();
                drawScoreHeader();
                drawCoins();
                drawButtons();
                if (keyDown) {
                    // Select takes the highlighted option, the -6 key buys the highlighted item,
                    // and the -7 key confirms Exit.
                    if (keyMask == 0x200 || (keyMask == 0x8000 && buyChoice != 0)
                            || (keyMask == 0x4000 && buyChoice == 0)) {
                        if (buyChoice == 1 || (keyMask == 0x8000 && buyChoice == 1)) {
                            money -= buyCost[1];
                            // layoutCows adds one cow or one machine to the survivors, rebuilds
                            // the field and saves the new counts.
                            layoutCows(1, 0, true);
                        } else if (buyChoice == 2 || (keyMask == 0x8000 && buyChoice == 2)) {
                            money -= buyCost[2];
                            layoutCows(0, 1, true);
                        } else {
                            layoutCows(0, 0, true);
                        }
                        // Mode 2 resets only the day fields, which keeps money, lives and the cows
                        // just laid out.
                        resetGame((byte) 2);
                        screen = STATE_PLAY;
                    } else if (keyMask == 0x10 || keyMask == 0x8000) {
                        moveMenu(1);
                    } else if (keyMask == 0x20 || keyMask == 0x4000) {
                        moveMenu(0);
                    } else if (keyMask == 0x4) {
                        moveMenu(2);
                    } else if (keyMask == 0x80)
                        moveMenu(3);
                    clearKeys();
                }
                break;

            case STATE_WIN:
                drawBackground();
                drawHeader();
                drawText(CONGRATS_TITLE, 88, 75, (byte) 1, ALIGN_CENTER);
                drawText(BEST_MESSAGE, 88, 100, (byte) 0, ALIGN_CENTER);
                drawText(PRESS_ANY_KEY, 88, 177, (byte) 7, ALIGN_CENTER);
                if (keyDown) {
                    tallyCows = 0;
                    tallyMachines = 0;
                    cowBonus = 0;
                    milkBonus = 0;
                    finalScore = 0;
                    // Money counts one point for each unit, every surviving cow adds 100 and every
                    // machine 300. For example, two cows and one machine give cowBonus 200 and
                    // milkBonus 300.
                    pendingPoints = money;
                    for (int j1 = 4; j1 >= 0; j1--)
                        if (cows[j1] != null) {
                            if (cows[j1].active && !cows[j1].lost) {
                                tallyCows++;
                                cowBonus += buyCost[1];
                            }
                            if (cows[j1].hasMachine) {
                                tallyMachines++;
                                milkBonus += buyCost[2];
                            }
                        }

                    tallyPhase = 0;
                    screen = STATE_TALLY;
                    clearKeys();
                }
                break;

            case STATE_LOSE:
                drawBackground();
                drawHeader();
                drawText(GAME_OVER_TITLE, 88, 75, (byte) 1, ALIGN_CENTER);
                if (gameOver == 1)
                    drawText(NO_LIVES_MESSAGE, 88, 100, (byte) 0, ALIGN_CENTER);
                else
                    drawText(NO_COWS_MESSAGE, 88, 100, (byte) 0, ALIGN_CENTER);
                drawText(PRESS_ANY_KEY, 88, 177, (byte) 7, ALIGN_CENTER);
                // Draws a weight-0 cow picture with its lowered mark.
                drawCowPart(62, 120, 37, 28, (byte) 0, 24, 5, 1, -5, 20, 1, true);
                if (keyDown) {
                    // Same tally setup as the win screen.
                    tallyCows = 0;
                    tallyMachines = 0;
                    cowBonus = 0;
                    milkBonus = 0;
                    finalScore = 0;
                    pendingPoints = money;
                    for (int i1 = 4; i1 >= 0; i1--)
                        if (cows[i1] != null) {
                            if (cows[i1].active && !cows[i1].lost) {
                                tallyCows++;
                                cowBonus += buyCost[1];
                            }
                            if (cows[i1].hasMachine) {
                                tallyMachines++;
                                milkBonus += buyCost[2];
                            }
                        }

                    tallyPhase = 0;
                    screen = STATE_TALLY;
                    clearKeys();
                }
                break;

            case STATE_TOP_SCORES: {
                updateNameBlink();
                drawBackground();
                drawText(TOP_SCORE_TITLE, 88, 65, (byte) 1, ALIGN_CENTER);
                // k walks the stored rows separately from the drawn slot k1, so stored entries
                // below rankSlot move down one and the last stored entry drops out. For example,
                // rankSlot 1 draws stored row 0, then the new entry, then stored rows 1 to 3.
                int k = 0;
                for (int k1 = 0; k1 < 5; k1++) {
                    if (rankSlot == k1) {
                        String s1 = LETTERS[nameLetters[0]] + ""
                                + LETTERS[nameLetters[1]] + ""
                                + LETTERS[nameLetters[2]];
                        drawText("" + finalScore, 82, 74 + 14 * k1, (byte) 1, ANCHOR_RIGHT);
                        if (nameBlink)
                            drawText(s1, 94, 74 + 14 * k1, (byte) 1, ANCHOR_TOP_LEFT);
                        // scoreRows mirrors what is drawn, so OK saves exactly this table.
                        scoreRows[k1][0] = "" + finalScore;
                        scoreRows[k1][1] = "" + s1;
                    } else {
                        drawText(scoreNames[k][0], 82, 74 + 14 * k1, (byte) 0, ANCHOR_RIGHT);
                        drawText(scoreNames[k][1], 94, 74 + 14 * k1, (byte) 0, ANCHOR_TOP_LEFT);
                        scoreRows[k1][0] = scoreNames[k][0];
                        scoreRows[k1][1] = scoreNames[k][1];
                        k++;
                    }
                }

                if (nameEntry) {
                    // Letters sit at x 57, 67 and 77 and OK at 102. The field under letterCursor
                    // blinks, and the others stay grey.
                    if (letterCursor == 0) {
                        if (nameBlink)
                            drawText(LETTERS[nameLetters[0]], 57, 177, (byte) 1, ALIGN_CENTER);
                    } else {
                        drawText(LETTERS[nameLetters[0]], 57, 177, (byte) 0, ALIGN_CENTER);
                    }
                    if (letterCursor == 1) {
                        if (nameBlink)
                            drawText(LETTERS[nameLetters[1]], 67, 177, (byte) 1, ALIGN_CENTER);
                    } else {
                        drawText(LETTERS[nameLetters[1]], 67, 177, (byte) 0, ALIGN_CENTER);
                    }
                    if (letterCursor == 2) {
                        if (nameBlink)
                            drawText(LETTERS[nameLetters[2]], 77, 177, (byte) 1, ALIGN_CENTER);
                    } else {
                        drawText(LETTERS[nameLetters[2]], 77, 177, (byte) 0, ALIGN_CENTER);
                    }
                    if (letterCursor == 3) {
                        if (nameBlink)
                            drawText(OK_LABEL, 102, 177, (byte) 1, ALIGN_CENTER);
                    } else {
                        drawText(OK_LABEL, 102, 177, (byte) 0, ALIGN_CENTER);
                    }
                    if (keyDown) {
                        if (keyMask == 0x200) {
                            // Select on OK saves the table and reads it back into scoreNames;
                            // select on a letter moves to the next field.
                            if (letterCursor == 3) {
                                saveScores(scoreRows[0][0], scoreRows[0][1],
                                        scoreRows[1][0], scoreRows[1][1],
                                        scoreRows[2][0], scoreRows[2][1],
                                        scoreRows[3][0], scoreRows[3][1],
                                        scoreRows[4][0], scoreRows[4][1]);
                                loadStores(false, true);
                                nameEntry = false;
                                // With rankSlot -1 the table shows only the stored rows.
                                rankSlot = -1;
                                screen = STATE_TOP_SCORES;
                            } else {
                                moveLetterCursor(0);
                            }
                        } else if (keyMask == 0x10)
                            moveLetterCursor(1);
                        else if (keyMask == 0x20) {
                            moveLetterCursor(0);
                        } else if (keyMask == 0x4) {
                            changeLetter(2);
                        } else if (keyMask == 0x80) {
                            changeLetter(3);
                        }
                        clearKeys();
                    }
                } else {
                    // Without a new entry, any key returns to the main menu.
                    drawText(PRESS_ANY_KEY, 88, 177, (byte) 7, ALIGN_CENTER);
                    if (keyDown) {
                        screen = STATE_MENU;
                        clearKeys();
                    }
                }
                drawFarmerIcon();
                break;
            }

            case STATE_TALLY:
                // Same pattern as the transfer. Phase 0 draws, and phase 1 sleeps 1 s and drops
                // keys. Phase 2 counts up one point per frame, and countUpScore moves to phase 3
                // when done; a key jumps straight to the total. Phase 3 finds the rank, and phase
                // 4 sleeps 500 ms and opens the table.
                if (tallyPhase == 0)
                    tallyPhase++;
                else if (tallyPhase == 1) {
                    pause(LONG_DELAY_MS);
                    tallyPhase++;
                }
                // A key skips the count: all remaining parts go into finalScore and phase 3
                // follows.
                if (keyDown && tallyPhase == 2 && (pendingPoints > 0 || cowBonus > 0 || milkBonus > 0)) {
                    clearKeys();
                    finalScore += pendingPoints + cowBonus + milkBonus;
                    pendingPoints = 0;
                    cowBonus = 0;
                    milkBonus = 0;
                    tallyPhase++;
                    drawBackground();
                    drawHeader();
                    drawSummary();
                } else if (tallyPhase == 3) {
                    drawBackground();
                    drawHeader();
                    // Phase 3 decides whether the score enters the table.
                    findScoreRank();
                    drawSummary();
                    tallyPhase++;
                } else if (tallyPhase == 4) {
                    pause(MEDIUM_DELAY_MS);
                    if (nameEntry) {
                        // the rank was counted from the bottom of the table
                        rankSlot = (byte) (4 - rankSlot);
                        // Starts the editor at AAA with the first letter selected.
                        resetNameEntry();
                        if (soundOn == 1)
                            playSound(0);
                    }
                    screen = STATE_TOP_SCORES;
                    clearKeys();
                } else {
                    // Phases 0 to 2 only redraw; phase 2 also counts one point.
                    drawBackground();
                    drawHeader();
                    drawSummary();
                    if (tallyPhase == 2)
                        countUpScore();
                }
                break;

            case STATE_ERROR_MEMORY:
                // The error screens draw plain text and no images, and any key ends the
                // application.
                graphics.setClip(0, 0, PANEL_W, PANEL_H);
                graphics.setColor(COLOR_RED_2);
                graphics.drawString("ERROR:", 1, 1, ANCHOR_TOP_LEFT);
                graphics.drawString("Lack of memory.", 1, 15, ANCHOR_TOP_LEFT);
                graphics.drawString("Free space.", 1, 30, ANCHOR_TOP_LEFT);
                if (keyDown) {
                    GameMIDlet.instance.destroyApp(true);
                }
                break;

            case STATE_ERROR_REGISTER:
                graphics.setClip(0, 0, PANEL_W, PANEL_H);
                graphics.setColor(COLOR_RED_2);
                graphics.drawString("ERROR:", 1, 1, ANCHOR_TOP_LEFT);
                graphics.drawString("Register error.", 1, 15, ANCHOR_TOP_LEFT);
                graphics.drawString("Reinstall the game.", 1, 30, ANCHOR_TOP_LEFT);
                if (keyDown) {
                    GameMIDlet.instance.destroyApp(true);
                }
                break;
            case STATE_SPLASH_MEDIA:
                drawFadeImage(images.mediaImage, 43, 74);
                break;

            default:
                break;
        }
        painting = false;
    }

    /**
     * Leaves help for returnScreen. When that is the pause screen, it puts back the play fields
     * that were saved before help opened and that the demos overwrote.
     */
    static final void restoreScreen() {
        screen = returnScreen;
        if (screen == STATE_PAUSE) {
            cursorCol = savedCursorCol;
            cursorRow = savedCursorRow;
            carryMode = savedCarryMode;
            carryCount = savedCarryCount;
            actionType = savedActionType;
        }
    }

    static final void openStores() {
        scoreStore = openStore("Score");
        configStore = openStore("Config");
    }

    /**
     * Opens the named store, creating it if it doesn't exist, and returns null if that fails.
     */
    static final RecordStore openStore(String s1) {
        try {
            return RecordStore.openRecordStore(s1, true);
        } catch (RecordStoreException _ex) {
            return null;
        }
    }

    /**
     * flag reads the Config record and flag1 the Score record. Only the first record of each store
     * is used, and an empty store first gets defaults: no cows, no machines and sound on for
     * Config, a five-row table for Score. Any exception is swallowed, which leaves the fields not
     * yet reached unchanged.
     */
    static final void loadStores(boolean flag, boolean flag1) {
        try {
            if (flag) {
                RecordEnumeration re = configStore.enumerateRecords(null, null, false);
                byte abyte0[];
                int j;
                if (re.hasNextElement()) {
                    j = re.nextRecordId();
                    abyte0 = new byte[configStore.getRecordSize(j)];
                    configStore.getRecord(j, abyte0, 0);
                } else {
                    abyte0 = ShortRecordCodec.packRecord("0", "0", "1");
                    configStore.addRecord(abyte0, 0, abyte0.length);
                }
                re.destroy();
                // The three Config fields are decimal strings. A value that doesn't parse throws,
                // and the rest are skipped.
                savedBest = Integer.parseInt(ShortRecordCodec.decodeField0(abyte0));
                savedScore = Integer.parseInt(ShortRecordCodec.decodeField1(abyte0));
                soundOn = Integer.parseInt(ShortRecordCodec.decodeField2(abyte0));
            }
            if (flag1) {
                RecordEnumeration re = scoreStore.enumerateRecords(null, null, false);
                byte abyte1[];
                int k;
                if (re.hasNextElement()) {
                    k = re.nextRecordId();
                    abyte1 = new byte[scoreStore.getRecordSize(k)];
                    scoreStore.getRecord(k, abyte1, 0);
                } else {
                    // Default table, highest score first, which is the order findScoreRank
                    // expects.
                    abyte1 = FixedWidthCodec.packRecord("500", "MOO", "250",
                            "PIX", "200", "COW", "100", "HAY", "50", "OAT");
                    scoreStore.addRecord(abyte1, 0, abyte1.length);
                }
                re.destroy();
                scoreNames[0][0] = FixedWidthCodec.decodeField0(abyte1);
                scoreNames[0][1] = FixedWidthCodec.decodeField1(abyte1);
                scoreNames[1][0] = FixedWidthCodec.decodeField2(abyte1);
                scoreNames[1][1] = FixedWidthCodec.decodeField3(abyte1);
                scoreNames[2][0] = FixedWidthCodec.decodeField4(abyte1);
                scoreNames[2][1] = FixedWidthCodec.decodeField5(abyte1);
                scoreNames[3][0] = FixedWidthCodec.decodeField6(abyte1);
                scoreNames[3][1] = FixedWidthCodec.decodeField7(abyte1);
                scoreNames[4][0] = FixedWidthCodec.decodeField8(abyte1);
                scoreNames[4][1] = FixedWidthCodec.decodeField9(abyte1);
            }
        } catch (RecordStoreFullException e1) {
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the first Config record with the three fields. With no record nothing is written,
     * which is why the constructor's loadStores creates one first. Failures are ignored.
     */
    static final void saveStores(String s1, String s2, String s3) {
        try {
            RecordEnumeration re = configStore.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                int i = re.nextRecordId();
                byte abyte0[] = ShortRecordCodec.packRecord(s1, s2, s3);
                configStore.setRecord(i, abyte0, 0, abyte0.length);
            }
            re.destroy();
        } catch (RecordStoreFullException e1) {
        } catch (Exception e) {
        }
    }

    /**
     * Writes the ten fields, score then name for each row from the top, over the first Score
     * record.
     */
    static final void saveScores(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String s9, String s10) {
        try {
            RecordEnumeration re = scoreStore.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                int i = re.nextRecordId();
                byte abyte0[] = FixedWidthCodec.packRecord(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10);
                scoreStore.setRecord(i, abyte0, 0, abyte0.length);
            }
            re.destroy();
        } catch (RecordStoreFullException e1) {
        } catch (Exception e) {
        }
    }

    /**
     * Sleeps the calling thread. Called from paint, it stalls drawing and the loop for ms
     * milliseconds. An interruption just ends the wait.
     */
    final void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception _ex) {
        }
    }

    /**
     * Flips soundOn, stops any playing sound when turning sound off, and saves the setting
     * together with the current counts.
     */
    final void toggleSound() {
        if (soundOn == 1) {
            soundOn = 0;
            stopSound();
        } else {
            soundOn = 1;
        }
        saveStores(savedBest + "", savedScore + "", soundOn
                + "");
    }

    /**
     * Consumes the pending key so keyPressed accepts the next one.
     */
    static final void clearKeys() {
        keyDown = false;
        keyMask = 0;
    }

    /**
     * Also resets the clip to the full screen before filling.
     */
    static final void fillScreen(int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, PANEL_W, PANEL_H);
        graphics.fillRect(0, 0, PANEL_W, PANEL_H);
    }

    /**
     * byte0 picks the colour and font: face 0 is the system face, style 0 plain and 1 bold, size 8
     * small and 0 medium. An unknown style keeps the previous colour and font. byte1 is the
     * anchor.
     */
    static final void drawText(String s1, int i, int j, byte byte0, byte byte1) {
        switch (byte0) {
            case 0:
                graphics.setColor(COLOR_GREY_TEXT);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 1:
                graphics.setColor(COLOR_WHITE_2);
                graphics.setFont(Font.getFont(0, 1, 8));
                break;

            case 2:
                graphics.setColor(COLOR_BLACK_2);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 3:
                graphics.setColor(COLOR_WHITE_3);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 4:
                graphics.setColor(COLOR_BLACK_3);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 5:
                graphics.setColor(COLOR_WHITE_4);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 6:
                graphics.setColor(COLOR_GREY_TEXT);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 7:
                graphics.setColor(COLOR_BLACK_2);
                graphics.setFont(Font.getFont(0, 0, 8));
                break;

            case 8:
                graphics.setColor(COLOR_GREY_TEXT);
                graphics.setFont(Font.getFont(0, 1, 0));
                break;

            case 9:
                graphics.setColor(COLOR_WHITE_5);
                graphics.setFont(Font.getFont(0, 1, 0));
                break;

            default:
                break;
        }
        graphics.drawString(s1, i, j, byte1);
    }

    /**
     * Moves to the next splash after 12 ticks (3 s), or after 8 ticks (2 s) if a key was pressed.
     * The order is LOGO, TITLE, MEDIA, LOADING, not the numeric order of the constants.
     */
    static final void drawFadeImage(Image image, int i, int j) {
        fillScreen(COLOR_WHITE_3);
        graphics.drawImage(image, i, j, ANCHOR_TOP_LEFT);
        if ((keyDown && frameCount >= 8L) || frameCount >= 12L) {
            if (screen == STATE_SPLASH_LOGO) {
                screen = STATE_SPLASH_TITLE;
            } else if (screen == STATE_SPLASH_TITLE) {
                screen = STATE_SPLASH_MEDIA;
            } else if (screen == STATE_SPLASH_MEDIA) {
                screen = STATE_SPLASH_LOADING;
            }
            frameCount = 0L;
            clearKeys();
        }
    }

    /**
     * Moves on after 8 ticks, key or not. screen++ relies on STATE_MENU being
     * STATE_SPLASH_LOADING + 1.
     */
    final void drawTransition(Image image, int i, int j, Image image1, int x, int y) {
        fillScreen(COLOR_WHITE_3);
        graphics.drawImage(image, i, j, ANCHOR_TOP_LEFT);
        graphics.drawImage(image1, x, y, ANCHOR_TOP_LEFT);
        if ((keyDown && frameCount >= 8L) || frameCount >= 8L) {
            screen++;
            frameCount = 0L;
            // Sound 1 marks reaching the menu.
            if (soundOn == 1)
                playSound(1);
            clearKeys();
        }
    }

    /**
     * Draws the background, two posts and the title image, then the entries.
     */
    static final void drawMainMenuFrame() {
        drawBackground();
        graphics.drawImage(images.stickImage, 26, 156, ANCHOR_TOP_LEFT);
        graphics.drawImage(images.stickImage, 143, 156, ANCHOR_TOP_LEFT);
        graphics.drawImage(images.titleImage, 5, 162, ANCHOR_TOP_LEFT);
        drawMainMenu();
    }

    static final void drawMainMenu() {
        int k = 0;
        // without saved cows the "Load game" entry is skipped
        if (savedBest == 0)
            k = 1;
        if (mainSelection == -1)
            mainSelection = k;
        // Rows keep their index-based y even when Load game is hidden, so New Game stays at y 65
        // and becomes the first visible row.
        for (int j = k; j < 7; j++) {
            String s1 = "";
            if (j == 2) {
                if (soundOn == 0) {
                    s1 = OFF_SUFFIX;
                } else {
                    s1 = ON_SUFFIX;
                }
            }
            String s2 = MAIN_MENU_ITEMS[j] + s1;
            int i = 8;
            if (mainSelection == j)
                i = 9;
            drawText(s2, 49, 50 + 15 * j, (byte) i, ANCHOR_TOP_LEFT);
        }

        // The selector sits left of the chosen row, placed with the same y formula.
        drawSelector(30, 50 + 15 * mainSelection);
    }

    static final void drawPauseScreen() {
        drawBackground();
        drawPauseMenu();
    }

    static final void drawPauseMenu() {
        // Same layout as the main menu, with five rows and none hidden.
        int j = 0;
        if (pauseSelection == -1)
            pauseSelection = j;
        for (int i = j; i < 5; i++) {
            String s1 = "";
            if (i == 1) {
                if (soundOn == 0) {
                    s1 = OFF_SUFFIX;
                } else {
                    s1 = ON_SUFFIX;
                }
            }
            String s2 = PAUSE_MENU_ITEMS[i] + s1;
            int k = 8;
            if (pauseSelection == i)
                k = 9;
            drawText(s2, 49, 50 + 15 * i, (byte) k, ANCHOR_TOP_LEFT);
        }

        drawSelector(30, 50 + 15 * pauseSelection);
    }

    /**
     * Lays out the tally: money at y 55, cows ×count at y 85 next to a cow picture, machines
     * ×count at y 120 next to a machine icon, and the total at y 145. The values shrink while
     * countUpScore moves them into the total.
     */
    final void drawSummary() {
        drawText(POINTS_LABEL, 30, 55, (byte) 6, ANCHOR_TOP_LEFT);
        drawText(EQUALS_LABEL, 115, 55, (byte) 6, ANCHOR_TOP_LEFT);
        drawText("" + pendingPoints, 155, 55, (byte) 6, ANCHOR_RIGHT);
        drawText(TIMES_LABEL + tallyCows, 90, 85, (byte) 6, ANCHOR_TOP_LEFT);
        drawText(EQUALS_LABEL, 115, 85, (byte) 6, ANCHOR_TOP_LEFT);
        drawText("" + cowBonus, 155, 85, (byte) 6, ANCHOR_RIGHT);
        drawText(TIMES_LABEL + tallyMachines, 90, 120, (byte) 6, ANCHOR_TOP_LEFT);
        drawText(EQUALS_LABEL, 115, 120, (byte) 6, ANCHOR_TOP_LEFT);
        drawText("" + milkBonus, 155, 120, (byte) 6, ANCHOR_RIGHT);
        drawText(PLUS_LABEL, 105, 132, (byte) 6, ANCHOR_TOP_LEFT);
        graphics.drawLine(120, 138, 155, 138);
        drawText(TOTAL_LABEL, 30, 145, (byte) 6, ANCHOR_TOP_LEFT);
        drawText(EQUALS_LABEL, 115, 145, (byte) 6, ANCHOR_TOP_LEFT);
        drawText("" + finalScore, 155, 145, (byte) 6, ANCHOR_RIGHT);
        drawCowPart(30, 75, 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
        drawMachineIcon(47, 113);
    }

    /**
     * Frames the chosen item; Exit gets no frame.
     */
    static final void drawBuyMarker() {
        if (buyChoice == 1)
            drawButtonRect(1);
        else if (buyChoice == 2)
            drawButtonRect(2);
    }

    /**
     * Style 3 (white) marks the active label and style 2 (black) the other. A chosen item also
     * gets its frame.
     */
    static final void drawButtons() {
        if (buyChoice == 0) {
            drawText(EXIT_LABEL, 134, 176, (byte) 3, ALIGN_CENTER);
            drawText(BUY_LABEL, 42, 176, (byte) 2, ALIGN_CENTER);
        } else {
            drawText(EXIT_LABEL, 134, 176, (byte) 2, ALIGN_CENTER);
            drawText(BUY_LABEL, 42, 176, (byte) 3, ALIGN_CENTER);
            drawBuyMarker();
        }
    }

    /**
     * The labels match the key handler: the left button is Quit on page 0, the right button is
     * Quit on page 5.
     */
    static final void drawNavButtons() {
        String s1;
        if (menuIndex == 0)
            s1 = QUIT_LABEL;
        else
            s1 = BACK_LABEL;
        String s2;
        if (menuIndex == 5)
            s2 = QUIT_LABEL;
        else
            s2 = NEXT_LABEL;
        graphics.setClip(0, 0, PANEL_W, PANEL_H);
        // The highlighted side is drawn in white.
        if (navSide == 0) {
            drawText(s1, 8, 190, (byte) 3, ANCHOR_TOP_LEFT);
            drawText(s2, 168, 190, (byte) 2, ANCHOR_RIGHT);
        } else if (navSide == 1) {
            drawText(s1, 8, 190, (byte) 2, ANCHOR_TOP_LEFT);
            drawText(s2, 168, 190, (byte) 3, ANCHOR_RIGHT);
        }
    }

    /**
     * Two nested rectangles make a 2 px white frame. For option 1 the inner one is drawRect(10,
     * 79, 60, 40) and the outer one drawRect(9, 78, 62, 42). The colour returns to black
     * afterwards.
     */
    static final void drawButtonRect(int j) {
        graphics.setColor(COLOR_WHITE);
        int i = buttonRect[0][j - 1];
        int k = buttonRect[1][j - 1];
        int l = buttonRect[2][j - 1];
        int i1 = buttonRect[3][j - 1];
        graphics.drawRect(i, k, l - 1, i1 - 1);
        graphics.drawRect(i - 1, k - 1, l + 1, i1 + 1);
        graphics.setColor(0);
    }

    static final void drawHeader() {
        graphics.drawImage(images.headerImage, 4, 17, ANCHOR_TOP_LEFT);

    }

    static final void drawScoreHeader() {
        drawHeader();
        graphics.drawImage(images.tileImage, 10, 38, ANCHOR_TOP_LEFT);
    }

    /**
     * Shows the points still to transfer and the money total.
     */
    public void drawTally() {
        drawText(transferPoints + "", 105, 47, (byte) 4, ANCHOR_RIGHT);
        drawText(money + "", 162, 62, (byte) 5, ANCHOR_RIGHT);
    }

    public void drawCoins() {
        drawText(money + "", 162, 62, (byte) 5, ANCHOR_RIGHT);
    }

    /**
     * Draws the full background image, then covers everything below y 45 with the panel colour, so
     * only the top strip of the image remains visible.
     */
    static final void drawBackground() {
        graphics.setClip(0, 0, PANEL_W, PANEL_H);
        graphics.drawImage(images.backgroundImage, 0, 0, ANCHOR_TOP_LEFT);
        graphics.setColor(COLOR_PANEL_BG);
        graphics.fillRect(0, 45, 176, 163);
        graphics.setColor(0);
    }

    /**
     * The clip limits the side image to the 59×111 area at (0, 97).
     */
    static final void drawBanner() {
        graphics.setClip(0, 97, 59, 111);
        graphics.drawImage(images.panoramaImage, 0, 97, ANCHOR_TOP_LEFT);

    }

    /**
     * The player sheet has 30×30 frames. A game over shows lifeIconPos[0], and the end of day
     * alternates [1] and [2] on each leaveTimer tick. Otherwise the frame comes from cursorMoves at
     * the cursor, with the column shifted by colDelta[actionType] so an action borrows a
     * neighbouring column's pose. cursorCol plus that shift must stay within 0..5. For example, at
     * column 2, row 1 with actionType 5, cursorMoves[3][1] is {1, 0}, so the sheet is drawn 30 px
     * to the left.
     */
    static final void drawPlayer() {
        graphics.setClip(cowPos[cursorCol][cursorRow][0], cowPos[cursorCol][cursorRow][1], 30, 30);
        int i;
        int j;
        if (gameOver > 0) {
            i = lifeIconPos[0][0] * 30;
            j = lifeIconPos[0][1] * 30;
        } else if (tankerLeaving > 0) {
            // Odd leaveTimer values show frame [1] and even ones frame [2], so the pose alternates
            // every tick.
            if ((leaveTimer % 2) - 1 == 0) {
                i = lifeIconPos[1][0] * 30;
                j = lifeIconPos[1][1] * 30;
            } else {
                i = lifeIconPos[2][0] * 30;
                j = lifeIconPos[2][1] * 30;
            }
        } else {
            i = cursorMoves[cursorCol + colDelta[actionType]][cursorRow][0] * 30;
            j = cursorMoves[cursorCol + colDelta[actionType]][cursorRow][1] * 30;
        }
        graphics.drawImage(images.unitImage, cowPos[cursorCol][cursorRow][0] - i, cowPos[cursorCol][cursorRow][1] - j, ANCHOR_TOP_LEFT);
    }

    /**
     * Shows the player sheet frame at column 2, row 1 (60 px and 30 px into the sheet) at (20,
     * 40).
     */
    static final void drawFarmerIcon() {
        graphics.setClip(20, 40, 30, 30);
        graphics.drawImage(images.unitImage, -40, 10, ANCHOR_TOP_LEFT);
    }

    /**
     * Draws a cow at (i, j) from spritesImage with the clip trick: clip to a frame-sized
     * rectangle, then draw the whole sheet shifted by the frame's sheet position. type is the
     * weight and selects partOffset; (j1, k1) places the 13×6 piece chosen by type1, and (l, i1)
     * places the 21×23 mark chosen by l1, drawn only when flag is set. Weights 6 to 8 skip the
     * piece and the mark. For example, type 3 draws the sheet at (i, j - 28).
     */
    static final void drawCowPart(int i, int j, int width, int height, byte type, int l, int i1, int l1, int j1, int k1, int type1, boolean flag) {
        if (type != 6 && type != 7 && type != 8) {
            // The piece is drawn first so that the body covers it where they overlap.
            graphics.setClip(i + j1, j + k1, 13, 6);
            int i2 = sparkOffset[type1][0];
            int j2 = sparkOffset[type1][1];
            graphics.drawImage(images.spritesImage, i + j1 - i2, j + k1 - j2, ANCHOR_TOP_LEFT);
        }
        graphics.setClip(i, j, width, height);
        int k2 = partOffset[type][0];
        int l2 = partOffset[type][1];
        graphics.drawImage(images.spritesImage, i - k2, j - l2, ANCHOR_TOP_LEFT);
        if (type != 6 && type != 7 && type != 8 && flag) {
            graphics.setClip(i + l, j + i1, 21, 23);
            int i3 = markOffset[l1][0];
            int j3 = markOffset[l1][1];
            graphics.drawImage(images.spritesImage, i + l - i3, j + i1 - j3, ANCHOR_TOP_LEFT);
        }
    }

    /**
     * The cell's second index col maps to cows[5 - col]. Weight 6, 7 or 8 first draws a normal
     * body (part 5, 3 or 1), then a larger frame moved up and left. For example, 7 adds part 7 at
     * (i+4, j-16) in a 43×41 clip. Weight 0 lowers the mark 7 px and the 13×6 piece 14 px, and
     * uses mark variant 1.
     */
    static final void drawCowSprite(int i, int j, int row, int col) {
        byte byte0 = cows[6 - col - 1].weight;
        int l = 24;
        int i1 = -2;
        // A cow with food in its manger bobs its mark by 0 or 1 px; blinkCows toggles bob every 4
        // feed ticks.
        if (cows[6 - col - 1].food > 0 && !cows[6 - col - 1].lost)
            i1 += cows[6 - col - 1].bob;
        int j1 = -5;
        int k1 = 6;
        int l1 = 0;
        int width = 37;
        int height = 28;
        // mouth selects the piece variant in drawCowPart.
        byte mouth = cows[6 - col - 1].mouth;
        if (byte0 == 6 || byte0 == 7 || byte0 == 8) {
            if (byte0 == 6) {
                drawCowPart(i, j, width, height, (byte) 5, l, i1, l1, j1, k1, mouth, false);
                i += 12;
                j -= 8;
                width = 31;
                height = 26;
            } else if (byte0 == 7) {
                drawCowPart(i, j, width, height, (byte) 3, l, i1, l1, j1, k1, mouth, false);
                i += 4;
                j -= 16;
                width = 43;
                height = 41;
            } else if (byte0 == 8) {
                drawCowPart(i, j, width, height, (byte) 1, l, i1, l1, j1, k1, mouth, false);
                i--;
                j -= 20;
                width = 48;
                height = 45;
            }
            i1 += 7;
            k1 += 12;
            l1 = 1;
        } else if (byte0 == 0) {
            i1 += 7;
            k1 += 14;
            l1 = 1;
        }
        // tailFrame and dripFrame are 1-based. chooseCowAction starts them at 8 and blinkCows
        // steps them in the same tick, so the value here is at most 7, matching the 7 rows of
        // tailOffset and dripOffset.
        if (cows[6 - col - 1].tailFrame > 0) {
            byte byte1 = cows[6 - col - 1].tailFrame;
            int j2 = tailOffset[byte1 - 1][0];
            int k2 = tailOffset[byte1 - 1][1];
            graphics.setClip(i - 2, j + 12, 8, 16);
            graphics.drawImage(images.spritesImage, i - 2 - j2, j + 12 - k2, ANCHOR_TOP_LEFT);
        }
        if (cows[6 - col - 1].dripFrame > 0) {
            byte byte2 = cows[6 - col - 1].dripFrame;
            int l2 = dripOffset[byte2 - 1][0];
            int i3 = dripOffset[byte2 - 1][1];
            // The drop falls as dripFrame counts down: its y offset is 13 at frame 7, 17 at frame
            // 6, 20 at frame 5 and 22 from frame 4 down.
            if (byte2 == 7) {
                graphics.setClip(i - 3, j + 13, 5, 4);
                graphics.drawImage(images.spritesImage, i - 3 - l2, j + 13 - i3, ANCHOR_TOP_LEFT);
            } else if (byte2 == 6) {
                graphics.setClip(i - 3, j + 17, 5, 4);
                graphics.drawImage(images.spritesImage, i - 3 - l2, j + 17 - i3, ANCHOR_TOP_LEFT);
            } else if (byte2 == 5) {
                graphics.setClip(i - 3, j + 20, 5, 4);
                graphics.drawImage(images.spritesImage, i - 3 - l2, j + 20 - i3, ANCHOR_TOP_LEFT);
            } else if (byte2 <= 4) {
                graphics.setClip(i - 3, j + 22, 5, 4);
                graphics.drawImage(images.spritesImage, i - 3 - l2, j + 22 - i3, ANCHOR_TOP_LEFT);
            }
        }
        // The body is drawn last, together with the mark.
        drawCowPart(i, j, width, height, byte0, l, i1, l1, j1, k1, mouth, true);
    }

    /**
     * Draws the manger icon, then one 6×3 orange block per food unit, stacked from the bottom:
     * unit 1 at j + 13, unit 4 at j + 4. handleAction keeps food at 4 or below.
     */
    static final void drawFeedBar(int i, int j, byte byte0) {
        graphics.setClip(i, j, 16, 24);
        int j1 = iconOffset[0][0];
        int k1 = iconOffset[0][1];
        graphics.drawImage(images.spritesImage, i - j1, j - k1, ANCHOR_TOP_LEFT);
        graphics.setColor(COLOR_ORANGE);
        for (byte byte1 = 0; byte1 < byte0; byte1++)
            graphics.fillRect(i + 5, j + 16 - 3 * (byte1 + 1), 6, 3);

        graphics.setColor(0);
    }

    static final void drawMachine(int i, int j, int row, int col) {
        // The colour set here is used by the final fillRect as the lamp: red while the machine
        // runs and play is not frozen, blue otherwise.
        if (cows[6 - col - 1].machineOn == 1 && !cows[6 - col - 1].lost && cows[6 - col - 1].active && tankerLeaving == 0 && gameOver == 0) {
            graphics.setColor(COLOR_RED);
        } else {
            graphics.setColor(COLOR_BLUE);
        }
        int byte0;
        // Machines in cells up to milkRow swing with swingPhase, and later ones use swingPhase2.
        // For example, a running machine for cows[2] gives milkRow 3, so the machines in cells 1
        // to 3 animate.
        if (col <= milkRow)
            byte0 = swingPhase;
        else
            byte0 = swingPhase2;
        int j1;
        // The fixed gauge at (50, 23) moves whenever any machine ran this tick.
        if (milkRow > 0)
            j1 = swingPhase;
        else
            j1 = swingPhase2;
        graphics.setClip(50, 23, 6, 30);
        graphics.drawImage(images.gaugeImage, 50 - (18 + 6 * j1), 23 - 18, ANCHOR_TOP_LEFT);
        int x = i - 24;
        int y = j - 13;
        graphics.setClip(x, y, 6, 30);
        graphics.drawImage(images.gaugeImage, x - 6 * byte0, y, ANCHOR_TOP_LEFT);
        int x2 = i - 18;
        int y2 = j + 11;
        graphics.setClip(x2, y2, 31, 6);
        // This strip's frame is the machine's own machineFrame, at 6 px per frame.
        graphics.drawImage(images.gaugeImage, x2 - 18, y2 - 6 * cows[6 - col - 1].machineFrame, ANCHOR_TOP_LEFT);
        graphics.setClip(i, j, 10, 17);
        int k1 = iconOffset[4][0];
        int l1 = iconOffset[4][1];
        graphics.drawImage(images.spritesImage, i - k1, j - l1, ANCHOR_TOP_LEFT);
        graphics.fillRect(i + 3, j + 3, 4, 5);
    }

    /**
     * Static machine picture for the tally: a blue lamp and frame 1 of the strip.
     */
    static final void drawMachineIcon(int i, int j) {
        graphics.setColor(COLOR_BLUE);
        int k = i - 18;
        int l = j + 11;
        graphics.setClip(k, l, 31, 6);
        graphics.drawImage(images.gaugeImage, k - 18, l - 6, ANCHOR_TOP_LEFT);
        graphics.setClip(i, j, 10, 17);
        int i1 = iconOffset[4][0];
        int j1 = iconOffset[4][1];
        graphics.drawImage(images.spritesImage, i - i1, j - j1, ANCHOR_TOP_LEFT);
        graphics.fillRect(i + 3, j + 3, 4, 5);
        graphics.setClip(0, 0, 128, 128);
    }

    /**
     * At the end of day the tank slides left by scrollOffset. bubbleFrame -1 hides the 3-frame, 14
     * px wide bubble that advanceDay starts at dayTimer 220.
     */
    static final void drawMilkTank(int i, int j) {
        if (tankerLeaving > 0)
            i -= scrollOffset;
        if (bubbleFrame + 1 != 0) {
            graphics.setClip(i + 42, j + 23, 14, 40);
            graphics.drawImage(images.bubbleImage, i + 42 - bubbleFrame * 14, j + 23, ANCHOR_TOP_LEFT);
        }
        graphics.setClip(i, j, 50, 40);
        int k = iconOffset[2][0];
        int l = iconOffset[2][1];
        graphics.drawImage(images.farmImage, i - k, j - l, ANCHOR_TOP_LEFT);
    }

    static final void drawSellIcon(int j, int k) {
        graphics.setClip(j, k, 36, 52);
        int l = iconOffset[1][0];
        int i1 = iconOffset[1][1];
        graphics.drawImage(images.farmImage, j - l, k - i1, ANCHOR_TOP_LEFT);
    }

    /**
     * Picks one of three 13×11 frames by blinkPhase, drawn one pixel above y, then lets blinkTimer
     * step the phase.
     */
    static final void drawSelector(int i, int j) {
        j--;
        graphics.setClip(i, j, 13, 11);
        int k = blinkPhase * 13;
        graphics.drawImage(images.selectorImage, i - k, j, ANCHOR_TOP_LEFT);
        blinkTimer();
    }

    /**
     * Fills one 3 px band per unit from the bottom up, each band at least as wide as the one
     * below. For example, carryCount 2 draws bands at y + 26 and y + 23. During cooldown all four
     * bands show in red; food is orange and milk white.
     */
    static final void drawBucket(short x, short y) {
        graphics.drawImage(images.bucketImage, x, y, ANCHOR_TOP_LEFT);
        if (carryCount != 0 || cooldown != 0) {
            int j = 0;
            byte byte0;
            if (cooldown > 0) {
                graphics.setColor(COLOR_RED_2);
                byte0 = 4;
            } else if (carryMode == 1) {
                graphics.setColor(COLOR_ORANGE);
                byte0 = carryCount;
            } else {
                graphics.setColor(COLOR_WHITE_3);
                byte0 = carryCount;
            }
            if (byte0 >= 1)
                graphics.fillRect(x + 5, y + 26, 20, 3);
            if (byte0 >= 2)
                graphics.fillRect(x + 4, y + 23, 22, 3);
            if (byte0 >= 3)
                graphics.fillRect(x + 3, y + 20, 24, 3);
            if (byte0 == 4)
                graphics.fillRect(x + 3, y + 17, 24, 3);
            graphics.setColor(0);
        }
    }

    /**
     * Moves left with the tank during the end of day.
     */
    public void drawEarnings() {
        int x = 34;
        if (tankerLeaving > 0)
            x -= scrollOffset;
        drawText(earnedPoints + "", x, 23, (byte) 4, ANCHOR_RIGHT);
    }

    public void drawMoney() {
        drawText(money + "", 41, 112, (byte) 4, ANCHOR_RIGHT);
    }

    /**
     * Draws one 17×17 icon per remaining life, 18 px apart along the given axis. For
     * example, livesLeft 2 with horizontalAxis draws icons at x 6 and 24, y 160.
     */
    public void drawLives(byte axis) {
        int x = 0;
        int y = 0;
        for (int i = 0; i < livesLeft; i++) {
            if (axis == horizontalAxis)
                x = LIFE_ICON_STEP;
            else if (axis == verticalAxis)
                y = LIFE_ICON_STEP;
            graphics.setClip(LIFE_ICON_X + x * i, LIFE_ICON_Y + y * i, LIFE_ICON_W, LIFE_ICON_H);
            graphics.drawImage(images.spritesImage, LIFE_ICON_X + x * i - LIFE_ICON_SHEET_X, LIFE_ICON_Y + y * i - LIFE_ICON_SHEET_Y, ANCHOR_TOP_LEFT);
        }
    }

    /**
     * Play input, called from keyPressed. Moves and actions are accepted only while no action pose
     * shows and neither a game over nor the end of day is counting down. The key is consumed in
     * every case. A refused action sets cooldown 2, which shows a red bucket and plays sound 6.
     */
    final void handleAction() {
        if (actionType == ACTION_NONE && gameOver == 0 && tankerLeaving == 0) {
            switch (keyMask) {
                case 0x4:
                    // Up and down need bit 1 of walkFlags in both the current and the target cell.
                    if (cursorRow != 0 && (walkFlags[cursorCol][cursorRow - 1] & 1) > 0 && (walkFlags[cursorCol][cursorRow] & 1) > 0)
                        cursorRow--;
                    // Repaints at once so the move shows without waiting for the loop.
                    repaint();
                    serviceRepaints();
                    break;

                case 0x10:
                    if (cursorCol != 0 && (walkFlags[cursorCol - 1][cursorRow] & 1) > 0)
                        cursorCol--;
                    repaint();
                    serviceRepaints();
                    break;

                case 0x20:
                    // True unless cursorCol is 5. A target cell with bit 2 is entered only when
                    // the current cell has no machine.
                    if (cursorCol - 6 + 1 != 0) {
                        if ((walkFlags[cursorCol + 1][cursorRow] & 1) > 0 || (walkFlags[cursorCol + 1][cursorRow] & 2) > 0 && (cellTypes[cursorCol][cursorRow] & 0x20) == 0)
                            cursorCol++;
                    }
                    repaint();
                    serviceRepaints();
                    break;

                case 0x80:
                    if (cursorRow - 6 + 1 != 0 && (walkFlags[cursorCol][cursorRow + 1] & 1) > 0 && (walkFlags[cursorCol][cursorRow] & 1) > 0)
                        cursorRow++;
                    repaint();
                    serviceRepaints();
                    break;

                case 0x200:
                    switch (cellTypes[cursorCol][cursorRow]) {
                        // Milking needs a bucket that is empty or already holds milk, and a cow
                        // that is not lost; the bucket holds up to 4 units. Each unit lowers the
                        // cow's weight and restarts its hunger count. A cow milked down to 0 is
                        // lost.
                        case 2:
                            if (carryMode != 0 && carryMode != 2 || cows[6 - cursorRow - 1].lost) {
                                cooldown = 2;
                            } else {
                                carryMode = 2;
                                if (carryCount < 4) {
                                    carryCount++;
                                    cows[6 - cursorRow - 1].hungerTicks = 0;
                                    cows[6 - cursorRow - 1].justMilked = 1;
                                    setActionType((byte) 5, (byte) 1);
                                    if (soundOn == 1)
                                        playSound(2);
                                    if (--cows[6 - cursorRow - 1].weight == 0)
                                        handleCowOutcome(STARVED, cows[6 - cursorRow - 1], cursorRow);
                                } else {
                                    cooldown = 2;
                                }
                            }
                            break;

                        // Putting food in a manger needs a food bucket and a manger below 4 units.
                        // The last unit returns the bucket to empty.
                        case 4:
                            if (carryMode != 1 || cows[6 - cursorRow - 1].food >= 4)
                                cooldown = 2;
                            else {
                                carryCount--;
                                if (carryCount == 0)
                                    carryMode = 0;
                                cows[6 - cursorRow - 1].food++;
                                setActionType((byte) 4, (byte) 1);
                                if (soundOn == 1)
                                    playSound(3);
                            }
                            break;

                        // Taking food needs an empty or food bucket and fewer than 4 units in it.
                        case 8:
                            if (carryMode != 0 && carryMode != 1) {
                                cooldown = 2;
                            } else {
                                carryMode = 1;
                                if (carryCount < 4) {
                                    carryCount++;
                                    setActionType((byte) 3, (byte) 1);
                                    if (soundOn == 1)
                                        playSound(2);
                                } else {
                                    cooldown = 2;
                                }
                            }
                            break;

                        // Delivering needs milk in the bucket and gives 10 points per unit.
                        case 16:
                            if (carryMode == 2) {
                                carryCount--;
                                if (carryCount == 0)
                                    carryMode = 0;
                                milkedCount++;
                                earnedPoints += 10;
                                setActionType((byte) 1, (byte) 1);
                                if (soundOn == 1)
                                    playSound(3);
                            } else {
                                cooldown = 2;
                            }
                            break;

                        // Toggles the machine. Starting it resets milkingTicks, so the first
                        // milking comes 4 ticks later.
                        case 32:
                            if (cows[6 - cursorRow - 1].machineOn == 0) {
                                cows[6 - cursorRow - 1].machineOn = 1;
                                cows[6 - cursorRow - 1].milkingTicks = 0;
                                setActionType((byte) 2, (byte) 1);
                                if (soundOn == 1)
                                    playSound(2);
                            } else {
                                cows[6 - cursorRow - 1].machineOn = 0;
                                setActionType((byte) 2, (byte) 1);
                                if (soundOn == 1)
                                    playSound(3);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                // *, #, -8, -50, the -6 and -7 keys, and -10 and -11 all open the pause screen.
                case 0x400:
                case 0x800:
                case 0x1000:
                case 0x2000:
                case 0x4000:
                case 0x8000:
                case 0x40000:
                case 0x80000:
                    pauseRequested = true;
                    screen = STATE_PAUSE;
                    break;

                default:
                    break;
            }
            // Sound 6 plays whenever cooldown is still running after the key, including for a key
            // pressed within the 2 ticks after a refusal.
            if (cooldown > 0 && soundOn == 1) {
                playSound(6);
            }
        }
        clearKeys();
    }

    /**
     * One play tick for every cow that is active and not lost. A cow with a running milking
     * machine (hasMachine and machineOn 1) is milked every 4 ticks for 10 points. It eats one food
     * unit per 64 ticks (16 feedTicks × 4 feedCounts, 16 s). A cow without a running machine
     * behaves by its manger. With an empty manger, hungerTicks counts 16 ticks (4 s) and then
     * lowers weight; reaching 0 loses the cow. With food present, weight rises every 16 ticks and
     * reaching 6 loses the cow. Every fourth such step also eats a unit.
     */
    static final void updateCows() {
        for (int i = 0; i < 5; i++) {
            ActorState actorState = cows[i];
            // j records an outcome for handleCowOutcome: 0 starved, 6 overfed, 3 none.
            int j = 3;
            if (actorState.lost || !actorState.active)
                continue;
            // A running machine takes over from the manger logic, so such a cow never gains
            // weight.
            if (actorState.hasMachine && actorState.machineOn == 1) {
                if (++actorState.milkingTicks == 4) {
                    actorState.milkingTicks = 0;
                    actorState.justMilked = 1;
                    milkedCount++;
                    earnedPoints += 10;
                    actorState.hungerTicks = 0;
                    if (--actorState.weight == 0) {
                        handleCowOutcome(STARVED, actorState, 6 - i - 1);
                    }
                }
                if (actorState.food != 0 && ++actorState.feedTick == 16) {
                    actorState.feedTick = 0;
                    if (++actorState.feedCount == 4) {
                        actorState.feedCount = 0;
                        actorState.food--;
                    }
                }
            } else {
                if (actorState.food == 0) {
                    actorState.feedTick = 0;
                    actorState.feedCount = 0;
                    if (++actorState.hungerTicks == 16) {
                        actorState.hungerTicks = 0;
                        if (--actorState.weight == 0) {
                            j = 0;
                        }
                    }
                } else {
                    int l = 2;
                    actorState.speed++;
                    actorState.speed %= l;
                    if (++actorState.feedTick == 16) {
                        actorState.feedTick = 0;
                        // A cow milked since the last feed step neither gains weight nor eats on
                        // this step; justMilked is cleared instead.
                        if (actorState.justMilked == 1) {
                            actorState.justMilked = 0;
                        } else {
                            if (++actorState.weight == 6) {
                                j = 6;
                            } else {
                                j = 3;
                            }
                            if (++actorState.feedCount == 4) {
                                actorState.feedCount = 0;
                                actorState.food--;
                            }
                        }
                    }
                }
                if (j == 0 || j == 6) {
                    handleCowOutcome((byte) j, actorState, 6 - i - 1);
                }
            }
        }
        // advanceDay counts dayTimer up to 240 ticks of 250 ms, about 60 s, and the day ends on
        // this check. updateCows runs only while neither a game over nor the end of day is
        // counting down, so this fires once per day.
        if (dayTimer == DAY_TICKS) {
            tankerLeaving = 1;
            leaveTimer = 16;
            if (soundOn == 1)
                playSound(5);
        }
    }

    /**
     * Counts actionTimer down once per tick and clears the pose once the timer is already 0.
     */
    static final void updateActionTimer() {
        if (actionTimer != 0) {
            actionTimer--;
        } else {
            actionType = ACTION_NONE;
        }
    }

    /**
     * Weights 6, 7 and 8 step one per tick and then become 0, playing the large frames
     * drawCowSprite draws for those values.
     */
    static final void ageCows() {
        for (int row = 4; row >= 0; row--) {
            byte byte0 = cows[row].weight;
            if (byte0 == 6) {
                cows[row].weight++;
            } else if (byte0 == 7) {
                cows[row].weight++;
            } else if (byte0 == 8)
                cows[row].weight = 0;
        }

    }

    /**
     * Runs one idle animation per cow at a time, stepping an active mouth, drip or tail first, in
     * that order. Otherwise a random number from 1 to 100 may start one: 1 to 9 opens the mouth
     * for a tick, 10 to 12 starts the tail, 13 starts the drip. Together with blinkCows a tail or
     * drip steps by two per tick, so it is drawn as 7, 5, 3, 1 and then gone.
     */
    static final void chooseCowAction() {
        for (int row = 4; row >= 0; row--)
            if (cows[row].active && !cows[row].lost) {
                if (cows[row].mouth > 0) {
                    cows[row].mouth--;
                } else if (cows[row].dripFrame > 0) {
                    cows[row].dripFrame--;
                } else if (cows[row].tailFrame > 0) {
                    cows[row].tailFrame--;
                } else {
                    int j = random.nextInt();
                    // Integer.MIN_VALUE stays negative when negated; its remainder then gives -47,
                    // which still opens the mouth.
                    if (j < 0)
                        j = -j;
                    j = (j % 100) + 1;
                    if (j < 10)
                        cows[row].mouth = 1;
                    else if (j < 13)
                        cows[row].tailFrame = 8;
                    else if (j < 14)
                        cows[row].dripFrame = 8;
                }
            }

    }

    /**
     * Steps tail and drip once more per tick, and toggles bob whenever feedTick is a multiple of
     * 4. With an empty manger feedTick stays 0, so bob toggles every tick but is not drawn then.
     */
    static final void blinkCows() {
        for (int row = 4; row >= 0; row--)
            if (cows[row].active) {
                if (cows[row].tailFrame > 0)
                    cows[row].tailFrame--;
                if (cows[row].dripFrame > 0)
                    cows[row].dripFrame--;
                if (cows[row].feedTick % 4 == 0) {
                    if (cows[row].bob == 0)
                        cows[row].bob = 1;
                    else
                        cows[row].bob = 0;
                }
            }

    }

    /**
     * With a timer of 1, the pose lasts until the second tick after, when updateActionTimer clears
     * it. handleAction ignores input until then.
     */
    static final void setActionType(byte byte0, byte byte1) {
        actionType = byte0;
        actionTimer = byte1;
    }

    /**
     * blinkPhase counts 2, 1, 0 and wraps back to 2, one step per 150 ms.
     */
    static final void blinkTimer() {
        long l = System.currentTimeMillis();
        if (BLINK_MS <= l - blinkTick) {
            blinkTick = l;
            if (--blinkPhase < 0)
                blinkPhase = 2;
        }
    }

    /**
     * Moves at most one pixel per call and per 50 ms, so the slide speed stays fixed however often
     * run() passes.
     */
    static final void scrollTanker() {
        long l = System.currentTimeMillis();
        if (SHORT_DELAY_MS <= l - scrollTick) {
            scrollTick = l;
            scrollOffset++;
        }
    }

    /**
     * At dayTimer 220 the bubble appears at frame 0 and then cycles 1, 2, 0 each tick. dayTimer
     * keeps counting past 240 during the end of day.
     */
    static final void advanceDay() {
        if (++dayTimer == 220)
            bubbleFrame = 0;
        else if (dayTimer > 220)
            bubbleFrame = (bubbleFrame + 1) % 3;
    }

    /**
     * swingPhase counts 0, 1, 2: the post-increment compares the old value, so after 2 it is set
     * back to 0. Each running, unfrozen machine steps its machineFrame the same way and raises
     * milkRow to its grid row, 5 - row.
     */
    static final void runMachines() {
        if ((swingPhase++) - 2 == 0)
            swingPhase = 0;
        for (int row = 4; row >= 0; row--)
            if (cows[row].hasMachine && ((cows[row].machineOn) - 1) == 0 && !cows[row].lost && cows[row].active && tankerLeaving == 0 && gameOver == 0) {
                if (((cows[row].machineFrame++) - 2) == 0)
                    cows[row].machineFrame = 0;
                if (milkRow - (5 - row) < 0)
                    milkRow = 5 - row;
            }

    }

    static final void decayCooldown() {
        if (cooldown > 0)
            cooldown--;
    }

    /**
     * 2 moves up and 8 moves down, wrapping between the first visible entry and Quit.
     */
    static final void moveMainMenu(int i) {
        int j = 0;
        if (savedBest == 0)
            j = 1;
        if (i == 2) {
            if (mainSelection > j)
                mainSelection--;
            else
                mainSelection = 6;
        } else if (i == 3) {
            if (mainSelection < 6)
                mainSelection++;
            else
                mainSelection = j;
        }
    }

    /**
     * Wraps over all five entries.
     */
    static final void movePauseMenu(int i) {
        if (i == 2) {
            if (pauseSelection > 0)
                pauseSelection--;
            else
                pauseSelection = 4;
        } else if (i == 3) {
            if (pauseSelection < 4)
                pauseSelection++;
            else
                pauseSelection = 0;
        }
    }

    /**
     * Walks the stored scores from the bottom and counts those that finalScore beats strictly,
     * stopping at the first one it doesn't beat; rankSlot ends as that count minus 1. With 500,
     * 250, 200, 100, 50 and a score of 220, it beats 50, 100 and 200, so rankSlot is 2, and 4 - 2
     * places the entry third. A tie does not enter the table.
     */
    final void findScoreRank() {
        rankSlot = -1;
        nameEntry = false;
        for (int row = 4; row >= 0; row--) {
            int j;
            try {
                j = Integer.parseInt(scoreNames[row][0]);
            } catch (Exception _ex) {
                // A score that doesn't parse counts as 10000, so it is not beaten.
                j = 10000;
            }
            if (finalScore <= j)
                break;
            rankSlot++;
        }

        if (rankSlot >= 0)
            nameEntry = true;
    }

    /**
     * Moves one point per frame into finalScore: first from the money, then the cow bonus, then
     * the machine bonus. When all are 0 it advances tallyPhase.
     */
    static final void countUpScore() {
        if (pendingPoints != 0) {
            pendingPoints--;
            finalScore++;
        } else if (cowBonus != 0) {
            cowBonus--;
            finalScore++;
        } else if (milkBonus != 0) {
            milkBonus--;
            finalScore++;
        } else {
            tallyPhase++;
        }
    }

    /**
     * 1 moves left and 0 moves right within 0 to 3, without wrapping.
     */
    static final void moveLetterCursor(int i) {
        if (i == 1) {
            if (letterCursor > 0)
                letterCursor--;
        } else if (i == 0) {
            if (letterCursor < 3)
                letterCursor++;
        }
    }

    /**
     * 2 steps to the next letter and 3 to the previous one, wrapping over the 40 letters.
     */
    static final void changeLetter(int i) {
        if (i == 2) {
            if (nameLetters[letterCursor] < LETTER_COUNT - 1)
                nameLetters[letterCursor]++;
            else
                nameLetters[letterCursor] = 0;
        } else if (i == 3) {
            if (nameLetters[letterCursor] > 0)
                nameLetters[letterCursor]--;
            else
                nameLetters[letterCursor] = LETTER_COUNT - 1;
        }
    }

    /**
     * Also restarts the blink in its visible phase.
     */
    static final void resetNameEntry() {
        letterCursor = 0;
        nameLetters[0] = 0;
        nameLetters[1] = 0;
        nameLetters[2] = 0;
        nameLetters[3] = -1;
        nameBlink = true;
        nameBlinkTick = System.currentTimeMillis();
    }

    static final void updateNameBlink() {
        if (nameBlink && (System.currentTimeMillis() - nameBlinkTick) > 500L) {
            nameBlink = false;
            nameBlinkTick = System.currentTimeMillis();
        } else if (!nameBlink && (System.currentTimeMillis() - nameBlinkTick) > 250L) {
            nameBlink = true;
            nameBlinkTick = System.currentTimeMillis();
        }
    }

    /**
     * Survivors get a fresh state for the new day. Lost cows stay lost and are dropped by
     * layoutCows. Five cows or five machines disable that purchase.
     */
    static final void rebuildCows() {
        int j = 0;
        int k = 0;
        for (int row = 4; row >= 0; row--) {
            if (cows[row].active && !cows[row].lost) {
                j++;
                cows[row] = new ActorState(true, cows[row].hasMachine, (byte) 3, (byte) 1);
            }
            // Machines are counted even for lost cows, since their hasMachine stays set.
            if (cows[row].hasMachine)
                k++;
        }

        buyable[0] = true;
        if (j == 5)
            buyable[1] = false;
        else
            buyable[1] = true;
        if (k == 5)
            buyable[2] = false;
        else
            buyable[2] = true;
    }

    /**
     * Starts at buying a cow and steps 1, 2, 0 to the first option that is both buyable and
     * affordable. Exit always qualifies, so the loop ends. For example, with money 50 both items
     * cost too much and Exit is chosen.
     */
    static final void pickMode() {
        rebuildCows();
        for (buyChoice = 1; !buyable[buyChoice] || (money < buyCost[buyChoice] && buyChoice != 0); buyChoice = (buyChoice + 1) % 3)
            ;
    }

    /**
     * i 0 (right) and i 1 (left) switch between Exit and the items: from Exit, 0 searches forward
     * and 1 backward for a valid item, and from an item both go to Exit. i 2 (up) and i 3 (down)
     * step among valid items only, skipping 0, and do nothing on Exit. With only one valid item,
     * the search comes back to it.
     */
    static final void moveMenu(int i) {
        if (i == 0) {
            if (buyChoice == 0) {
                do
                    buyChoice = (buyChoice + 1) % 3;
                while (!buyable[buyChoice] || (money < buyCost[buyChoice] && buyChoice != 0));
            } else {
                buyChoice = 0;
            }
        } else if (i == 1) {
            if (buyChoice == 0) {
                do {
                    if (buyChoice == 0)
                        buyChoice = 2;
                    else
                        --buyChoice;
                } while (!buyable[buyChoice] || (money < buyCost[buyChoice] && buyChoice != 0));
            } else {
                buyChoice = 0;
            }
        } else if (i == 2) {
            if (buyChoice == 0) {
                ;
            } else {
                do {
                    if (buyChoice == 0)
                        buyChoice = 2;
                    else
                        --buyChoice;
                    if (buyChoice == 0)
                        buyChoice = 2;
                } while (!buyable[buyChoice] || (money < buyCost[buyChoice] && buyChoice != 0));
            }
        } else if (i == 3) {
            if (buyChoice == 0) {
                ;
            } else {
                do {
                    buyChoice = (buyChoice + 1) % 3;
                    if (buyChoice == 0)
                        buyChoice++;
                } while (!buyable[buyChoice] || (money < buyCost[buyChoice] && buyChoice != 0));
            }
        }
    }

    /**
     * Moves one point from transferPoints to money per call.
     */
    public void tallyStep() {
        if (transferPoints != 0) {
            transferPoints--;
            money++;
        }
    }

    /**
     * The total of cows is the survivors plus cowCount, and the total of machines is the existing
     * ones plus milkCount. Null entries count as nothing, so after clearCows the arguments are the
     * totals. The two counts fill grid rows from 1 downward, independently, and every cows entry
     * is replaced with a fresh state. For example, 2 cows and 1 machine set cellTypes[2][1],
     * [2][2] and [1][1].
     */
    static final void layoutCows(int cowCount, int milkCount, boolean save) {
        int countA = cowCount;
        int countB = milkCount;
        for (int row = 4; row >= 0; row--) {
            if (cows[row] != null) {
                if (cows[row].active && !cows[row].lost)
                    countA++;
                if (cows[row].hasMachine)
                    countB++;
            }
        }
        // Saving keeps the stored counts, which Load game uses, in step with the field.
        if (save) {
            saveStores(countA + "", countB + "", soundOn + "");
            savedBest = countA;
            savedScore = countB;
        }
        for (int row = 4; row >= 0; row--) {
            boolean active = false;
            boolean hasMachine = false;
            if (countA > 0) {
                active = true;
                cellTypes[2][5 - row] = 2;
                countA--;
            } else {
                cellTypes[2][5 - row] = 0;
            }
            if (countB > 0) {
                hasMachine = true;
                cellTypes[1][5 - row] = 32;
                countB--;
            } else {
                cellTypes[1][5 - row] = 0;
            }
            cows[row] = new ActorState(active, hasMachine, (byte) 3, (byte) 1);
        }
    }

    /**
     * Ends a cow. weight is set to 0 (starved) or to 6, which starts the 6, 7, 8, 0 sequence in
     * ageCows. Each loss first uses up a life. Once livesLeft is 0, the next loss sets gameOver to
     * 1. With the 2 lives a new game starts with, the third loss ends the game. Either way the
     * lose screen follows after gameOverTimer's 8 ticks (2 s).
     */
    static final void handleCowOutcome(byte weight, ActorState cow, int row) {
        cow.weight = weight;
        cow.hungerTicks = 0;
        if (livesLeft != 0) {
            livesLeft--;
        } else {
            gameOver = 1;
            gameOverTimer = 8;
            if (soundOn == 1)
                playSound(4);
        }
        int remaining = 0;
        for (int row2 = 4; row2 >= 0; row2--)
            if (cows[row2].active && !cows[row2].lost)
                remaining++;

        // This cow is marked only after the count above. So a count of 1 means it was the last
        // cow. gameOver 2 then overrides 1, and the lose screen shows the "no cows" message.
        cow.lost = true;
        if (remaining == 1) {
            gameOver = 2;
            gameOverTimer = 8;
            if (soundOn == 1)
                playSound(4);
        }
    }

    /**
     * Drops a key that comes within 50 ms of the last one or while the previous key is still
     * unconsumed. Digits 0 to 9 arrive as their character codes. 2, 8, 4, 6 and 5 share bits with
     * the -1, -2, -3, -4 and -5 codes, so each pair acts the same.
     */
    protected void keyPressed(int keyValue) {
        if (System.currentTimeMillis() - keyTick < SHORT_DELAY_MS || keyDown) {
            return;
        } else {
            keyTick = System.currentTimeMillis();
            switch (keyValue) {
                case 48:
                    keyMask |= 1;
                    break;

                case 49:
                    keyMask |= 2;
                    break;

                case 50:
                    keyMask |= 4;
                    break;

                case 51:
                    keyMask |= 8;
                    break;

                case 52:
                    keyMask |= 0x10;
                    break;

                case 53:
                    keyMask |= 0x200;
                    break;

                case 54:
                    keyMask |= 0x20;
                    break;

                case 55:
                    keyMask |= 0x40;
                    break;

                case 56:
                    keyMask |= 0x80;
                    break;

                case 57:
                    keyMask |= 0x100;
                    break;

                case 42:
                    keyMask |= 0x400;
                    break;

                case 35:
                    keyMask |= 0x800;
                    break;

                case -1:
                    keyMask |= 4;
                    break;

                case -2:
                    keyMask |= 0x80;
                    break;

                case -3:
                    keyMask |= 0x10;
                    break;

                case -4:
                    keyMask |= 0x20;
                    break;

                case -5:
                    keyMask |= 0x200;
                    break;

                case -6:
                    keyMask |= 0x8000;
                    break;

                case -7:
                    keyMask |= 0x4000;
                    break;

                case -8:
                    keyMask |= 0x2000;
                    break;

                case -10:
                    keyMask |= 0x40000;
                    break;

                case -11:
                    keyMask |= 0x80000;
                    break;

                case -50:
                    keyMask |= 0x1000;
                    break;

                default:
                    break;
            }
            keyDown = true;
            // On the play screen the key is handled and consumed here; other screens read it on
            // their next paint.
            if (screen == STATE_PLAY)
                handleAction();
        }
    }

    /**
     * Puts the game on the first splash with no menu selection and no score entry, and builds the
     * sounds.
     */
    final void initGame() {
        images = new ImageCache();
        screen = STATE_SPLASH_LOGO;
        returnScreen = STATE_MENU;
        pauseRequested = false;
        keyMask = 0;
        lastTick = 0L;
        blinkTick = 0L;
        scrollTick = 0L;
        keyTick = 0L;
        frameCount = 0L;
        mainSelection = -1;
        pauseSelection = -1;
        blinkPhase = 0;
        nameEntry = false;
        rankSlot = -1;
        loadSounds();
    }

    /**
     * Clears the day fields for every mode and puts the player at (1, 0), the delivery cell. Mode
     * 0 starts a new game with two lives, no money and one cow, and mode 1 does the same with the
     * stored counts. Any other mode keeps lives, money and cows, as the buy screen needs.
     */
    static final void resetGame(byte mode) {
        mainSelection = -1;
        pauseSelection = -1;
        gameOver = 0;
        gameOverTimer = 0;
        tankerLeaving = 0;
        leaveTimer = 0;
        cursorCol = 1;
        cursorRow = 0;
        actionType = ACTION_NONE;
        carryCount = 0;
        cooldown = 0;
        carryMode = 0;
        swingPhase = 0;
        swingPhase2 = 0;
        dayTimer = 0;
        bubbleFrame = -1;
        earnedPoints = 0;
        milkedCount = 0;
        scrollOffset = 0;
        switch (mode) {
            case 0:
                livesLeft = 2;
                money = 0;
                buyable[0] = true;
                buyable[1] = true;
                buyable[2] = true;
                // resetField and clearCows run before layoutCows so that it lays out exactly the
                // requested counts on a fresh map.
                resetField();
                clearCows();
                layoutCows(1, 0, false);
                break;

            case 1:
                livesLeft = 2;
                money = 0;
                loadStores(true, false);
                buyable[0] = true;
                // Five stored cows or five stored machines make that purchase unavailable.
                if (savedBest < 5)
                    buyable[1] = true;
                else
                    buyable[1] = false;
                if (savedScore < 5)
                    buyable[2] = true;
                else
                    buyable[2] = false;
                resetField();
                clearCows();
                layoutCows(savedBest, savedScore, false);
                break;

            default:
                break;
        }
    }

    static final void clearCows() {
        for (int row = 4; row >= 0; row--)
            cows[row] = null;

    }

    /**
     * Restores the default cell map; layoutCows then writes the cow and machine cells.
     */
    static final void resetField() {
        for (int row = 0; row < GRID_ROWS; row++)
            for (int col = 0; col < GRID_COLS; col++)
                cellTypes[row][col] = defaultCellTypes[row][col];

    }

    /**
     * Builds the seven sounds in format 1. A failure leaves the remaining entries null, and
     * playSound then plays nothing for them.
     */
    static final void loadSounds() {
        try {
            sounds[0] = new Sound(soundData0, 1);
            sounds[1] = new Sound(soundData1, 1);
            sounds[2] = new Sound(soundData2, 1);
            sounds[3] = new Sound(soundData3, 1);
            sounds[4] = new Sound(soundData4, 1);
            sounds[5] = new Sound(soundData5, 1);
            sounds[6] = new Sound(soundData6, 1);
        } catch (Exception _ex) {
        }
    }

    /**
     * Stops the previous sound so only one plays at a time, then plays this one once. A null entry
     * throws inside the try, and nothing plays.
     */
    static final void playSound(int index) {
        stopSound();
        try {
            currentSound = sounds[index];
            currentSound.play(1);
        } catch (Exception _ex) {
        }
    }

    /**
     * currentSound is cleared only if stop succeeds.
     */
    static final void stopSound() {
        if (currentSound != null) {
            try {
                currentSound.stop();
                currentSound = null;
            } catch (Exception _ex) {
            }
        }
    }
}
