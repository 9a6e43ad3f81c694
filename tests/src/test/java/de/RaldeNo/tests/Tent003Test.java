/*
 * Tests the Tent plugin jar built under ../003_Tent: it builds the same tent one block east of the
 * player but sends different refusal replies.
 */
package de.RaldeNo.tests;

import static de.RaldeNo.tests.TestServer.*;
import static org.junit.Assert.*;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.Test;

public class Tent003Test {

	final TestServer s;

	public Tent003Test() throws Exception {
		s = new TestServer("003_Tent");
	}

	@Test
	public void tentCommandBuildsTentOneBlockEast() {
		Player p = s.player("Alex", 10.5, 64, 10.5, "tent.build");
		s.commands.dispatch(p, "tent");

		assertTrue(lastMessage(p).endsWith("Your tent was built successfully!"));
		s.assertTentEastOf(10, 64, 10);
	}

	@Test
	public void argumentPermissionAndSpaceRules() {
		Player p = s.player("Alex", 10, 64, 10, "tent.build");
		s.commands.dispatch(p, "tent now");
		assertEquals("/tent", lastMessage(p));

		Player guest = s.player("Guest", 30, 64, 10);
		s.commands.dispatch(guest, "tent");
		// The first message is checked, not the last, so the refusal in capitals must be sent
		// first.
		assertTrue(messages(guest).get(0).endsWith("YOU DO NOT HAVE PERMISSIONS FOR THAT!"));

		// The stone sits two blocks east on the floor, inside the tent's space; p's earlier
		// attempt was refused, so no wool exists yet.
		s.block(12, 64, 10).setType(Material.STONE);
		s.commands.dispatch(p, "tent");
		assertTrue(lastMessage(p).endsWith("There is not enough space to build your tent here!"));
		assertEquals(0, s.count(Material.WOOL));
	}
}
