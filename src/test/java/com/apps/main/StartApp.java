/*
 * Runs start-up once under Robolectric with native graphics on a fixed 360x640dp
 * extra-high-density screen, printing each screen's texts to standard output and taking a
 * screenshot before and after pressing continue.
 */
package com.apps.main;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: a fresh install, its consent screen, then today's games. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startFresh();
        System.out.println("== consent screen ==\n" + String.join("\n", texts(top(activity).getView())));
        screenshot(activity, "start-1-consent");
        activity.findViewById(R.id.bt_continue).performClick();
        // The continue click replaces the top fragment later, so without this wait the games texts
        // and screenshot could still show the consent screen.
        waitFor(() -> top(activity) instanceof com.apps.main.ui.MainGamesFragment);
        settle();
        System.out.println("== games screen ==\n" + String.join("\n", texts(activity.getWindow().getDecorView())));
        screenshot(activity, "start-2-games");
        System.out.println("screenshots: target/start-1-consent.png target/start-2-games.png");
    }
}
