/*
 * Runs the game's MIDlet life cycle and passes the display back and forth between a GameScreen and
 * a DatingCanvas, which both get this object as their owner. startApp turns the lights on and
 * opens the menu through startMenu and showGameScreen. loadResources builds the dating canvas and
 * loads the shared images, so it must run before showDatingCanvas or saveGame. showDatingCanvas
 * copies the saved fields into the canvas and starts a thread for it. saveGame, endGame and the
 * name form's OK command lead back through showGameScreen, which starts a new GameScreen thread on
 * every call. Sound, vibration and light effects all go through playEffect and a SoundPlayer.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Switches the display between gameScreen and datingCanvas. Each canvas runs on its own thread, and
 * each switch clears the other thread's field.
 */
public class Main extends MIDlet implements CommandListener
{
    public GameScreen gameScreen;
    public Thread screenThread = null;
    public DatingCanvas datingCanvas;
    public Thread datingThread = null;
    public String gameName = "GameName6";
    public Form nameForm;
    public Command okCommand;
    public SoundPlayer soundPlayer;
    public TextField nameField;
    public Image arrowImage;
    public Image dayBackground;
    public Image nightBackground;
    public Image wordBackground;
    public int frameDelay = 50;
    public int splashCountdown = 40;
    public int ferverID = 0;
    public int layout = 1;
    public int sceneCount = 2;
    public int bufferSize = 2;
    public boolean hasSound = true;
    public boolean hasVibration = false;
    /**
     * menuSize equals the six entries of menuItems, so the two must change together.
     */
    public int menuSize = 6;
    public String[] menuItems =
    {
        "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"
    };
    /**
     * Semicolons split this text into segments, and creditsText is built the same way.
     */
    public String helpText =
              "\u6e38\u620f\u5e2e\u52a9\uff1a;"+
              "\u8fd9\u662f\u4e00\u6b3e\u604b\u7231\u517b\u6210\u6e38\u620f\uff0c"+
              "\u5728\u6e38\u620f\u4e2d\uff0c\u5171\u67094\u4f4d\u4e2a\u6027\u5404\u5f02\u7684\u5973\u5b69\u5b50\uff0c"+
              "\u5979\u4eec\u5c31\u662f\u60a8\u8981\u8ffd\u6c42\u7684\u76ee\u6807\u3002"+
              "\u5979\u4eec\u7684\u559c\u597d\u5404\u4e0d\u76f8\u540c\uff0c\u9700\u8981\u60a8\u7528\u81ea\u5df1\u806a\u660e\u7684"+
              "\u5934\u8111\u505a\u51fa\u51c6\u786e\u7684\u5224\u65ad\u6765\u6295\u5176\u6240\u597d\uff0c\u8ba8\u5f97\u5973"+
              "\u5b69\u5b50\u4eec\u7684\u82b3\u5fc3\uff0c\u5426\u5219\uff0c\u5f88\u5bb9\u6613\u9002\u5f97\u5176\u53cd\u5662\u3002"+
              "\u5f53\u7136\uff0c\u8981\u8ba8\u5973\u5b69\u5b50\u82b3\u5fc3\u4e0d\u662f\u5149\u7528\u8111\u5b50\u60f3\u5c31\u884c"+
              "\u7684\uff0c\u8fd8\u8981\u7528\u94b1\uff0c\u90a3\u5c31\u9700\u8981\u4e3b\u89d2\u52aa\u529b\u6253\u5de5\u6765\u8d5a\u94b1\u6765\u8ba9\u8fd9\u4e9b"+
              "\u6f02\u4eae\u7684\u5c0f\u59d1\u5a18\u63a5\u53d7\u81ea\u5df1\u3002\u5982\u679c\u4e3b\u89d2\u6700\u7ec8"+
              "\u5f97\u5230\u4e86\u5176\u4e2d\u4e00\u4f4d\u5973\u5b69\u5b50\u7684\u82b3\u5fc3\uff0c\u90a3\u5979\u5f88\u53ef\u80fd"+
              "\u5c31\u4f1a\u540c\u610f\u548c\u4e3b\u89d2\u4e00\u8d77\u53bb\u5ea6\u8fc7\u4e00\u4e2a\u6109\u5feb\u7684\u6bd5\u4e1a"+
              "\u72c2\u6b22\u590f\u4ee4\u8425\u54e6\u3002"+ ";  "+
              ";\u6309\u952e\u8bf4\u660e\uff1a;"+
              "\u65b9\u5411\u952e;\u9009\u62e9\u9009\u9879;  ;"+
              "\u5ba2\u670d\u7535\u8bdd\uff1a;"+
              "000-00000000;Email:;service@staff.;studio.example; ;";
    public String creditsText ="\u604b\u7231\u8bad\u7ec3;Love Training;  ;"+
                                "\u793a\u4f8b\u6e38\u620f;"+
                                "\u5de5\u4f5c\u5ba4;"+
                                "\u8be6\u60c5\u8bf7\u89c1\uff1a;www.studio.example;wap.studio.example;  ;"+
                                "\u5236\u4f5c\u4eba\uff1a;Alex.Stone;"+
                                "\u6e38\u620f\u8bbe\u8ba1\uff1a;Robin;Marco;"+
                                "\u7a0b\u5e8f\uff1a;LiWei;"+
                                "\u7f8e\u672f\u8bbe\u8ba1\uff1a;Jonas;"+
                                "\u6d4b\u8bd5\uff1a;Marco;";
    public String playerName;
    /**
     * saveGame hands savedStats and savedGrid unchanged to gameScreen.saveProgress.
     */
    public int[] savedStats;
    public int[][] savedGrid;
    /**
     * playSound reads only soundEnabled. hasSound, hasVibration and vibrationEnabled are not read
     * anywhere in this class.
     */
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    /**
     * showDatingCanvas copies savedState, savedDay, savedPeriod and savedMoney into datingCanvas.
     * saveGame does not read these fields: it takes day, period and money from datingCanvas
     * instead.
     */
    public int savedState;
    public int savedDay;
    public int savedPeriod;
    public int savedMoney;
    public int maxLevel = 4;
    public int maxRows = 8;

