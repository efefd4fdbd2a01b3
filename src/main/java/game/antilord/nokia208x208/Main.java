/*
 * Runs the card game's MIDlet. The constructor gets the Display and builds the LandlordGame
 * controller. startApp first shows SplashCanvas, whose own thread animates a progress bar and then
 * calls showMainMenu. Main-menu choices reach handleMenuItem, which opens the login or new-user
 * form, the profile, ranking, score, rules or about screen, or flips sound. commandAction answers
 * form commands by comparing the Command object itself, and sends login, registration, logout and
 * score requests through the controller's sender, the network ones on one-shot Timer threads. The
 * password field, the registering flag and controller.awaitingRegistration carry the registration
 * state between these calls.
 */
package game.antilord.nokia208x208;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LandlordGame;
import unnamed.TextUtils;

public class Main extends MIDlet implements CommandListener {
    /**
     * Created once in the constructor; nearly every method here reads screens, texts and the local
     * player through it, so it must exist before any screen is shown.
     */
    public LandlordGame controller=null;
    /**
     * Written on the UI thread just before a Timer task is scheduled and read inside that task, so
     * each request sends the value set by the command that scheduled it.
     */
    public String password=null;
    /**
     * True from the moment a registration request is scheduled until the success form's OK or a
     * Back; while it is true, Back also sends a logout for the local player id.
     */
    public boolean registering=false;
    public Display display=null;
    /**
     * Lets startApp tell the first start, which creates the splash, apart from a later call after
     * a pause.
     */
    public boolean firstStart=true;
    public SplashCanvas splashCanvas=null;
    /**
     * Starts true so the first showLoginForm skips closeLoader; every later call closes the loader
     * first.
     */
    public boolean initialized=true;
    private TextField accountField;
    private TextField passwordField;
    private TextField newPasswordField;
    private Form loginForm=null;
    private Form newUserForm=null;
    private Form registerSuccessForm=null;
    private Form invalidPasswordForm=null;
    private Command loginCommand=null;
    private Command backCommand=null;
    private Command startGameCommand=null;
    private Command registerCommand=null;
    private Command okCommand=null;

    public Main() {
        // All three fields accept at most 10 characters of any kind; newPasswordField is separate
        // so the new-user form never shares its text with the login form.
        accountField=new TextField("\u86d9\u53f7\uff1a", null, 10, TextField.ANY);
        passwordField=new TextField("\u5bc6\u7801\uff1a", null, 10, TextField.ANY);
        newPasswordField=new TextField("\u5bc6\u7801\uff1a", null, 10, TextField.ANY);
        // The display must be fetched before initController, because LandlordGame receives it in
        // its constructor.
        initDisplay();
        initController();
    }

    public final void initController() {
        controller=new LandlordGame(display, this);
    }

    public final String getMobileNumber() {
        String number=null;
        // A non-empty number already stored on the local player wins; null or empty falls back to
        // the User-MDN application property.
        if (controller.getLocalPlayer().mobileNumber!=null && controller.getLocalPlayer().mobileNumber.length()!=0) {
            number=controller.getLocalPlayer().mobileNumber;
        } else {
            number=getMdn();
        }
        return number;
    }

    public final String getMdn() {
        // getAppProperty returns null when the descriptor and manifest lack the key, so callers
        // can receive null here.
        return getAppProperty("User-MDN");
    }

    public final String getUid() {
        return getAppProperty("User-UID");
    }

    public final String getPwd() {
        return getAppProperty("User-PWD");
    }

    public final void showMessage(String message) {
        controller.showText(message);
    }

