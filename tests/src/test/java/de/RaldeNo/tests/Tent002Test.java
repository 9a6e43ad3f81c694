/*
 * Tests the Tent plugin jar built under ../002_Tent. The tent command builds a tent one block east
 * of the player. Only its owner or a tent.remove holder can take its blocks down, and a second
 * tent within the cooldown is refused with the seconds left. Replies are matched by their end or
 * by a pattern.
 */
package de.RaldeNo.tests;

import static de.RaldeNo.tests.TestServer.*;
import static org.junit.Assert.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.Test;
import org.mockito.Mockito;

public class Tent002Test {

	final TestServer s;

	public Tent002Test() throws Exception {
		s = new TestServer("002_Tent");
	}

	@Test
	public void tentCommandBuildsTentOneBlockEast() {
		Player p = s.player("Alex", 10.5, 64, 10.5, "tent.build");
		s.commands.dispatch(p, "tent");

		assertTrue(lastMessage(p).endsWith("Your tent was built successfully!"));
		s.assertTentEastOf(10, 64, 10);
	}

	@Test
	public void tentBlocksBreakOnlyForOwnerOrTentRemoveAndNeverDropButLaterBlocksThereAreFree() {
		s.commands.dispatch(s.player("Alex", 10, 64, 10, "tent.build"), "tent");

		// All three breaks are cancelled. Bo's leaves the wool, while the owner's break and the
		// tent.remove holder's break turn the block to air, so the plugin clears the block itself
		// and nothing drops. This Alex is a new mock that only shares the builder's name.
		assertEquals(Material.WOOL, breakBlock(s.block(11, 64, 10), s.player("Bo", 0, 64, 0)).getType());
		assertEquals(Material.AIR, breakBlock(s.block(11, 64, 11), s.player("Alex", 0, 64, 0)).getType());
		assertEquals(Material.AIR, breakBlock(s.block(11, 64, 12), s.player("Cy", 0, 64, 0, "tent.remove")).getType());

		// TestBlock.setType keeps metadata, so any mark the plugin set stays on these blocks;
		// breaking them as Bo must still not be cancelled.
		s.block(11, 64, 11).setType(Material.DIRT);
		s.block(13, 64, 10).setType(Material.DIRT);
		for(Block later : new Block[] {s.block(11, 64, 11), s.block(13, 64, 10)}) {
			BlockBreakEvent event = new BlockBreakEvent(later, s.player("Bo", 0, 64, 0));
			s.plugins.callEvent(event);
			assertFalse(event.isCancelled());
		}
	}

	private Block breakBlock(Block block, Player player) {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		s.plugins.callEvent(event);
		assertTrue(event.isCancelled());
		return block;
	}

	@Test
	public void secondTentWithinCooldownIsRefusedUnlessNoCooldown() {
		Player p = s.player("Alex", 10, 64, 10, "tent.build");
		s.commands.dispatch(p, "tent");
		Mockito.when(p.getLocation()).thenReturn(new Location(s.world, 30, 64, 10));
		s.commands.dispatch(p, "tent");
		// Right after the first tent 600 seconds are left; 599 is accepted in case a second passes
		// between the two commands.
		assertTrue(lastMessage(p).matches(".*You just used it recently! \\(Time left: (600|599) seconds\\)"));
		assertEquals(30, s.count(Material.WOOL));

		// With tent.nocooldown a second tent is built and the first is kept, so 60 wool means two
		// tents.
		Mockito.when(p.hasPermission("tent.nocooldown")).thenReturn(true);
		s.commands.dispatch(p, "tent");
		assertTrue(lastMessage(p).endsWith("Your tent was built successfully!"));
		assertEquals(60, s.count(Material.WOOL));
	}

	@Test
	public void permissionArgumentAndSpaceRules() {
		// This op holds no permission strings, yet isOp alone lets the command build.
		Player op = s.player("Op", 10, 64, 10);
		Mockito.when(op.isOp()).thenReturn(true);
		s.commands.dispatch(op, "tent");
		assertEquals(30, s.count(Material.WOOL));

		Player guest = s.player("Guest", 30, 64, 10);
		s.commands.dispatch(guest, "tent");
		assertTrue(lastMessage(guest).endsWith("You do not have permissions to do that!"));

		Player p = s.player("Alex", 50, 64, 10, "tent.build");
		s.commands.dispatch(p, "tent now");
		assertTrue(lastMessage(p).endsWith("More than no Arguments!"));

		// The stone sits inside the space of a tent for a player at 50, 64, 10, at x + 3, y + 1, z
		// + 2.
		s.block(53, 65, 12).setType(Material.STONE);
		s.commands.dispatch(p, "tent");
		assertTrue(lastMessage(p).endsWith("There is not enough space to build your tent here!"));
		assertEquals(30, s.count(Material.WOOL));
	}
}