    public Main()
    {
        // Only gameScreen is built here. datingCanvas is built in loadResources, so showDatingCanvas
        // and saveGame need that call first.
        gameScreen = new GameScreen(this);
    }

    /**
     * Reacts only to okCommand. Any other command is ignored. nameForm and nameField must be set
     * before this command can arrive.
     */
    public void commandAction(Command c, Displayable s)
    {
        if (c == okCommand)
        {
            // The command is removed first, so the form has nothing left to press while the switch
            // to the game screen is under way.
            nameForm.removeCommand(okCommand);
            playerName = nameField.getString();
            // State 9 and the cleared soft labels are in place before showGameScreen starts the
            // new thread, so its first pass already sees them.
            gameScreen.state = 9;
            gameScreen.leftSoftLabel = null;
            gameScreen.rightSoftLabel = null;
            showGameScreen();
        }
    }

    /**
     * Resets the records through initRecords and then frees memory before the four images load.
     */
    public void loadResources()
    {
        gameScreen.initRecords();
        // Four gameScreen images are released and the collector is asked to run, which makes room
        // before the larger background images are created.
        gameScreen.imgMoveMark = null;
        gameScreen.imgLk = null;
        gameScreen.imgBoxMark = null;
        gameScreen.imgLogo = null;
        System.gc();
        // A failed load is ignored. That image field stays null and datingCanvas is still built.
        try
        {
            // All four loads share one try, so a failure also skips every load after it. If
            // bj-day.png fails, for example, dayBackground, nightBackground and wordBackground all
            // stay null.
            arrowImage = Image.createImage("/res/Menuarrow.png");
            dayBackground = Image.createImage("/res/bj-day.png");
            nightBackground = Image.createImage("/res/bj-night.png");
            wordBackground = Image.createImage("/res/bj-word.png");
        }
        catch (Exception e)
        {}
        datingCanvas = new DatingCanvas(this);
    }