    public final void showLoginForm() {
        // All other game screens are released before the login form appears.
        controller.clearRoomScreen();
        controller.clearChatScreen();
        controller.releaseGameScreen();
        controller.clearAbout();
        controller.clearRules();

        try {
            if (!initialized) {
                controller.closeLoader();
            }

            initialized=false;
            // The form and its commands are built only once. mobileNumber is filled from
            // getMobileNumber only during that first build.
            if (loginForm==null) {
                loginForm=new Form(null);
                loginForm.append(accountField);
                loginForm.append(passwordField);
                loginForm.append("\u65b0\u7528\u6237\u8bf7\u8fd4\u56de\u4e3b\u83dc\u5355\u9009\u62e9\u6ce8\u518c\u65b0\u7528\u6237\uff01\u8001\u7528\u6237\u8bf7\u6309\u786e\u5b9a\u952e\u767b\u5f55");
                if (loginCommand==null) {
                    // Commands are created lazily and shared; backCommand is one object on the
                    // login, new-user and success forms, so a single branch in commandAction
                    // serves all three.
                    loginCommand=new Command(controller.getConfigTexts().okLabel, Command.OK, 1);
                }

                if (backCommand==null) {
                    backCommand=new Command(controller.getConfigTexts().backLabel, Command.BACK, 1);
                }

                loginForm.addCommand(loginCommand);
                loginForm.addCommand(backCommand);
                loginForm.setCommandListener(this);
                if (controller.getLocalPlayer().mobileNumber==null || controller.getLocalPlayer().mobileNumber.length()==0) {
                    controller.getLocalPlayer().mobileNumber=getMobileNumber();
                }
            }

            String savedAccount=controller.getLocalPlayer().id;
            String savedPassword=controller.getLocalPlayer().password;
            // The account field shows the player's id, not mobileNumber.
            accountField.setString(savedAccount);
            // a stored password is shown masked; the mask is swapped back on login
            if (savedPassword!=null && savedPassword.length()!=0) {
                passwordField.setString("*****");
            }

            controller.display.setCurrent(loginForm);
        } catch (Exception exception) {
            // Any exception while building or showing the form sends the game back to its reset
            // state instead of leaving the previous screen up.
            controller.resetGame();
        }

    }

