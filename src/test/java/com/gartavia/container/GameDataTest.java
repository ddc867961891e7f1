/*
 * Checks game-data reports after a password login that @Before performs for every test. One test
 * submits a role through the container with the create, level-up and role-login constants, and
 * waits for each field to land on player1's server account. The other tests call the MCApi report
 * methods through report(), which waits for each answer before sending the next one. Accepted
 * reports answer 1. Reports under a user id the server does not know answer 0.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.weldatra.open.MCApi;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.PersonalCenterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/** Game data reports, and the answers their callbacks get. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest extends GameHostTestBase {

    @Before
    public void logIn() {
        host.login("player1", "pass123");
    }

    @Test
    public void createRoleLevelUpAndRoleLoginReachTheServer() {
        // The server joins role id and server id as "r7@s2" for the entered role, which the last
        // wait checks.
        JuHeGameData role = new JuHeGameData();
        role.setRoleId("r7");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        role.setServerId("s2");
        role.setServerName("Server 2");
        PlatformServer.Account account = host.server.account("player1");
        // Each submit completes asynchronously, so every step polls the account field it changes.
        host.container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_CREATE_ROLE);
        GameHost.waitFor(() -> "Hero".equals(account.roleName));
        host.container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        GameHost.waitFor(() -> "12".equals(account.roleLevel));
        host.container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        GameHost.waitFor(() -> "r7@s2".equals(account.enteredRole));
    }

    /** Sends the three reports with callbacks that record their answers. */
    private List<String> report() {
        List<String> answers = new ArrayList<>();
        MCApi api = MCApiFactory.getMCApi();
        api.changeRoleName("r7", "Hero", "s2", "Server 2", answer -> answers.add("name " + answer));
        // The level report is sent only after the name answer arrives, which fixes the name answer
        // as the first one.
        GameHost.waitFor(() -> answers.size() == 1);
        api.changePlayerLevel("r7", "Hero", "12", "s2", "Server 2", answer -> answers.add("level " + answer));
        // This waits for at least two answers, not exactly two.
        GameHost.waitFor(() -> answers.size() >= 2);
        api.submitRoleLogin("10001", "2001", "s2", "Server 2", "r7", "Hero", "12", "", "", answer -> answers.add("login " + answer));
        // The login answer is matched anywhere in the list, not at a fixed position.
        GameHost.waitFor(() -> answers.stream().anyMatch(a -> a.startsWith("login")));
        return answers;
    }

    @Test
    public void acceptedReportsAnswerOne() {
        List<String> answers = report();
        // When accepted, the list must hold exactly these three answers in this order.
        assertEquals(List.of("name 1", "level 1", "login 1"), answers);
    }

    @Test
    public void refusedReportsAnswerZero() {
        // Overwriting the singleton's user id makes every following report go out under an id the
        // server rejects.
        PersonalCenterModel.getInstance().setUserId("99999"); // a user the server does not know
        List<String> answers = report();
        assertEquals("name 0", answers.get(0));
        assertEquals("login 0", answers.get(answers.size() - 1));
        // Only the first and last answers are pinned; the level answer is checked by presence
        // alone.
        assertEquals(true, answers.contains("level 0"));
    }
}
