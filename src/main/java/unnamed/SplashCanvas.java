/*
 * Shows a splash screen with a logo centered a little above the middle of the screen and red text
 * lines centered below it. The constructor loads the logo and asks for a repaint. paint() needs
 * that logo to be already loaded.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas {
        
    
    private LandlordGame app;
    private String text = null;
    private Image logo = null;
    
    
    public SplashCanvas(final LandlordGame app, final String text) {
        
        this.app = app;
        this.app.setFullScreen(this);
        this.text = text;
        this.loadLogo();
        
    }
    
    
    public final void paint(Graphics g) {
        
        g.setColor(16777215);
        g.setFont(this.app.font);
        g.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        
        g.drawImage(this.logo, (this.app.screenWidth - this.logo.getWidth()) / 2, (this.app.screenHeight - this.logo.getHeight()) / 2 - 30, Graphics.LEFT | Graphics.TOP);
        
        // text starts just below the logo
        int splashTextOffsetY = (this.app.screenHeight - this.logo.getHeight()) / 2 - 30 + this.logo.getHeight() + 4;

        g.setColor(0xFF0000);
        // Each line split on "\n" is centered on its own and drawn one font height below the one
        // before.
        String[] lines = TextUtils.split(this.text, "\n");
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], (this.app.screenWidth - TextUtils.stringWidth(lines[i], this.app.font)) / 2, splashTextOffsetY + i * this.app.font.getHeight() + 2, 0);
        }
        
    }
    
    
    /**
     * This method reloads the logo and schedules a repaint, so the splash shows once the image is
     * available.
     */
    public final void loadLogo() {

        this.logo = TextUtils.loadImage("logo1");
        this.repaint();

    }
    
    
}