    public final void showMainMenu() {
        splashCanvas=null;
        // Dropping the splash canvas lets its images be collected before the main menu is
        // shown.
        System.gc();
        // screenState 0 is what this method records for the main menu; the room list below records
        // 5.
        controller.display.setCurrent(controller.getMainMenu());
        controller.screenState=0;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity, so each must be compared against the very object that
        // was added to its form.
        if (command==loginCommand) {
            controller.awaitingRegistration=false;
            // With either field empty the command does nothing and the login form stays up.
            if (accountField.getString()!=null && accountField.getString().length()!=0 && passwordField.getString()!=null && passwordField.getString().length()!=0) {
                controller.display.setCurrent(controller.getWaitScreen("\n" + controller.getConfigTexts().loginWaitText));
                // The typed password is sent as the third argument of the login request.
                password=passwordField.getString();
                // Because a stored password is shown as the five-asterisk mask, any entered value
                // equal to the mask is replaced by the stored password before sending.
                if (password.equals("*****")) {
                    password=controller.getLocalPlayer().password;
                }

                // The request runs on its own Timer thread, so this callback returns right after
                // showing the wait screen; the timer ends once the request is handed on.
                final Timer timer=new Timer();
                timer.schedule(new TimerTask() {
                    public final void run() {
                        // The account field is read only when the task runs, not when the command
                        // fires.
                        controller.getSender().sendLogin("8", accountField.getString(), password, controller.vendorName, controller.platformName, "" + controller.appId, controller.version, "");
                        timer.cancel();
                    }
                }, 0L);
            }
        } else if (command==backCommand) {
            // A cancel request is sent only after registerCommand has started a registration and
            // before the success form's OK has accepted it.
            // Clearing the flag keeps a second Back from sending it again.
            if (registering) {
                controller.getSender().sendLogout(controller.getLocalPlayer().id, "" + controller.appId);
                registering=false;
            }

            // Every Back, from any of the three forms, ends in resetGame.
            controller.resetGame();
        } else if (command==startGameCommand) {
            // The registration is done, so a later Back sends no cancel.
            registering=false;
            controller.awaitingRegistration=false;
            // Until the room list has arrived a wait screen shows; processRooms opens the rooms
            // when it arrives, as awaitingRegistration is now false.
            if (controller.roomList==null || controller.roomList.size==0) {
                controller.display.setCurrent(controller.getWaitScreen("\n" + controller.getConfigTexts().loginWaitText));
                return;
            }

            // The room screen is shown, then unlocked so it takes input, and screenState 5 records
            // it.
            controller.display.setCurrent(controller.createRoomScreen());
            controller.createRoomScreen().unlock();
            controller.screenState=5;
        } else if (command==registerCommand) {
            // An empty new password is ignored and the new-user form stays up.
            if (newPasswordField.getString()==null || newPasswordField.getString().length()==0) {
                return;
            }

            // A password that TextUtils.isAlphanumeric rejects is cleared and a hint form is
            // shown; its OK leads back to the new-user form through okCommand.
            if (!TextUtils.isAlphanumeric(newPasswordField.getString())) {
                newPasswordField.setString("");
                if (invalidPasswordForm==null) {
                    invalidPasswordForm=new Form(null);
                    invalidPasswordForm.append("\u8bf7\u6309\u63d0\u793a\u8f93\u5165\u5bc6\u7801\uff01");
                    if (okCommand==null) {
                        okCommand=new Command("\u786e\u5b9a", Command.OK, 1);
                    }

                    invalidPasswordForm.addCommand(okCommand);
                    invalidPasswordForm.setCommandListener(this);
                }

                display.setCurrent(invalidPasswordForm);
                return;
            }

            // The wait screen, flag and password are set before scheduling; the player's password
            // and awaitingRegistration are set after scheduling, on the UI thread, while the
            // request may already be running.
            controller.display.setCurrent(controller.getWaitScreen("\u6b63\u5728\u6ce8\u518c..."));
            registering=true;
            password=newPasswordField.getString();
            final Timer timer=new Timer();
            timer.schedule(new TimerTask() {
                public final void run() {
                    // The literal "register" takes the place of the account number used by a normal
                    // login.
                    controller.getSender().sendLogin("8", "register", password, controller.vendorName, controller.platformName, "" + controller.appId, controller.version, "");
                    timer.cancel();
                }
            }, 0L);
            // showRegisterSuccess later prints this stored password in its message.
            controller.getLocalPlayer().password=newPasswordField.getString();
            controller.awaitingRegistration=true;
        } else if (command==okCommand) {
            // okCommand is attached only to invalidPasswordForm and returns to the new-user form
            // with its field already cleared.
            display.setCurrent(newUserForm);
        }

    }

    public final void showRegisterSuccess(String id) {
        // A new form is built on every call, but the commands are reused, so startGameCommand and
        // backCommand keep the identities commandAction compares against.
        registerSuccessForm=new Form(null);
        registerSuccessForm.append("\u6ce8\u518c\u6210\u529f\uff01\u4f60\u7684\u86d9\u53f7\u662f" + id + ",\u5bc6\u7801\u662f" + controller.getLocalPlayer().password + ",\u8bf7\u7262\u8bb0\u4f60\u7684\u7528\u6237\u548c\u5bc6\u7801\uff01\n\u8bf7\u6309\u786e\u5b9a\u767b\u5f55\u6e38\u620f!");
        if (startGameCommand==null) {
            startGameCommand=new Command(controller.getConfigTexts().okLabel, Command.OK, 1);
        }

        if (backCommand==null) {
            backCommand=new Command(controller.getConfigTexts().backLabel, Command.BACK, 1);
        }

        registerSuccessForm.addCommand(startGameCommand);
        registerSuccessForm.addCommand(backCommand);
        registerSuccessForm.setCommandListener(this);
        controller.display.setCurrent(registerSuccessForm);
    }

