/*
 * Runs the game's front-end menus: help, about, settings, the save-overwrite warning and the main
 * menu drawn over a cover image. setScreen only records the target screen and raises flags, and
 * update, called each frame, rebuilds the TextDialog content and soft keys through buildCommands
 * before it applies input. handleKeyInput and onCommand never act directly; they set the static
 * fire, back and scroll flags, which the next update consumes. When the target active state
 * differs from SettingsStore's, needSetMenu is raised and enter later performs the switch. paint
 * shows only the cover until the first key or OK press, then the dialog.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameState {

    // ---------------- Menu palette ----------------
    private static int[] palette =
    {
        -1,
        -1,
        0x503C24,
        0x663300,
        0x0,
        0x9B7D46,
        0xFFDD00,
        0xEBCE9A,
        0x0,
        0xFFFFFF,
    };

    // ---------------- Menu state ----------------
    private static int menuItemCount = 0;               // Number of items in the current menu
    /**
     * Set by setScreen for screens 1, 2, 3, 4, 6 and 7, and cleared by update after buildCommands
     * runs; screen 5 never sets it, so no menu is built for it.
     */
    private static boolean pendingRebuildMenu = false; // Rebuild flag for menu content
    // ---------------- UI fields for menus/dialogs ----------------
    private static boolean uiFirePressed = false;
    /**
     * Set by onCommand for BACK or CANCEL; only screens 2, 3, 4 and 6 consume it, and update does
     * not reset it when a menu is rebuilt.
     */
    private static boolean uiBackPressed = false;
    /**
     * Holds -1 (up), 1 (down) or 0; the latest key press overwrites it until update reads it.
     */
    private static int uiScrollDirection = 0;
    private static GameCanvas display = null;
    /**
     * Soft keys currently on the canvas; setScreen removes them before any screen change so
     * commands never pile up.
     */
    private static Command[] currentCommands = null;
    private static boolean needSetMenu = false;
    /**
     * Active state to apply in enter: 0 for menu screens, 1 for screen 5, 4 when exit is chosen.
     */
    private static int nextActiveState = 0;

    /**
     * Labels picked by the even positions of the command tables below, so reordering breaks those
     * indices.
     */
    private final String lang_strings[] =
    {
        // General
        "Выбор", // 0 Select
        "Назад", // 1 Back
        "Выход", // 2 Exit
        "Отмена", // 3 Cancel
        "Выбор", // 4 Select

    };

    // pairs of (label index, command type)
    private final int main_cmds[] =
    {
        0, Command.OK,
        2, Command.EXIT,

    };

    /**
     * Used for the settings screen: Select as OK, Back as BACK.
     */
    private final int m0Cmds[] =
    {
        4, Command.OK,
        1, Command.BACK,

    };

    private final int m1Cmds[] =
    {
        1, Command.BACK,
    };

    /**
     * Used for the overwrite warning: OK confirms, Back returns to the main menu.
     */
    private final int warningCmds[] =
    {
        0, Command.OK,
        1, Command.BACK,
    };

    /**
     * Empty table, so buildCommands creates zero soft keys for screens 5, 7 and 8.
     */
    private final int fakeCmds[] = new int[]{};

    /**
     * Indexed by menuID - 1: screen 1 gets main_cmds, 2 and 3 get m1Cmds, 4 gets m0Cmds, 6 gets
     * warningCmds, and 5, 7 and 8 get none.
     */
    private final int[][] softKeyCommands =
    {
        main_cmds,
        m1Cmds,
        m1Cmds,
        m0Cmds,
        fakeCmds,
        warningCmds,
        fakeCmds,
        fakeCmds,
    };

    // Help text
    private static final String lang_help[] =
    {
        "", // title
        "Правая sof-клавиша - выход в главное меню \\n"+
        "2,4,6,8 - управление \\n"+
        "5 или ОК - применение спецэффектов \\n"+
        "9 - использование крови \\n"+
        "7 - стрельба из лука \\n"+
        "* - выбор оружия \\n"+
        "1 - согласие на покупку \\n"+
        "0 - вкл/выкл меню героя \\n"+
        "1,3 - переключение навыков \\n"+
        "5,8 - листать/закрыть диалог \\n"+
        "# - отображает текущую информацию о задачах",// text

    };

    // About
    private static final String lang_game_about[] =
    {
        "", // title
                "    Название игры: \\n"+
                " \"В гостях у сказки\" \\n\\n"+
                "        v1.2.0 \\n\\n"+
                "   Перевод by X.Y.Z \\n"+
                "        E-mail:    \\n"+
                "   translator@mail.example \\n"+
                "      Разработчик: \\n"+
                "       DevStudio \\n"+
                "         E-mail: \\n"+
                "   support@devstudio.\\n"+
                "         example",
    };

    /**
     * Indexed by the values held in mainMenu and settingsMenu, not by a row's position on screen.
     */
    private final String lang_menuItems[] =
    {
        "Новая игра",   //0  New Game
        "Продолжить",   //1 Continue
        "Помощь",       //2 Help
        "Настройки",    //3 Settings
        "Лучшие результаты",     //4 High Scores
        "Автор",   //5 About
        "Выход",        //6 Exit
        "Кай Sound",        //7 sound toggle, state 0
        "Звук выкл",        //8 sound off
    };

    // to control menu item indices mapping (display -> internal states)
    private int[] mainMenu =
    {
        1, 0, 3,
        2, 5, 6
    };

    /**
     * Indexed by the sound setting (setting 9); its length 2 is also the modulus that toggles that
     * setting.
     */
    private int[] settingsMenu =
    {
        7, 8,
    };

    /**
     * Maps a displayed row to both its label in lang_menuItems and the action code that update
     * switches on.
     */
    private int[] menuMap;

    private static final String lang_WarningSlot1[] =
    {
        "Внимание!",         // 0
        "Результаты предыдущей игры будут удалены!",           // 1
    };

    /**
     * Static and indexed 0 to allImages - 1; slot i is loaded from "/cover" + i + ".png", and only
     * slot 0 is drawn here.
     */
    public static Image[] mainMenuImg = null;
    public int allImages = 5;

    /**
     * Only 0 and 9 are ever written: 0 while the cover is shown, 9 once the first key or OK press
     * has dismissed it.
     */
    private int bkgLogoEndY = 0;


    public MenuScreen(GameCanvas canvas)
    {

        menuMap = null;

        display = canvas;
        display.setTextColor(palette[0]);

        // One remembered selection per screen 1 to 8, stored at index screen - 1.
        SettingsStore.selectedItems = new int[8];

        mainMenuImg = new Image[allImages];

        try
        {
            // With allImages at 5 this loads slots 0, 3 and 4, skipping 1 and 2.
            for (int i = 0; i < allImages; i++)
            {
                if (i != 1 && i != 2)
                {
                    if (mainMenuImg[i] == null)
                    {
                        // createImage throws on a missing resource, and the catch below then ends
                        // the loop, so later slots stay null.
                        mainMenuImg[i] = Image.createImage("/cover" + i + ".png");
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("load mainMenuImg error:" + e);
        }


        // start from main menu
        setScreen(1);
    }

    // --- Data getters ---
    public final int[] getPalette()
    {
        return palette;
    }

    // ---------------- Screen navigation ----------------
    public final void setScreen(int screen)
    {
        // remove previous softkeys
        if (currentCommands != null)
        {
            // Each non-null command is removed from the canvas before the array is dropped.
            for (int i = 0; i < currentCommands.length; i++)
            {
                if (currentCommands[i] != null)
                {
                    display.clearSoftKey(currentCommands[i]);
                }
            }
        }
        currentCommands = null;

        // screen 8 is redirected to the overwrite warning (6) or to screen 5
        if (screen == 8)
        {

            // Setting 8 equal to 1 routes to the overwrite warning (6), any other value straight
            // to screen 5; the recursive call does the rest of the work.
            if (SettingsStore.getSetting(8) == 1)
            {
                setScreen(6);
            }
            else
            {
                setScreen(5);
            }
        }
        else
        {
            // Cases not listed (screen 8 never reaches here) keep the previous nextActiveState.
            switch (screen)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                    nextActiveState = 0;
                    pendingRebuildMenu = true;
                    break;
                case 5:
                    nextActiveState = 1;
                    break;
                default:
                    break;
            }

            // A change of active state is deferred: enter applies it and releases images.
            if (SettingsStore.getActiveState() != nextActiveState)
            {
                needSetMenu = true;
            }

            // Only the screen number is stored here; the dialog is built later in update, so a
            // setScreen call inside update takes effect next frame.
            SettingsStore.screen = screen;
        }
    }
    // ---------------- Menu construction / actions ----------------
    private void buildCommands(int menuID)
    {
        // menuID must be 1 to 8, matching the eight table entries.
        int[] commInts = softKeyCommands[menuID - 1];

        // Entries come in pairs, so a table of length 4 gives 2 commands.
        int nComms = commInts.length >> 1;
        currentCommands = new Command[nComms];

        for (int i = 0; i < nComms; i++)
        {
            // Label comes from lang_strings, type from the pair's second value, and every command
            // gets priority 1.
            currentCommands[i] = new Command(lang_strings[commInts[i * 2 + 0]], commInts[i * 2 + 1], 1);
        }

        String mnu_title, mnu_body;

        switch (menuID)
        {
            // If limit 15 is nonzero the first row (index 1, Continue) is dropped, giving menuMap
            // {0, 3, 2, 5, 6}.
            case 1:
            {
                // Main menu; the first entry is dropped when limit 15 is set

                if (SettingsStore.getLimit(15) == 0)
                {
                    menuMap = mainMenu;
                }
                else
                {
                    menuMap = new int[mainMenu.length - 1];
                    for (int i = 0; i < menuMap.length; i++)
                    {
                        menuMap[i] = mainMenu[i + 1];
                    }
                }
                int itmsToAdd = menuMap.length;

                menuItemCount = 0;

                TextDialog.showMenu(itmsToAdd, null, null, 1, 0, 53, -1, 20, false);

                for (int i = 0; i < itmsToAdd; i++)
                {
                    String text = lang_menuItems[menuMap[i]];
                    // menuItemCount doubles as the row index, so rows are numbered 0 to itmsToAdd
                    // - 1.
                    TextDialog.setItemImageAndText(menuItemCount, null, text, 0);

                    menuItemCount++;
                }

                break;
            }

            case 2:
            {
                // Help crawler

                mnu_title = lang_help[0];
                mnu_body = lang_help[1];

                TextDialog.showDialog(null, mnu_title, 0, 0, 0, -1, -1);
                TextDialog.setBodyText(mnu_body);
            }
            break;

            case 3:
            {
                // About crawler

                mnu_title = lang_game_about[0];
                mnu_body = lang_game_about[1];

                TextDialog.showDialog(null, mnu_title, 0, 0, 0, -1, -1);
                TextDialog.setBodyText(mnu_body);
            }
            break;

            case 4: // settings: single sound toggle item

                // Single-row menu placed a third of the way down the screen.
                TextDialog.showMenu(1, null, "", 0, 0, GameMIDlet.screenHeight / 3, -1, -1, true);

                String text;

                // Setting 9 at 0 shows label 7, any other value label 8.
                if (SettingsStore.getSetting(9) == 0)
                {
                    text = lang_menuItems[settingsMenu[0]];
                }
                else
                {
                    text = lang_menuItems[settingsMenu[1]];
                }

                menuItemCount = 0;
                TextDialog.setItemImageAndText(menuItemCount, null, text, 0);
                menuItemCount++;

                break;

            case 6:
            {
                mnu_title = lang_WarningSlot1[0];
                mnu_body = lang_WarningSlot1[1];

                TextDialog.showDialog(null, mnu_title, 0, 0, 0, -1, -1);
                TextDialog.setBodyText(mnu_body);
                break;
            }
        }

        // Restores this screen's remembered row; update passes SettingsStore.screen as menuID, so
        // both refer to the same screen.
        SettingsStore.selectedItem = SettingsStore.selectedItems[SettingsStore.screen - 1];

        for (int i = 0; i < nComms; i++)
        {
            // Soft keys are registered only after the dialog has been built.
            display.setSoftKey(currentCommands[i], null);
        }

        // A zero-step scroll, the same call update makes after changing an item's text.
        TextDialog.scrollBy(0);
    }

    // Back handling at this screen
    public final void onBack(int currState)
    {
        // Sets the active state directly, without the needSetMenu path that enter uses.
        SettingsStore.setActiveState(0);

        switch (currState)
        {
            case 2:
                // Only state 2 leads back to the main menu; other states just end in active state
                // 0.
                setScreen(1);
                break;
            default:
                break;
        }
    }

    public final void enter()
    {
        // Clears the dialog and images before switching state, so the next state starts without
        // menu resources.
        if (needSetMenu)
        {
            TextDialog.clear();
            releaseImages();
            SettingsStore.setActiveState(nextActiveState);
            needSetMenu = false;
        }
    }


    // ---------------- UI resource helpers ----------------
    public final void exit()
    {
        try
        {
            for (int i = 0; i < allImages; i++)
            {
                // Skips slots 0, 1 and 2, so with allImages at 5 only slots 3 and 4 are reloaded.
                if (i != 0 && i != 1 && i != 2)
                {
                    if (mainMenuImg[i] == null)
                    {
                        mainMenuImg[i] = Image.createImage("/cover" + i + ".png");
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("load mainMenuImg error:" + e);
        }
    }

    private void releaseImages()
    {
        // Dropping every reference lets the collector reclaim the images; gc and yield then give
        // it a chance to run.
        for (int i = 0; i < allImages; i++)
        {
            mainMenuImg[i] = null;
        }

        System.gc();
        Thread.yield();
    }

    // ---------------- Per-frame updates ----------------
    public final void update(int frameTime, int totalElapsed)
    {

        try
        {
            // Building first means input collected during the old screen is applied to the new
            // one's rows; scroll and fire are reset so a stale press does not act on it.
            if (pendingRebuildMenu)
            {
                buildCommands(SettingsStore.screen);
                pendingRebuildMenu = false;
                uiScrollDirection = 0;
                uiFirePressed = false;
            }

            switch (SettingsStore.screen)
            {
                case 1:
                {
                    // Main menu
                    if (uiScrollDirection != 0)
                    {
                        // No wrap-around: at row 0 an up press gives -1 and is ignored, and the
                        // same happens past the last row.
                        if (SettingsStore.selectedItem + uiScrollDirection >= 0 && SettingsStore.selectedItem + uiScrollDirection < menuItemCount)
                        {
                            SettingsStore.selectedItem += uiScrollDirection;
                            TextDialog.scrollBy(uiScrollDirection);
                            // Saving the row lets buildCommands restore it when this screen is
                            // shown again.
                            SettingsStore.selectedItems[SettingsStore.screen - 1] = SettingsStore.selectedItem;
                        }
                        // Cleared even when the move was rejected, so an edge press is simply
                        // dropped.
                        uiScrollDirection = 0;
                    }
                    if (uiFirePressed)
                    {
                        uiFirePressed = false;
                        // menuMap turns the displayed row into an action code; with limit 15 set,
                        // row 0 is New Game (code 0).
                        int index = menuMap[SettingsStore.selectedItem];

                        switch (index)
                        {
                            case 0: // new game
                                // Setting 16 records new game (0) against continue (1, below);
                                // screen 8 then picks the warning or screen 5.
                                SettingsStore.setSetting(16, 0);
                                SettingsStore.selectedItems[7] = 0;

                                setScreen(8);
                                break;
                            case 3: // settings
                                SettingsStore.selectedItems[3] = 0;
                                setScreen(4);
                                break;
                            case 5: // about
                                SettingsStore.selectedItems[2] = 0;
                                setScreen(3);
                                break;
                            case 1: // continue
                                SettingsStore.setSetting(16, 1);
                                SettingsStore.selectedItems[4] = 0;

                                setScreen(5);

                                break;
                            case 2: // help
                                SettingsStore.selectedItems[1] = 0;
                                setScreen(2);
                                break;
                            case 6: // exit
                                // Exit goes through the deferred state switch in enter, not
                                // through setScreen.
                                nextActiveState = 4;
                                needSetMenu = true;
                                break;
                        }
                    }
                    break;
                }
                // Help and About only scroll their text; Back returns to the main menu.
                case 2:
                case 3:
                {
                    if (uiScrollDirection != 0)
                    {
                        TextDialog.scrollBy(uiScrollDirection);
                        uiScrollDirection = 0;
                    }

                    if (uiBackPressed)
                    {
                        uiBackPressed = false;
                        setScreen(1);
                    }
                    break;
                }
                case 4:
                {
                    if (uiScrollDirection != 0)
                    {
                        // Same bounds rule as the main menu, though this screen holds one row.
                        if (SettingsStore.selectedItem + uiScrollDirection >= 0 && SettingsStore.selectedItem + uiScrollDirection < menuItemCount)
                        {
                            SettingsStore.selectedItem += uiScrollDirection;
                            TextDialog.scrollBy(uiScrollDirection);
                            SettingsStore.selectedItems[SettingsStore.screen - 1] = SettingsStore.selectedItem;
                        }
                        uiScrollDirection = 0;
                    }
                    if (uiFirePressed)
                    {
                        uiFirePressed = false;
                        // toggle the sound setting
                        int n;
                        // Cycles 0 to 1 and 1 to 0 through the settingsMenu length.
                        n = (SettingsStore.getSetting(9) + 1) % settingsMenu.length;
                        try
                        {
                            // A failed save is logged and the label below still shows value n.
                            SettingsStore.setSetting(9, n);
                        }
                        catch (Exception e)
                        {
                            System.out.println("setting error:" + e);
                        }
                        // selectedItem is the row index; with one row it is 0.
                        TextDialog.setItemImageAndText(SettingsStore.selectedItem, null, lang_menuItems[settingsMenu[n]], 0);
                        TextDialog.scrollBy(0);
                    }
                    if (uiBackPressed)
                    {
                        uiBackPressed = false;
                        setScreen(1);
                    }
                    break;
                }

                case 6:
                {
                    if (uiScrollDirection != 0)
                    {
                        TextDialog.scrollBy(uiScrollDirection);
                        uiScrollDirection = 0;
                    }

                    if (uiFirePressed)
                    {
                        uiFirePressed = false;

                        // Confirming the warning clears screen 5's saved row and goes on like
                        // Continue.
                        SettingsStore.selectedItems[4] = 0;

                        setScreen(5);
                    }

                    if (uiBackPressed)
                    {
                        uiBackPressed = false;
                        setScreen(1);
                    }
                    break;
                }

                case 7:
                {
                    // Screen 7 only scrolls; with no soft keys and no fire handling it has no way
                    // out of this code.
                    if (uiScrollDirection != 0)
                    {
                        TextDialog.scrollBy(uiScrollDirection);
                        uiScrollDirection = 0;
                    }
                    break;
                }


                default: // unsupported
                    break;
            }

            // Runs every frame, whatever the screen.
            System.gc();
        }
        catch (Exception e)
        {
            // Catching here keeps a failing frame from ending the game loop; the rest of that
            // frame's work is skipped.
            System.out.println("MenuScreen.update() error " + e);
        }
    }

    // ---------------- Rendering ----------------
    public final void paint(Graphics g, boolean all)
    {
        // Until the cover is dismissed only the background is drawn and the dialog is withheld.
        if (SettingsStore.screen == 1 && bkgLogoEndY != 9)
        {
            try
            {
                drawBackground(g);
            }
            catch (Exception e)
            {
                System.out.println("drawBackground error:" + e);
            }
            return;

        }

        try
        {
            // After the cover, the main menu still gets its background beneath the dialog; other
            // screens draw only the dialog.
            if (SettingsStore.screen == 1)
            {
                drawBackground(g);
            }
        }
        catch (Exception e)
        {
            System.out.println("drawBackground error:" + e);
        }

        TextDialog.draw(g);
    }


    // Main menu background renderer
    private void drawBackground(Graphics g)
    {
        int h = GameMIDlet.screenHeight;
        int w = GameMIDlet.screenWidth;
        // Clip and fill cover the whole screen so nothing from the previous screen remains.
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFF);

        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);

        // Use background
        if (bkgLogoEndY == 0)
        {
            // Cover image 0 is drawn only while bkgLogoEndY is 0; if it is null, drawImage throws
            // and paint catches and logs it.
            g.drawImage(mainMenuImg[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }

        System.currentTimeMillis();
    }

    // ---------------- Input handling ----------------
    public final void handleKeyInput(int code, int game_action)
    {
        // the first key press only leaves the cover screen
        if (bkgLogoEndY != 9)
        {
            // The first key press is consumed to dismiss the cover and does nothing else.
            bkgLogoEndY = 9;
            return;
        }
        // Menu navigation
        if (code == Canvas.KEY_NUM2 || game_action == Canvas.UP)
        {
            uiScrollDirection = -1;
        }
        else if (code == Canvas.KEY_NUM8 || game_action == Canvas.DOWN)
        {
            uiScrollDirection = 1;
        }
        else if (code == Canvas.KEY_NUM5 || game_action == Canvas.FIRE)
        {
            uiFirePressed = true;
        }

        return;
    }

    /**
     * Releases are ignored; all menu input acts on the press.
     */
    public final void keyReleased(int keyCode, int gameAction)
    {
    }

    // ---------------- Command routing ----------------
    public final void onCommand(Command command)
    {
        // Commands are sorted by type, not by label, so any BACK or CANCEL command behaves the
        // same.
        switch (command.getCommandType())
        {
            case Command.BACK:
            case Command.CANCEL:
                // Back handler
                uiBackPressed = true;
                return;

            case Command.OK:
                // Like a key press, the first OK only dismisses the cover.
                if (bkgLogoEndY != 9)
                {
                    bkgLogoEndY = 9;
                    return;
                }
                uiFirePressed = true;
                return;

            case Command.EXIT:
                // EXIT matches the Exit menu row: state 4 applied by enter.
                nextActiveState = 4;
                needSetMenu = true;
                break;
            default:
        }
    }
}
