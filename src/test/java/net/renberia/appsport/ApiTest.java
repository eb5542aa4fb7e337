/*
 * Calls the API directly through MyAPI against the test server. A correctly signed request must
 * decode into a list and into a model. A request signed with a wrong password must end in the
 * server-error dialog, and a stopped server must end in the network-error dialog with the loader
 * hidden.
 */
package net.renberia.appsport;

import android.view.View;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import apistub.ApiServer;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.models.Team;
import net.renberia.appsport.services.APICallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ApiTest extends AppTest {

    /**
     * The callbacks write here on the main looper; each test reads it only after settle has let
     * the answer arrive.
     */
    private String[] answer = new String[1];

    @Test
    public void signedRequestsAreAnsweredAsModelsOrLists() {
        open("3");
        MyAPI.init(activity, Team.class, "basic").getListTeamsClub(1).enqueue(new APICallback<MyResponse<List<Team>>>(activity, null) {
            @Override
            public void onSuccess(MyResponse<List<Team>> body) {
                // Expects 4 teams, the fourth (index 3) named "Féminines", which gives "4
                // Féminines".
                answer[0] = body.getData().size() + " " + body.getData().get(3).getName();
            }
        });
        settle(1000);
        assertEquals("4 Féminines", answer[0]);

        MyAPI.init(activity, Match.class, "basic").getMatch(105).enqueue(new APICallback<MyResponse<Match>>(activity, null) {
            @Override
            public void onSuccess(MyResponse<Match> body) {
                // Joins team1, the count of events and the key of the first event, for example
                // "Seniors A 7 FIN_DE_MATCH" for match 105.
                answer[0] = body.getData().getTeam1() + " " + body.getData().getEvents().length + " " + body.getData().getEvents()[0].getKeyName();
            }
        });
        settle(1000);
        assertEquals("Seniors A 7 FIN_DE_MATCH", answer[0]);
        assertNull(dialog());
    }

    @Test
    public void wrongSignatureIsRefusedWithTheServerError() throws Exception {
        open("3");
        // Reflection swaps MyAPI's static properties for a copy that differs only in
        // WEBSERVICES_PWD. The finally block puts the real ones back so later tests sign
        // correctly.
        Field field = MyAPI.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties real = (Properties) field.get(null);
        Properties wrong = new Properties();
        wrong.putAll(real);
        wrong.setProperty("WEBSERVICES_PWD", "not-the-password");
        field.set(null, wrong);
        try {
            MyAPI.init(activity, Team.class, "basic").getListTeamsClub(1).enqueue(new APICallback<MyResponse<List<Team>>>(activity, null) {
                @Override
                public void onSuccess(MyResponse<List<Team>> body) {
                    fail("answered");
                }
            });
            settle(1000);
        } finally {
            field.set(null, real);
        }
        assertEquals(activity.getString(R.string.err_server), dialogMessage());
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorAndHidesTheLoader() throws IOException {
        open("3");
        // Stops the shared server. The finally block starts a new one and stores it in the static
        // field, so later tests still reach a server.
        server.stop();
        try {
            menu("Actualités");
            assertEquals(activity.getString(R.string.err_network), dialogMessage());
            assertEquals(View.GONE, view(R.id.loader).getVisibility());
        } finally {
            server = ApiServer.start();
        }
    }
}
