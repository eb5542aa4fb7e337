package apphost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import apistub.ApiServer;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.services.Tools;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device (Robolectric is the Android host here). It starts the API stand-in,
 * opens the launcher activity MainActivityMenu as a device would, lets its network calls answer,
 * prints the texts on the screen, writes target/screenshot.png, then stops the server.
 * Run by the README's start command; options (-D...): teams=3,4 (teams already chosen),
 * action=goToFragmentNews|goToFragmentLive and id_match=101 (a notification's intent),
 * menu=Actualités (a menu entry to tap once started).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceLauncher {

    @Test
    public void launch() throws IOException {
        ApiServer server = ApiServer.start();
        try {
            String teams = System.getProperty("teams", "");
            if (!teams.isEmpty()) {
                chooseTeams(teams.split(","));
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityMenu.class);
            if (System.getProperty("action") != null) {
                intent.putExtra("action", System.getProperty("action"));
                intent.putExtra("id_match", System.getProperty("id_match", ""));
            }
            Activity activity = open(intent).get();
            settle(3000);
            String menu = System.getProperty("menu");
            if (menu != null) {
                tapMenu(activity, menu);
                settle(3000);
            }
            System.out.println("---- screen");
            for (String text : texts(activity.getWindow().getDecorView())) {
                System.out.println(text);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("---- dialog");
                for (String text : texts(dialog.getWindow().getDecorView())) {
                    System.out.println(text);
                }
            }
            File screenshot = new File("target/screenshot.png");
            screenshot(activity.getWindow().getDecorView(), screenshot);
            System.out.println("---- screenshot: " + screenshot.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Taps the entry of the activity's options menu that has this title. */
    public static void tapMenu(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new IllegalArgumentException("no menu entry " + title);
    }

    /** Saves the teams as the settings screen does. */
    public static void chooseTeams(String... teams) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("teamsSelected", new HashSet<>(Arrays.asList(teams))).commit();
    }

    /** Starts, resumes and shows the activity as a launcher or a notification would. */
    public static ActivityController<MainActivityMenu> open(Intent intent) {
        answerOnMainThread();
        // view animations run with the clock, as on a device, instead of jumping it to their end
        ShadowView.setUseRealViewAnimations(true);
        return Robolectric.buildActivity(MainActivityMenu.class, intent).setup();
    }

    /**
     * Retrofit hands its answers to the main thread only on a VM that calls itself Dalvik, as a
     * device's does; this host's VM gets that name while Retrofit looks at it.
     */
    private static void answerOnMainThread() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, DeviceLauncher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    /** Runs the main thread for that long, with the clock, while network answers come in. */
    public static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts of the visible TextViews under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof WebView) {
            // this host draws no web page: its text, or its address
            ShadowWebView page = shadowOf((WebView) root);
            if (page.getLastLoadData() != null) {
                texts.add(Html.fromHtml(page.getLastLoadData().data.replaceAll("(?s)<head>.*</head>", "")).toString().trim());
            } else if (page.getLastLoadedUrl() != null) {
                texts.add("[page] " + page.getLastLoadedUrl());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(View view, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Tools.getBitmapFromView(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