    /**
     * Menu items are dispatched by their visible text. Any item containing the toggle-on or
     * toggle-off text flips the player's soundOn.
     */
    public final void handleMenuItem(String item) {
        if (item.equals(controller.getConfigTexts().loginMenuText)) {
            showLoginForm();
        } else if (item.equals("\u6ce8\u518c\u65b0\u7528\u6237")) {
            if (newUserForm==null) {
                newUserForm=new Form(null);
                newUserForm.append("\u7cfb\u7edf\u5c06\u4e3a\u4f60\u81ea\u52a8\u5206\u914d\u4e00\u4e2a\u86d9\u53f7.\n\u8bf7\u8bbe\u7f6e\u5bc6\u7801\uff1a");
                // The login form's password field is cleared only when the new-user form is first
                // built.
                passwordField.setString("");
                newUserForm.append(newPasswordField);
                newUserForm.append("\u5bc6\u7801\u8bf7\u4f7f\u7528\u6570\u5b57\u6216\u5b57\u6bcd\uff0c\u5efa\u8bae\u4e0d\u5c11\u4e8e6\u4f4d!");
                if (registerCommand==null) {
                    registerCommand=new Command(controller.getConfigTexts().registerText, Command.OK, 1);
                }

                if (backCommand==null) {
                    backCommand=new Command(controller.getConfigTexts().backLabel, Command.BACK, 1);
                }

                newUserForm.addCommand(registerCommand);
                newUserForm.addCommand(backCommand);
                newUserForm.setCommandListener(this);
            }

            controller.display.setCurrent(newUserForm);
        } else if (item.equals(controller.getConfigTexts().profileMenuText)) {
            // The profile, ranking and score screens all require a non-empty player id.
            if (controller.getLocalPlayer().id==null || controller.getLocalPlayer().id.length()==0) {
                controller.showText("\u8bf7\u5148\u6ce8\u518c\u7528\u6237\uff01");
                return;
            }

            controller.closeLoader();
            controller.display.setCurrent(controller.createProfileScreen());
        } else if (item.indexOf(controller.getConfigTexts().soundOffMenuText)<0 && item.indexOf(controller.getConfigTexts().soundOnMenuText)<0) {
            if (item.equals(controller.getConfigTexts().rankingMenuText)) {
                if (controller.getLocalPlayer().id==null || controller.getLocalPlayer().id.length()==0) {
                    controller.showText("\u8bf7\u5148\u6ce8\u518c\u7528\u6237\uff01");
                    return;
                }

                controller.closeLoader();
                // Unlike showLoginForm, only a null number is filled here; an empty string is left
                // as it is.
                if (controller.getLocalPlayer().mobileNumber==null) {
                    controller.getLocalPlayer().mobileNumber=getMobileNumber();
                }

                controller.display.setCurrent(controller.getPlayerPanel());
            } else if (item.equals(controller.getConfigTexts().scoreMenuText)) {
                if (controller.getLocalPlayer().id==null || controller.getLocalPlayer().id.length()==0) {
                    controller.showText("\u8bf7\u5148\u6ce8\u518c\u7528\u6237\uff01");
                    return;
                }

                controller.closeLoader();
                if (controller.getLocalPlayer().mobileNumber==null) {
                    controller.getLocalPlayer().mobileNumber=getMobileNumber();
                }

                controller.display.setCurrent(controller.getWaitScreen("\n" + controller.getConfigTexts().scoreWaitText));
                final Timer timer=new Timer();
                timer.schedule(new TimerTask() {
                    public final void run() {
                        // The score query for the local player id runs off the UI thread while the
                        // wait screen shows.
                        controller.getSender().sendQuery("0", controller.getLocalPlayer().id, Integer.toString(controller.appId), controller.vendorName, controller.platformName, controller.version, "null", "1", "1");
                        timer.cancel();
                    }
                }, 0L);
            } else if (item.equals(controller.getConfigTexts().rulesMenuText)) {
                controller.display.setCurrent(controller.showRules());
            } else if (item.equals(controller.getConfigTexts().aboutMenuText)) {
                controller.display.setCurrent(controller.showAbout());
            }
        } else {
            // After the flip the main menu is set current again.
            controller.getLocalPlayer().soundOn=!controller.getLocalPlayer().soundOn;
            controller.display.setCurrent(controller.getMainMenu());
        }

    }