    public void startApp()
    {
        // MIDP calls startApp again on every resume, so each resume sets state 1 and starts a
        // fresh screen thread.
        lightsOn();
        startMenu();
    }

    public void pauseApp()
    {}

    public void destroyApp(boolean unconditional)
    {
        // playEffect(4) runs before notifyDestroyed, while the MIDlet is still active.
        lightsOff();
        notifyDestroyed();
    }

    public void startMenu()
    {
        gameScreen.state = 1;
        showGameScreen();
    }

    public void showGameScreen()
    {
        // Clearing this reference does not stop the dating thread. Only the reference is released.
        datingThread = null;
        System.gc();
        // isRun is set before the thread exists, so it is already true when run begins.
        gameScreen.isRun = true;
        // Every call creates a new thread. The old screenThread reference is simply replaced and
        // nothing here stops the thread it held.
        screenThread = new Thread(gameScreen);
        screenThread.start();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void saveGame()
    {
        // Reads datingCanvas fields, so datingCanvas must already exist.
        gameScreen.saveProgress(datingCanvas.day, datingCanvas.period, datingCanvas.money, savedStats, savedGrid);
        // State 2 is set before resetMenu, and both happen before the screen thread restarts.
        gameScreen.state = 2;
        gameScreen.resetMenu();
        showGameScreen();
    }

    public void endGame()
    {
        // Clears the save instead of writing it, then goes back by the same route as saveGame:
        // state 2, resetMenu, showGameScreen.
        gameScreen.clearSave();
        gameScreen.state = 2;
        gameScreen.resetMenu();
        showGameScreen();
    }

    public void showDatingCanvas()
    {
        screenThread = null;
        System.gc();
        // reset runs first and the saved values are assigned after it, so the new thread starts
        // with the saved state, day, period and money.
        datingCanvas.reset();
        datingCanvas.state = savedState;
        datingCanvas.day = savedDay;
        datingCanvas.period = savedPeriod;
        datingCanvas.money = savedMoney;
        // stopped is cleared before the thread starts, so its first check finds it false.
        datingCanvas.stopped = false;
        datingThread = new Thread(datingCanvas);
        datingThread.start();
        Display.getDisplay(this).setCurrent(datingCanvas);
    }

    private void playEffect(int type, String data)
    {
        // Types above 4 match no case and do nothing. Only case 0 uses data.
        switch (type)
        {
            case 0:
                // In cases 0 to 2 the new player stays in soundPlayer. Cases 3 and 4 call a static
                // method and drop the player.
                soundPlayer = new SoundPlayer(0, data);
                soundPlayer.play();
                break;
            case 1:
                // Vibrates with mode 2. No flag is checked here, so callers decide whether
                // vibration is wanted.
                soundPlayer = new SoundPlayer(2, "aa");
                soundPlayer.vibrate();
                break;
            case 2:
                // Plays a fixed built-in sequence in mode 1 and ignores data.
                soundPlayer = new SoundPlayer(1, "024A3A55411105396404001F1CCB84D974BB0D30D40CC2E1A828942F136800");
                soundPlayer.play();
                break;
            case 3:
                SoundPlayer.lightsOn();
                soundPlayer = null;
                break;
            case 4:
                SoundPlayer.lightsOff();
                soundPlayer = null;
        }
    }

    public void playSound(String resName)
    {
        // When soundEnabled is false, nothing is played and resName is ignored.
        if (soundEnabled)
        {
            playEffect(0, resName);
        }
    }

    public void lightsOn()
    {
        playEffect(3, null);
    }

    public void lightsOff()
    {
        playEffect(4, null);
    }
}
