package app.core.screen.common.ui;

import tr.brirovex.extras.ReclickableTabHost;
import tr.brirovex.istanbul.farmasi.app.Main;

// No-op reclick callback for the main TabHost

public class ReclickableTabHostListener implements ReclickableTabHost.ReclickCallback {

    public ReclickableTabHostListener(Main main) {
    }
}