    public final void startApp() throws MIDletStateChangeException {
        if (firstStart) {
            firstStart=false;
            if (splashCanvas==null) {
                splashCanvas=new SplashCanvas();
            }

            display.setCurrent(splashCanvas);
        } else {
            // On a later start the display is handed the displayable it already shows.
            display.setCurrent(Display.getDisplay(this).getCurrent());
        }

    }

    public final void pauseApp() {
        // Only reports the paused state; no thread or timer is stopped here.
        notifyPaused();
    }

    public final void destroyApp(boolean b) throws MIDletStateChangeException {
        // Shutdown is handed to the controller whatever the unconditional flag says.
        controller.exitGame();
    }

    private void initDisplay() {
        display=Display.getDisplay(this);
    }

    /**
     * Full-screen splash shown on first start; its own thread drives repaints, paint advances the
     * bar on each step and, once done, switches to the main menu.
     */
    public final class SplashCanvas extends FullCanvas implements Runnable {
        /**
         * Width in pixels of the filled bar; starts at 1 and grows by 2 per step.
         */
        private int progress;
        /**
         * Time of the last bar step; -1 means the repaint thread has not been started yet.
         */
        private long lastStepTime;
        private long now;
        private boolean finished;
        private Image logoImage;
        private Image secondLogoImage;
        /**
         * Keeps the repaint thread's outer loop going; paint clears it when leaving for the main
         * menu.
         */
        private boolean running;

        public SplashCanvas() {
            progress=1;
            lastStepTime=-1L;
            finished=false;
            logoImage=null;
            secondLogoImage=null;
            running=false;
            loadImages();
            // The size read next is taken after the controller has set this canvas up as full
            // screen.
            controller.setFullScreen(this);
            // The canvas size; the game board, and with it secondLogoImage, gets the same size.
            controller.screenWidth=getWidth();
            controller.screenHeight=getHeight();
            controller.boardWidth=controller.screenWidth;
            controller.boardHeight=controller.screenHeight;
        }

        public final void run() {
            while (running) {
                // About 50 frames a second: serviceRepaints blocks until paint has run, and the
                // frame sleeps whatever is left of 20 ms, so a paint slower than 20 ms gets no
                // sleep.
                while (!finished) {
                    long beforeTime=System.currentTimeMillis();
                    repaint();
                    serviceRepaints();
                    long elapsed=System.currentTimeMillis()-beforeTime;
                    if (elapsed<20L) {
                        try {
                            Thread.sleep(20L-elapsed);
                        } catch (Exception exception) {
                            ;
                        }
                    }
                }

                // After finishing, the thread repaints every 1200 ms until paint clears running;
                // the outer loop ends after the current pass.
                if (finished) {
                    try {
                        Thread.sleep(1200L);
                    } catch (Exception exception) {
                        ;
                    }

                    repaint();
                }
            }

        }

        /**
         * Keeps board and screen sizes equal, as the constructor sets them.
         */
        public final void sizeChanged(int width, int height) {
            controller.screenWidth=width;
            controller.screenHeight=height;
            controller.boardWidth=width;
            controller.boardHeight=height;
        }

