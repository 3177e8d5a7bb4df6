/*
 * Calls the guild and party managers directly, without a Game, to pin the rules behind the console
 * flows. These cover who may kick, rename and disband, how invites behave for full parties and for
 * players already in a group, leader handover, party save and load by id, and capped shared quest
 * progress. The managers are called statically, so each test works with its own fresh player ids.
 */
package com.example.mymod.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.config.WayoraConfig;
import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The rules the guild and party jobs rest on, on the managers themselves. */
class GuildPartyRulesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets four new random UUIDs and never
     * meets groups other tests left in the static managers.
     */
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID(), d = UUID.randomUUID();

    @Test
    void onlyTheOwnerOrLeaderKicksRenamesAndDisbands() {
        Guild guild = GuildManager.createGuild(a, "G");
        // An owner cannot make a second guild; createGuild returns null.
        assertNull(GuildManager.createGuild(a, "Again"));
        GuildManager.addInvite(b, guild.getGuildId(), a);
        assertTrue(GuildManager.acceptInvite(b));
        // kickMember takes the guild id, the acting player and the target: the member b cannot
        // kick the owner a, and only a may rename or disband.
        assertFalse(GuildManager.kickMember(guild.getGuildId(), b, a));
        assertFalse(GuildManager.renameGuild(b, "Mine"));
        assertFalse(GuildManager.disbandGuild(guild.getGuildId(), b));
        // A blank name is refused, and a padded name is stored trimmed.
        assertFalse(GuildManager.renameGuild(a, "   "));
        assertTrue(GuildManager.renameGuild(a, " Lions ") && guild.getName().equals("Lions"));
        assertTrue(GuildManager.kickMember(guild.getGuildId(), a, b) && GuildManager.getByPlayer(b) == null);
        assertTrue(GuildManager.disbandGuild(guild.getGuildId(), a) && GuildManager.getByPlayer(a) == null);

        Party party = PartyManager.createParty(c, "P");
        PartyManager.invitePlayer(c, d);
        assertTrue(PartyManager.acceptInvite(d, party.getPartyId()));
        // The same rules hold for parties: d cannot kick the leader c, rename or disband, and c's
        // kick removes d.
        assertFalse(PartyManager.kickMember(party.getPartyId(), d, c));
        assertFalse(PartyManager.renameParty(d, "Mine"));
        assertFalse(PartyManager.disbandParty(party.getPartyId(), d));
        assertTrue(PartyManager.kickMember(party.getPartyId(), c, d) && PartyManager.getPlayerParty(d) == null);
    }

    @Test
    void aFullPartyTakesNoOneAndAPlayerInAGuildOrPartyIsNotInvited() {
        // maxPartySize is a static setting; it is set to 2 for this block and restored in finally
        // so later tests keep the configured value.
        int max = WayoraConfig.maxPartySize;
        WayoraConfig.maxPartySize = 2;
        try {
            Party party = PartyManager.createParty(a, null);
            // Invites do not count toward the size: b and c are both invited, and only a repeat
            // invite to b is refused.
            assertTrue(PartyManager.invitePlayer(a, b) && PartyManager.invitePlayer(a, c));
            assertFalse(PartyManager.invitePlayer(a, b));
            assertTrue(PartyManager.acceptInvite(b, party.getPartyId()));
            // With a and b the party is at size 2, so c's accept and any new invite fail.
            assertFalse(PartyManager.acceptInvite(c, party.getPartyId()));
            assertFalse(PartyManager.invitePlayer(a, d));
            assertEquals(2, party.getSize());
        } finally {
            WayoraConfig.maxPartySize = max;
        }
        // a is still in the party from above, so c's invite to a and a's own second party both
        // fail.
        PartyManager.createParty(c, null);
        assertFalse(PartyManager.invitePlayer(c, a));
        assertNull(PartyManager.createParty(a, null));

        Guild guild = GuildManager.createGuild(c, "G");
        // An owner inviting himself is refused; a decline removes the invite, so a later accept
        // fails.
        assertFalse(GuildManager.addInvite(c, guild.getGuildId(), c));
        assertFalse(GuildManager.acceptInvite(d));
        assertTrue(GuildManager.addInvite(d, guild.getGuildId(), c) && GuildManager.declineInvite(d));
        assertFalse(GuildManager.acceptInvite(d));
        // A player in another guild cannot accept an invite into this one.
        Guild own = GuildManager.createGuild(d, "H");
        // The invite to a player in another guild is allowed; only the accept is refused.
        assertTrue(GuildManager.addInvite(d, guild.getGuildId(), c));
        assertFalse(GuildManager.acceptInvite(d));
        assertTrue(GuildManager.getByPlayer(d) == own && !guild.isMember(d));
    }

    @Test
    void aLeaderLeavingHandsOverAndTheLastOneLeavingEndsTheParty() {
        Party party = PartyManager.createParty(a, null);
        for (UUID member : new UUID[] {b, c}) {
            PartyManager.invitePlayer(a, member);
            PartyManager.acceptInvite(member, party.getPartyId());
        }
        // A leaving leader hands the lead to the next member: a leaves and b leads, b leaves and c
        // leads.
        assertTrue(PartyManager.leaveParty(a));
        assertTrue(party.isLeader(b) && party.getSize() == 2);
        PartyManager.leaveParty(b);
        assertTrue(party.isLeader(c));
        PartyManager.leaveParty(c);
        // The last member leaving removes the party; leaving again fails because c is in none.
        assertFalse(PartyManager.getAllParties().contains(party));
        assertFalse(PartyManager.leaveParty(c));
    }

    @Test
    void aSavedPartyLoadsWithItsId() {
        Party party = new Party(a, null);
        // toTag and fromTag keep the party id.
        assertEquals(party.getPartyId(), Party.fromTag(party.toTag()).getPartyId());
    }

    @Test
    void eachTurnInAddsToTheSharedQuestUpToItsTarget() {
        Party party = new Party(a, null);
        // Progress added before a shared quest is set is ignored.
        party.addSharedProgress(1);
        assertEquals(0, party.getSharedQuestProgress());
        party.setSharedQuest("q", 2);
        party.addSharedProgress(1);
        assertTrue(party.getSharedQuestProgress() == 1 && !party.isSharedQuestComplete());
        // Progress is capped at the target: 1 + 5 gives 2, not 6.
        party.addSharedProgress(5);
        assertTrue(party.getSharedQuestProgress() == 2 && party.isSharedQuestComplete());
        // Setting the shared quest again, even the same one, resets progress to 0.
        party.setSharedQuest("q", 2);
        assertTrue(party.getSharedQuestProgress() == 0 && !party.isSharedQuestComplete());
    }
}
