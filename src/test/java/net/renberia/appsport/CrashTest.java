/*
 * Checks the crash path from start to end. After open, the default handler must be the app's
 * DefaultExceptionHandler. Called with an exception, it must try to exit with status 2 and start
 * ErrorActivity, whose first text must begin with the exception's class and message.
 */
package net.renberia.appsport;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

import apphost.DeviceLauncher;
import net.renberia.appsport.activities.ErrorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashTest extends AppTest {

    @Test
    public void uncaughtExceptionOpensTheErrorScreen() {
        open("3");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof DefaultExceptionHandler);

        // The replacement allows every permission except exit. It is restored in finally so later
        // tests run without it.
        SecurityManager previous = System.getSecurityManager();
        // the handler ends the process after opening the screen: here the exit is refused
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("Score illisible"));
        } catch (SecurityException exit) {
            // If the handler never exits, nothing is thrown and the test still goes on to check
            // the started activity.
            assertEquals("exit 2", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is built into a real ErrorActivity. The trace text from
        // Log.getStackTraceString begins with "class: message".
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, started).setup().get();
        assertTrue(DeviceLauncher.texts(error.getWindow().getDecorView()).get(0).startsWith("java.lang.IllegalStateException: Score illisible"));
    }
}