        public final void paint(Graphics graphics) {
            // setColor takes 0xRRGGBB, so 16777215 is 0xFFFFFF, white, painted over the whole
            // screen on every frame.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, controller.screenWidth, controller.screenHeight);
            if (!finished) {
                if (logoImage!=null) {
                    // The logo sits 10 px above the vertical centre line.
                    graphics.drawImage(logoImage, (controller.screenWidth-logoImage.getWidth())/2, controller.screenHeight/2-logoImage.getHeight()-10, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setColor(8912896);
                graphics.setFont(controller.font);
                graphics.drawString("\u8fde\u63a5\u670d\u52a1\u5668,\u8bf7\u7a0d\u5019", (controller.screenWidth-controller.font.stringWidth("\u8fde\u63a5\u670d\u52a1\u5668,\u8bf7\u7a0d\u5019"))/2-1, controller.screenHeight/2, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(10066431);
                // With screenWidth 208, (208-100)/2 is 54, so the outer frame starts at x 53 with
                // width 102, the inner at x 54 with width 100, and the fill at x 57 with width
                // progress and height 10, all just below the text line.
                graphics.drawRect((controller.screenWidth-100)/2-1, controller.screenHeight/2+controller.font.getHeight()-1, 102, 15);
                graphics.setColor(255);
                graphics.drawRect((controller.screenWidth-100)/2, controller.screenHeight/2+controller.font.getHeight(), 100, 13);
                graphics.setColor(43520);
                graphics.fillRect((controller.screenWidth-100)/2+3, controller.screenHeight/2+controller.font.getHeight()+2, progress, 10);
                now=System.currentTimeMillis();
                // The bar steps at most once per 20 ms whatever the frame rate; progress runs 1,
                // 3, ..., 95, and at 95 the sum 95+2=97 ends it, giving 48 steps, more than 960
                // ms, and a widest fill of 95 px.
                if (now-lastStepTime>20L) {
                    // lastStepTime is refreshed on the finishing step as well, so the 2500 ms wait
                    // below counts from that moment.
                    lastStepTime=System.currentTimeMillis();
                    if (progress+2>=97) {
                        finished=true;
                        // Asks for one more paint at once so the finished screen appears without
                        // waiting for the thread's next repaint.
                        repaint();
                        return;
                    }

                    progress+=2;
                    return;
                }
            } else {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, controller.screenWidth, controller.screenHeight);
                graphics.setColor(8912896);
                graphics.setFont(controller.font);
                graphics.drawString("\u8fde\u63a5\u670d\u52a1\u5668,\u8bf7\u7a0d\u5019", (controller.screenWidth-controller.font.stringWidth("\u8fde\u63a5\u670d\u52a1\u5668,\u8bf7\u7a0d\u5019"))/2-1, controller.screenHeight/2, Graphics.TOP | Graphics.LEFT);
                if (secondLogoImage!=null) {
                    // With boardWidth equal to the width, for example 208, the x position is
                    // (208-208)/2=0. The same holds for y.
                    graphics.drawImage(secondLogoImage, (controller.screenWidth-controller.boardWidth)/2, (controller.screenHeight-controller.boardHeight)/2, Graphics.TOP | Graphics.LEFT);
                }

                now=System.currentTimeMillis();
                // The switch happens on the first paint more than 2500 ms after the last step;
                // with the thread repainting every 1200 ms that is normally its third repaint,
                // near 3600 ms.
                if (now-lastStepTime>2500L) {
                    // Clearing running and both images lets the thread end and the images be
                    // collected; showMainMenu then drops the canvas itself.
                    running=false;
                    logoImage=null;
                    secondLogoImage=null;
                    showMainMenu();
                }
            }

        }

        private void loadImages() {
            if (logoImage==null) {
                // paint draws each image only when it is not null, so a missing image just leaves
                // that area blank.
                logoImage=TextUtils.loadImage("logo1");
            }

            if (secondLogoImage==null) {
                secondLogoImage=TextUtils.loadImage("logo2");
            }

            // The thread starts only while lastStepTime is still -1; setting it here both times
            // the first step and keeps a second call from starting another thread.
            if (lastStepTime==-1L) {
                lastStepTime=System.currentTimeMillis();
                Thread thread=new Thread(this);
                running=true;
                thread.start();
            }

        }
    }
}
